/*
 * Persists user data in SharedPreferences. The logged-in user's details and subscription type go
 * in the UserCredentials file, a Base64 PNG profile image in profileImage, and named string arrays
 * in Guardians. Methods that take a Context work on their own. saveUserImage, the two check
 * methods and saveArray instead use a static Context that only the one-argument constructor sets,
 * so a DataStore(Context) must be built first, and each such construction replaces the shared
 * context.
 */
package com.evrelix.eblockwatch.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class DataStore {
    private static Context context;

    public static final String credentials = "UserCredentials";
    public static final String userifo = "UserInfo";
    public static final String guardiansList = "Guardians";
    public static final String userProfileImage = "profileImage";


    public DataStore(Context Cntxt){

        this.context = Cntxt;
    }

    public DataStore(){

    }

    public static String convertToBase64(Bitmap image){

        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect; the resulting Base64 text is
        // what the image preference stores.
        image.compress(Bitmap.CompressFormat.PNG, 100, bytearray);

        String encodeImage = Base64.encodeToString(bytearray.toByteArray(), Base64.DEFAULT);

        return encodeImage;
    }

    public static Bitmap getImageFromPreferences(String base64String){

        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);

        // Reverses convertToBase64; BitmapFactory returns null when the decoded bytes are not an
        // image it can read.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    public static void saveCredentialsToData(UserInformation user, Context context){
        SharedPreferences credentials = context.getSharedPreferences("UserCredentials", context.MODE_PRIVATE);

        SharedPreferences.Editor edit = credentials.edit();

        edit.putString("Username", user.getUserName());
        edit.putString("Name", user.getName());
        edit.putString("Surname", user.getSurname());
        edit.putString("Email", user.getEmail());
        edit.putInt("id", user.getUserId());
        edit.putInt("ProvinceId", user.getProvinceId());
        edit.putInt("CityId", user.getCityId());
        edit.putInt("SuburbId", user.getSuburbId());
        edit.putString("Password", user.getPassword());

        // commit writes synchronously and replaces only these keys, so the Subscription key saved
        // in the same file by saveSubscriptionType is kept.
        edit.commit();
    }

    /**
     * Missing keys come back as null strings and zero ids, so before any save this returns a
     * UserInformation whose fields are all empty.
     */
    public static UserInformation getCredentials(Context context){

        SharedPreferences credentials = context.getSharedPreferences("UserCredentials", context.MODE_PRIVATE);

        String Username = credentials.getString("Username", null);
        String Name =  credentials.getString("Name", null);
        String Surname =  credentials.getString("Surname", null);
        String Email =  credentials.getString("Email", null);
        String Password =  credentials.getString("Password", null);
        credentials.getString("SessionId", null);
        int id =  credentials.getInt("id", 0);
        int ProvinceId =  credentials.getInt("ProvinceId",0);
        int CityId =  credentials.getInt("CityId",0);
        int SuburbId =  credentials.getInt("SuburbId", 0);

        UserInformation temp = new UserInformation(Name, Surname, Username, Email, id, ProvinceId, CityId, SuburbId, Password);
        return temp;
    }


    public static void saveSubscriptionType(Context cntx, String _type){
        SharedPreferences credentials = cntx.getSharedPreferences("UserCredentials", cntx.MODE_PRIVATE);

        SharedPreferences.Editor edit = credentials.edit();


        edit.putString("Subscription", _type);

        edit.commit();
    }

    public static String getSubscriptionType(Context cntx){
        SharedPreferences credentials = cntx.getSharedPreferences("UserCredentials", cntx.MODE_PRIVATE);

        String type = credentials.getString("Subscription", null);

        return type;
    }

    public static void saveUserImage(Bitmap img){

        SharedPreferences profileImage = context.getSharedPreferences("profileImage", context.MODE_PRIVATE);

        SharedPreferences.Editor edit = profileImage.edit();

        String image = convertToBase64(img);

        edit.putString("Image", image);

        edit.commit();
    }

    public static boolean checkProfileImagePreferences(){

        // Builds the path of the XML file that SharedPreferences keeps for profileImage, in the
        // shared_prefs folder beside the files directory. For example, files dir X/files gives
        // X/shared_prefs/profileImage.xml, which exists once something has been committed to that
        // preference file.
        File file = new File(context.getFilesDir().getParent() + "/shared_prefs/profileImage.xml");

        return file.exists();
    }

    public static boolean checkUserDetailsPreferences(){

        File file = new File(context.getFilesDir().getParent() + "/shared_prefs/UserCredentials.xml");

        return file.exists();
    }


    /**
     * Stores an array as a size key plus one key per element. For example, saving {"a","b"} under
     * name writes name_size=2, name_0="a" and name_1="b". Elements left from a longer earlier save
     * stay stored but fall outside the new size.
     */
    public static boolean saveArray(String[] array, String arrayName) {
        SharedPreferences prefs = context.getSharedPreferences("Guardians", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName +"_size", array.length);
        for(int i=0;i<array.length;i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }


    /**
     * Reads the old size first to know how many indexed keys to remove; with no size key stored,
     * only the size key removal is committed.
     */
    public static void deleteArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("Guardians", Context.MODE_PRIVATE);

        // This will load previous array size
        int size = prefs.getInt(arrayName + "_size", 0);

        // Define our editor
        SharedPreferences.Editor editor = prefs.edit();
        // Remove array size
        editor.remove(arrayName + "_size");

        // Delete every previous elements from Array
        for (int iii = 0; iii < size; iii++) {

            editor.remove(arrayName + "_" + iii);

        }

        // Commit this action
        editor.commit();




    }

    /**
     * Rebuilds the array from the stored size; an unknown name gives an empty array, and a missing
     * element becomes null.
     */
    public static String[] loadArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("Guardians", Context.MODE_PRIVATE);
        int size = prefs.getInt(arrayName +"_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }

}
