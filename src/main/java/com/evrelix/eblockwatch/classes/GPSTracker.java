/*
 * Reads the phone's last known fix once, in the constructor, trying the GPS provider first and
 * then the network provider, and keeps only its latitude and longitude. The getters return what
 * was read at that moment and never refresh it. canGetLocation reports whether either provider was
 * enabled, and showSettingsAlert offers to open the phone's location settings for the user.
 */
package com.evrelix.eblockwatch.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The phone's last known location, from the GPS provider first, then the
 * network provider.
 */
public class GPSTracker {

    private Context context;
    /**
     * Set to true as soon as any provider is enabled, even when that provider turns out to have no
     * stored fix.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                // An enabled provider without a stored fix lets the loop try the next provider; if
                // neither has one, latitude and longitude stay 0.0 while canGetLocation is still
                // true.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    break;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the location settings screen from the context given to the
                        // constructor; the Cancel button has no listener and only closes the
                        // dialog.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
