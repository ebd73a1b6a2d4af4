/*
 * Launches the camera app to save a photo into a file named crop.jpg. The file goes on external
 * storage when it is mounted, otherwise in the app cache. The file's Uri is kept in a static
 * field, so the result handler can read it through getSelectedImageUri after the camera returns
 * with request code 0.
 */
package com.evrelix.eblockwatch.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraIntergration {
    private static final int TAKE_PICTURE = 0;


    /**
     * Static, so the Uri stays readable from any instance or a static call; each takePhoto
     * overwrites it with the same file name.
     */
    static Uri selectedImageUri = null;

    public void takePhoto(final Context cont)
    {

   /*
    * Opens the Camera for Capturing Picture
    */
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        File photo;

        if (Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED)) {

            photo = new File(Environment.getExternalStorageDirectory(),
                    "crop.jpg");


        } else {
            photo = new File(cont.getCacheDir(), "crop.jpg");


        }

        if(photo != null)
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            selectedImageUri = Uri.fromFile(photo);

            ((Activity) cont).startActivityForResult(intent, TAKE_PICTURE);
        }





    }

    public static Uri getSelectedImageUri(){

        return selectedImageUri;
    }



}
