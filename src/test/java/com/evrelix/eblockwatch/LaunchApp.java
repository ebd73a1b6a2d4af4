/*
 * Runs the app as far as its first screen and prints that screen, without asserting anything. It
 * builds whichever activity the package's launch intent names and drives it through Robolectric's
 * setup, so the activity is created, started and resumed. It then walks the decor view tree and
 * prints visible text and described views. If the latest alert dialog is still showing, its title
 * and message are printed last.
 */
package com.evrelix.eblockwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start of the app here, where Robolectric is the host: launches the
 * launcher activity (LandingScreen) as a phone's launcher does, and prints the
 * screen it opens. Not a test; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the screen printed
        // follows the manifest and not a class named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evrelix.eblockwatch");
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // This picks up a dialog the activity showed during setup, such as the terms dialog
        // LandingScreen shows when no user is saved.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * A depth-first walk. A view that is not VISIBLE returns before the recursion, so its whole
     * subtree is skipped. Buttons are TextViews, so they print as text, and only views that are
     * not TextViews print their content description.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  text: " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        } else if (view.getContentDescription() != null) {
            System.out.println("  button: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
