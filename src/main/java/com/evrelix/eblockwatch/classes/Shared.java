/*
 * Gathers the helpers the screens share: saving and reading the subscription type, the user and a
 * profile image, which it passes straight to DataStore, and showing alert and progress dialogs.
 * Every dialog method casts the given Context to Activity and posts its work with runOnUiThread,
 * so a worker thread can call it and the dialog is still built on the UI thread. A Context that is
 * not an Activity fails the cast. The three two-button dialogs differ only in what their positive
 * button does, and each one reuses showTwoButtonDialog.
 */
package com.evrelix.eblockwatch.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evrelix.eblockwatch.MyGuardians;
import com.evrelix.eblockwatch.Subscribe;

/**
 * Dialogs, progress and the saved user shared by the screens. The dialog
 * methods are called from worker threads too, so each does its work on the
 * activity's UI thread.
 */
public class Shared {

    /**
     * The constructor ignores its argument, and every other member is static.
     */
    public Shared(Context context) {
    }

    public static void saveSubscriptionType(Context context, String type) {
        DataStore.saveSubscriptionType(context, type);
    }

    public static String getSubscriptionType(Context context) {
        return DataStore.getSubscriptionType(context);
    }

    /**
     * Takes the context second, unlike the other storage methods here, which take it first.
     */
    public static void saveUserDetails(UserInformation user, Context context) {
        DataStore.saveCredentialsToData(user, context);
    }

    public static UserInformation getUserDetails(Context context) {
        return DataStore.getCredentials(context);
    }

    public static Bitmap getImageFromPreferences(String base64String) {
        return DataStore.getImageFromPreferences(base64String);
    }

    /**
     * The positive button has no listener, so it only closes the dialog.
     */
    public static void showDialogWithOneButton(final String message, final Context context, final String buttonText, final String title) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, null)
                        .show();
            }
        });
    }

    /**
     * Not cancelable, so back or a tap outside cannot close the dialog; the only way out is OK,
     * and OK always starts the given intent.
     */
    public static void showDialogWithOneButtonToStartActivity(final String message, final Context context, final Intent intent) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The positive button opens Subscribe; the negative button only closes the dialog.
     */
    public static void showHomeSubscribeDialog(String message, final Context context, String positive, String negative) {
        showTwoButtonDialog(message, context, positive, negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, Subscribe.class));
            }
        });
    }

    /**
     * Opens MyGuardians with "Activity" set to "Home", the extra that screen uses to know where it
     * was opened from.
     */
    public static void showHomeDialog(String message, final Context context, String positive, String negative) {
        showTwoButtonDialog(message, context, positive, negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, MyGuardians.class).putExtra("Activity", "Home"));
            }
        });
    }

    /**
     * The positive button runs an OptInTask for the given username, started from the dialog's
     * click listener on the UI thread.
     */
    public static void showOptInDialog(String message, final Context context, String positive, String negative, final String username) {
        showTwoButtonDialog(message, context, positive, negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new OptInTask(context).execute(username);
            }
        });
    }

    /**
     * Shared body of the three two-button dialogs: the caller's listener goes on the positive
     * button, and the negative button closes the dialog.
     */
    private static void showTwoButtonDialog(final String message, final Context context, final String positive, final String negative,
                                            final DialogInterface.OnClickListener onPositive) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(positive, onPositive)
                        .setNegativeButton(negative, null)
                        .show();
            }
        });
    }

    /**
     * The message is set inside the posted runnable, so it is in place before the dialog shows,
     * even when this is called from a worker thread.
     */
    public static void startProgressDialog(Context context, final ProgressDialog progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                progress.setMessage("Please wait...");
                progress.show();
            }
        });
    }

    /**
     * Posted to the UI thread like show, so the dismiss runs after any show that was posted
     * earlier from the same thread.
     */
    public static void dismisProgressDialog(Context context, final ProgressDialog progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                progress.dismiss();
            }
        });
    }
}
