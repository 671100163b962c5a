/*
 * Reads the device's last known location once at construction and keeps its coordinates in fields,
 * and it can show a dialog that opens the system location settings. getLocation first requests
 * fine location permission if it is denied, then registers for updates and reads the network
 * provider, falling back to GPS. The latitude and longitude getters refresh from the stored
 * Location when there is one; otherwise they return the cached values, which start at 0. A
 * SecurityException clears permissionGranted, which the constructor reports with a toast.
 */
package com.belvelor.secret.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvelor.secret.R;

public class GPSTracker extends Service implements LocationListener {
    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set true once either provider is enabled; no later call sets it back to false.
     */
    boolean locationEnabled = false;
    /**
     * Starts true and changes only in getLocation's SecurityException handler, never returning to
     * true.
     */
    boolean permissionGranted = true;
    Location lastLocation;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    /**
     * The context must be an Activity if permission is denied, because getLocation casts it for
     * the request. The toast appears only when this first getLocation call caught a
     * SecurityException.
     */
    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
        if (!permissionGranted) {
            Toast.makeText(context, "Location Permission not Granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True after any getLocation call found a provider enabled, even if that call returned no
     * location.
     */
    public boolean canGetLocation() {
        return this.locationEnabled;
    }

    /**
     * Prefers the stored Location; with none, returns the cached value, which is 0.0 until a
     * location has been read.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    /**
     * Asks for fine location permission if it is denied, then tries the network provider first and
     * GPS second. Updates are requested every 60,000 ms or 10 m and removed once the last known
     * location is read. Returns null when no provider yields a last known location.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {

        // Only fine location is checked; request code 10 comes back to the Activity's permission
        // result callback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // The request is asynchronous, so this call continues at once without the user's
            // answer and can reach the SecurityException below.
            ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }


        try {
            // LOCATION_SERVICE is the constant inherited from Context through Service.
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                locationEnabled = true;
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                // Fall back to GPS only when the network provider gave no location
                if (gpsEnabled && lastLocation == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                // The location is read once and the callbacks are empty, so the updates end here
                // and the location manager keeps no hold on the context.
                locationManager.removeUpdates(this);
            }
        } catch (SecurityException se) {
            permissionGranted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastLocation;
    }


    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Builds the dialog on the stored context, which must be able to show one. The positive button
     * opens the location source settings; the negative button only dismisses.
     */
    public void showSettingsAlert() {

        Resources resources = context.getResources();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(resources.getString(R.string.gps_dialog_title));
        alertDialog.setMessage(resources.getString(R.string.gps_dialog_desc));

        alertDialog.setPositiveButton(resources.getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started from the stored context, which is the same one the dialog uses.
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
}
