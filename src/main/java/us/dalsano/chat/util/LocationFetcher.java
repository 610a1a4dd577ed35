/*
 * Obtains one device location for an activity and publishes it: the coordinates are saved to
 * location preferences and sent to the server through a loader, and they are turned into an
 * address name that is also saved. The owning activity drives it through doOnStart, doOnStop,
 * doOnDestroy and doOnRequestPermissionsResult. A start asks both the Play services fused provider
 * (connect, then onConnected) and the platform LocationManager. The field mLocation is the shared
 * state: whichever source fills it first triggers doOnLocationChanged, and later sources skip it.
 * Connection failures show a Play services resolution or an error dialog hosted in
 * ErrorDialogFragment.
 */
package us.dalsano.chat.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.UpdateLocationRequest;
import us.dalsano.chat.connection.response.UpdateLocationResponse;
import us.dalsano.chat.util.preferece.LocationPreferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class LocationFetcher implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LocationFetcher";

    /**
     * Fixed loader id for the location upload; receiveResponse destroys the loader with this id
     * after each reply.
     */
    private static final int LOADER_ID_SYNC_LOCATION = 1000;

    private FragmentActivity mContext;
    private LocationManager mLocationManager;
    /**
     * Non-null means a location was already taken, so requestLocationUpdate and onConnected stop
     * early; only doOnDestroy clears it.
     */
    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;

    private LocationListener locationManagerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the first fix is published; once mLocation is set by this listener, a
            // last-known read or the fused provider, later fixes are dropped.
            if (mLocation == null) {
                mLocation = location;
                doOnLocationChanged(mLocation);
            }

            // removeUpdates needs the fine-location permission, so the permission is checked
            // before the listener removes itself after a callback.
            if (PermissionGrant.checkSelfPermission(mContext, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }) && mLocationManager != null) {
                mLocationManager.removeUpdates(locationManagerListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Receives the reverse-geocoding result started in doOnLocationChanged; only the address text
     * is stored, and errors are ignored.
     */
    private LocationUtils.OnGetAddressFinish onGetAddressFinish = new LocationUtils.OnGetAddressFinish() {
        @Override
        public void onGetAddressSuccess(String address) {
            LogUtils.e(TAG, "onGetAddressSuccess:" + address);
            LocationPreferences.getInstance().saveLocationName(address);
        }

        @Override
        public void onGetAddressError() {

        }
    };

    private ResponseReceiver updateLocationResponse = new ResponseReceiver() {
        @Override
        public Response parseResponse(int loaderID, ResponseData responseData, int what) {
            return new UpdateLocationResponse(responseData);
        }

        @Override
        public void receiveResponse(Loader<Response> loader, Response response) {
            if (response != null) {
                // Code 0 counts as success; any other code is only logged and there is no retry.
                if (response.getCode() == 0) {
                    LogUtils.i(TAG, "Update location to server Success");
                } else {
                    LogUtils.e(TAG, "Update location to server fail, code=" + response.getCode());
                }
            }

            // mContext is null after doOnDestroy, so the loader is destroyed only while the
            // fetcher is still attached.
            if (mContext != null) {
                mContext.getSupportLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onBaseLoaderReset(Loader<Response> loader) {

        }

        @Override
        public void startRequest(int loaderId) {

        }
    };

    public LocationFetcher(FragmentActivity context) {
        this.mContext = context;
        // Registers this object as both connection listeners but does not connect; connecting
        // waits for doOnStart or a granted permission.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        this.mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestLocationUpdate() {
        if (mLocation != null) {
            // Got the location
            return;
        }

        if (mGoogleApiClient != null) {
            // Connecting is asynchronous; the result arrives later in onConnected or
            // onConnectionFailed while the LocationManager path runs now.
            mGoogleApiClient.connect();
        }

        requestByLocationManager();
    }

    private void requestByLocationManager() {
        if (!checkPermission()) {
            return;
        }

        if (mLocationManager == null) {
            return;
        }

        try {
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {
                // The network provider is asked first; GPS is asked only when the network gave no
                // last-known location.
                if (isNetworkEnabled) {
                    // Asks for updates every 1000 ms with a 0 m minimum distance, so any new fix
                    // reaches the listener.
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationManagerListener);
                    if (mLocationManager != null) {
                        mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                if (isGPSEnabled == true) {
                    if (mLocation == null) {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationManagerListener);
                        if (mLocationManager != null) {
                            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Provider calls can throw, for example a SecurityException; the trace is printed and
            // the method still publishes any location already found.
            e.printStackTrace();
        }

        // A last-known location is published right away; when the listener fires later it finds
        // mLocation set and only removes itself.
        if (mLocation != null) {
            doOnLocationChanged(mLocation);
        }
    }

    public void doOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code must match the one the activity used when asking for the location
        // permission.
        switch (requestCode) {
            // Location permission request
            case 1:
                onGrantAutoLocation(permissions, grantResults);
                break;
        }
    }

    private void onGrantAutoLocation(String[] permissions, int[] grantResults) {
        // Only a granted fine-location entry starts the request; other permissions in the same
        // result do nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Granted
                requestLocationUpdate();
                return;
            }
        }
    }

    public void doOnStart() {
        if (!checkPermission()) {
            return;
        }
        requestLocationUpdate();
    }

    public void doOnStop() {
        // The fused client may still be connecting if onConnected has not run, so both states are
        // disconnected.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }

        if (!checkPermission()) {
            return;
        }

        // The listener is removed only when the permission check passes, because removeUpdates
        // requires it.
        mLocationManager.removeUpdates(locationManagerListener);
    }

    public void doOnDestroy() {
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);

        // Drops every reference to the activity and services; the fetcher should not be started
        // again after this.
        mGoogleApiClient = null;
        mLocationManager = null;
        mLocation = null;
        mContext = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mLocation == null && checkPermission()) {
            // getLastLocation can return null; doOnLocationChanged then does nothing and the
            // LocationManager path may still fill mLocation.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            doOnLocationChanged(mLocation);

        }

        // The client serves this single read only, so it disconnects whether or not a location was
        // found.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int resultCode) {
        // The suspension cause is passed on as the error code; a dialog appears only if Play
        // services builds one for it.
        showErrorDialog(resultCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // 9000 is the request code the activity receives in onActivityResult after the
                // resolution screen closes.
                connectionResult.startResolutionForResult(mContext, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, mContext, 9000);

        // If Google Play services can provide an error dialog
        if (errorDialog != null) {

            // Create a new DialogFragment in which to show the error dialog
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();

            // Set the dialog in the DialogFragment
            errorFragment.setDialog(errorDialog);

            // Show the error dialog in the DialogFragment
            errorFragment.show(mContext.getSupportFragmentManager(), "LocationUtils");
        }
    }

    private void doOnLocationChanged(final Location location) {
        if (location == null) {
            return;
        }

        // Starts the asynchronous address lookup; its result reaches onGetAddressFinish after this
        // method has returned.
        new LocationUtils.GetAddressTask(BaseApp.get(), location.getLongitude(), location.getLatitude(), onGetAddressFinish).execute();

        // The upload and the stored coordinates below do not wait for the address lookup.
        updateLocationToServer(location);

        LocationPreferences pref = LocationPreferences.getInstance();
        pref.setLongitude(location.getLongitude());
        pref.setLatitude(location.getLatitude());
    }

    private void updateLocationToServer(final Location location) {
        // Sends the coordinates with the saved user token; it uses mContext, so it must run before
        // doOnDestroy.
        String accessToken = UserPreferences.getInstance().getToken();
        UpdateLocationRequest request = new UpdateLocationRequest(accessToken, location.getLongitude(), location.getLatitude());
        new ServerRequest(mContext.getSupportLoaderManager(), BaseApp.get(), updateLocationResponse)
                .initLoader(LOADER_ID_SYNC_LOCATION, 1, request);
    }

    private boolean checkPermission() {
        if (underAPI23()) {
            return true;
        } else if (mContext != null && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean underAPI23() {
        // Returns false in every case, so callers always take the runtime-permission path.
        return false;
    }

    /**
     * Holds the Play services dialog only in a field, so a recreated fragment has none and closes
     * itself in onCreate.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;

        // Default constructor. Sets the dialog field to null
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Made again with the screen, this fragment has no dialog: it closes, and the new
            // screen's fetcher shows the error again when it connects.
            if (mDialog == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        // Return a Dialog to the DialogFragment.
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the dialog set before show().
            return mDialog;
        }
    }
}
