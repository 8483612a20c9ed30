/*
 * Wraps a GoogleApiClient bound to the location services API so callers can ask for the last known
 * location, continuous location updates, and geofence additions or removals, whether or not the
 * client is connected yet. Each public request is first recorded in a listener collection or
 * pending queue. If the client is connected it is served at once; otherwise a connection is
 * requested and onConnected drains everything. The lifecycle hook registered by the chosen
 * constructor connects on start and disconnects on stop or destroy. Geofence ids that were added
 * successfully are marked in application shared preferences, so isCurrentlyMonitoringGeofence can
 * answer without the client.
 */
package pepper.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalroto.android.pepper.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pepper.android.app.AbstractModule;
import pepper.android.app.Activity;
import pepper.android.app.ActivityLifecycleHook;
import pepper.android.app.Fragment;
import pepper.android.app.FragmentLifecycleHook;
import pepper.android.app.NoopActivityLifecycleHook;
import pepper.android.app.NoopFragmentLifecycleHook;
import pepper.android.app.NoopServiceLifecycleHook;
import pepper.android.app.Service;
import pepper.android.app.ServiceLifecyleHook;
import pepper.android.content.SharedPreferences;

public class LocationModule extends AbstractModule
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Prefix of the preference keys that mark a geofence request id as registered; the stored
     * value "saved" is only ever tested for presence, never read.
     */
    public final static String GEOFENCE_STORE_KEY_PREFIX = "GEOFENCE_STORE_KEY_PREFIX_";

    /**
     * Ties the connection to the activity's started state. Disconnecting does not clear the
     * listener map, so registered location listeners are requested again by onConnected after the
     * next onStart.
     */
    private ActivityLifecycleHook mActivityLifecycleHook = new NoopActivityLifecycleHook(){

        @Override
        public void onStart(){
            LocationModule.this.requestConnection();
        }

        @Override
        public void onStop() {
            LocationModule.this.requestDisconnection();
        }
    };

    /**
     * Same start/stop pairing as the activity hook, applied to a fragment's lifecycle.
     */
    private FragmentLifecycleHook mFragmentLifecycleHook = new NoopFragmentLifecycleHook(){

        @Override
        public void onStart() {
            LocationModule.this.requestConnection();
        }

        @Override
        public void onStop() {
            LocationModule.this.requestDisconnection();
        }
    };

    /**
     * Both starting and binding request a connection; requestConnection ignores calls while
     * connecting or connected, so a start followed by a bind connects only once.
     */
    private ServiceLifecyleHook mServiceLifeCycleHook = new NoopServiceLifecycleHook() {

        @Override
        public void onStartCommand(Intent i, int flags, int startId) {
            LocationModule.this.requestConnection();
        }

        @Override
        public void onBind(Intent i) {
            LocationModule.this.requestConnection();
        }

        @Override
        public void onDestroy() {
            LocationModule.this.requestDisconnection();
        }
    };

    /**
     * One-shot callback: after either method is called the listener is dropped, and another
     * getLastLocation call is needed for a new value.
     */
    public interface LastLocationListener{

        public void onLastLocationReceived(Location lastLocation);
        public void onLastLocationError(int statusCode);
    }

    /**
     * Extends the fused-provider listener so the same object can be handed straight to
     * requestLocationUpdates; onError arrives when the connection fails or is suspended, after
     * which the listener is unregistered.
     */
    public interface LocationListener extends com.google.android.gms.location.LocationListener{

        public void onError(int statusCode);
    }

    private final HashMap<String, GeofenceAddRequestCallback> mRegisteredAddRequestListeners = new HashMap<>();
    private final HashMap<String, GeofenceRemoveRequestCallback> mRegisteredRemoveRequestListerners = new HashMap<>();
    /**
     * A set, so a listener passed twice before the connection completes is notified only once.
     */
    private final HashSet<LastLocationListener> mRegisteredLastLocationListeners = new HashSet<>();
    /**
     * Kept across connections so requestLocations can re-register every listener after each
     * onConnected; a second put for the same listener replaces its request.
     */
    private final HashMap<LocationListener, LocationRequest> mRegisteredLocationListeners = new HashMap<>();

    /**
     * Requests made while disconnected wait here; both queues are emptied after each drain and
     * after a connection failure.
     */
    private final List<GeofenceAddRequestSet> mPendingGeofencesAddRequests = new ArrayList<>();
    private final List<GeofenceRemoveRequestSet> mPendingRemoveRequests = new ArrayList<>();
    private final SharedPreferences mPrefs;

    private final GoogleApiClient mApiClient;

    /**
     * The constructors differ only in which lifecycle hook they register. Preferences and client
     * are built from the application context rather than the component passed in.
     */
    public LocationModule(Context c, Activity.HookConnector hookConnector) {
        super(hookConnector);
        hookConnector.register(mActivityLifecycleHook);
        c = c.getApplicationContext();
        mPrefs = SharedPreferences.getApplicationPreferences(c);
        mApiClient = getApiClient(c);
    }

    public LocationModule(Context c, Fragment.HookConnector hookConnector) {
        super(hookConnector);
        hookConnector.register(mFragmentLifecycleHook);
        c = c.getApplicationContext();
        mPrefs = SharedPreferences.getApplicationPreferences(c);
        mApiClient = getApiClient(c);
    }

    public LocationModule(Context c, Service.HookConnector hookConnector) {
        super(hookConnector);
        hookConnector.register(mServiceLifeCycleHook);
        c = c.getApplicationContext();
        mPrefs = SharedPreferences.getApplicationPreferences(c);
        mApiClient = getApiClient(c);
    }

    /**
     * The client reports back to this module through both callback interfaces; it is only built
     * here, and connect is left to requestConnection.
     */
    private GoogleApiClient getApiClient(Context c) {
        return new GoogleApiClient.Builder(c)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * When connected the listener is served immediately by sendLastLocation; otherwise it waits in
     * the set until onConnected or onConnectionFailed.
     */
    public void getLastLocation(LastLocationListener listener){
        mRegisteredLastLocationListeners.add(listener);
        if (isConnected())
            sendLastLocation();
        else
            requestConnection();
    }

    /**
     * Stored before the connection check so that, if disconnected, onConnected registers it later;
     * the stored entry also makes every later reconnect register it again.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener){
        mRegisteredLocationListeners.put(listener, request);
        if (mApiClient.isConnected()){
            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, request, listener);
        }
        else {
            requestConnection();
        }
    }

    /**
     * Removed from the map even when disconnected, so the listener is not registered again by the
     * next onConnected.
     */
    public void removeLocationUpdates(LocationListener listener){
        mRegisteredLocationListeners.remove(listener);
        if (mApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, listener);
        }
    }

    /**
     * The caller's callback is wrapped in a GeofenceAddRequestCallback that updates the preference
     * markers before forwarding the status. The request is always queued first, and
     * addPendingGeofences sends the whole queue.
     */
    public void addGeofences(GeofencingRequest geofenceRequest, PendingIntent pendingIntent,
                             ResultCallback<Status> listener) {
        // The log text copes with a null request or a null geofence list.
        Log.d(this, "add geofence with id: " + (geofenceRequest == null? "null"
                :(geofenceRequest.getGeofences() == null? "null"
                :Arrays.toString(geofenceRequest.getGeofences().toArray()))));
        GeofenceAddRequestCallback trackerListener = new GeofenceAddRequestCallback(geofenceRequest, mPrefs, listener);
        mPendingGeofencesAddRequests.add(new GeofenceAddRequestSet(geofenceRequest, pendingIntent, trackerListener));
        if(isConnected()){
            addPendingGeofences();
        }
        else{
            requestConnection();
        }
    }

    /**
     * Same queue-then-drain pattern as adding; removal works by id alone, so the queued set
     * carries no PendingIntent.
     */
    public void removeGeofencesById(List<String> geofenceId, ResultCallback<Status> listener) {
        Log.d(this, "remove geofence with id: " + (geofenceId == null? "null" :Arrays.toString(geofenceId.toArray())));
        GeofenceRemoveRequestCallback trackerListener = new GeofenceRemoveRequestCallback(
                geofenceId, mPrefs, listener);
        mPendingRemoveRequests.add(
                new GeofenceRemoveRequestSet(geofenceId, null, trackerListener));
        if(isConnected()){
            removePendingGeofences();
        }
        else{
            requestConnection();
        }
    }

    /**
     * Reflects only the markers written by the callbacks. For example, after a successful add of
     * id "home" the key GEOFENCE_STORE_KEY_PREFIX_home exists and this returns true, until a
     * successful removal or a failed add of that id deletes it.
     */
    public boolean isCurrentlyMonitoringGeofence(String geofenceId){
        return mPrefs.contains(GEOFENCE_STORE_KEY_PREFIX + geofenceId);
    }

    @Override
    protected FragmentLifecycleHook getFragmentLifecycleHook() {
        return mFragmentLifecycleHook;
    }

    @Override
    protected ActivityLifecycleHook getActivityLifecycleHook() {
        return mActivityLifecycleHook;
    }

    private boolean isConnected(){
        return mApiClient.isConnected();
    }

    /**
     * The guard keeps several queued requests from starting more than one connection attempt.
     */
    private void requestConnection(){
        if(!mApiClient.isConnecting() && !mApiClient.isConnected())
            mApiClient.connect();
    }

    /**
     * Leaves all queues and listener collections untouched, so work registered now is picked up on
     * the next connection.
     */
    private void requestDisconnection(){
        mApiClient.disconnect();
    }

    /**
     * Every queued add is sent. An exception thrown synchronously by the API call is turned into a
     * status-13 result through the same callback, so the caller hears back either way and the
     * markers for those ids are removed. The queue is cleared once, after the loop.
     */
    private void addPendingGeofences(){
        for(GeofenceAddRequestSet s : mPendingGeofencesAddRequests){
            try {
                LocationServices.GeofencingApi.addGeofences(mApiClient, s.geofenceRequest,
                        s.pendingIntent).setResultCallback(s.listener);
            }
            catch (SecurityException e){
                Log.w(this, "unable to add geofenceRequest: " + e);
                sendAddRequestError(s.listener, s.geofenceRequest.getGeofences(),
                        new Status(13));
            }
            catch (IllegalStateException e){
                Log.w(this, "unable to add geofenceRequest: " + e);
                sendAddRequestError(s.listener, s.geofenceRequest.getGeofences(),
                        new Status(13));
            }
            catch (IllegalArgumentException e){
                Log.w(this, "unable to add geofenceRequest: " + e);
                sendAddRequestError(s.listener, s.geofenceRequest.getGeofences(),
                        new Status(13));
            }
            catch (NullPointerException e){
                Log.w(this, "unable to add geofenceRequest: " + e);
                sendAddRequestError(s.listener, s.geofenceRequest.getGeofences(),
                        new Status(13));
            }
        }
        mPendingGeofencesAddRequests.clear();
    }

    /**
     * Mirrors addPendingGeofences. On the error path the remove callback only forwards the status,
     * because markers are cleared only on SUCCESS.
     */
    private void removePendingGeofences(){
        for(GeofenceRemoveRequestSet s : mPendingRemoveRequests){
            try {
                LocationServices.GeofencingApi.removeGeofences(mApiClient, s.geofenceIds)
                        .setResultCallback(s.listener);
            }
            catch (SecurityException e){
                Log.w(this, "unable to remove geofenceRequest: " + e);
                sendRemoveRequestError(s, new Status(13));
            }
            catch (IllegalStateException e){
                Log.w(this, "unable to remove geofenceRequest: " + e);
                sendRemoveRequestError(s, new Status(13));
            }
            catch (IllegalArgumentException e){
                Log.w(this, "unable to remove geofenceRequest: " + e);
                sendRemoveRequestError(s, new Status(13));
            }
            catch (NullPointerException e){
                Log.w(this, "unable to remove geofenceRequest: " + e);
                sendRemoveRequestError(s, new Status(13));
            }
        }
        mPendingRemoveRequests.clear();
    }

    /**
     * Invoked asynchronously when an add completes, or directly on errors. Success writes one
     * marker per geofence in the request; any other status deletes them, so a failed re-add of an
     * already monitored id clears its marker. The caller's callback, if any, is notified
     * afterwards.
     */
    static class GeofenceAddRequestCallback implements ResultCallback<Status>{

        private GeofencingRequest mGeofenceRequests;
        private SharedPreferences mPrefs;
        private ResultCallback<Status> mExternalCallback;

        public GeofenceAddRequestCallback(GeofencingRequest geofenceRequest,
                                          SharedPreferences p, ResultCallback<Status> extCallback){
            mGeofenceRequests = geofenceRequest;
            mPrefs = p;
            mExternalCallback = extCallback;
        }

        @Override
        public void onResult(Status status) {
            if(status.getStatusCode() == GeofenceStatusCodes.SUCCESS){
                for(Geofence f : mGeofenceRequests.getGeofences())
                    mPrefs.edit().putString(GEOFENCE_STORE_KEY_PREFIX + f.getRequestId(), "saved").apply();
            } else{
                for(Geofence f : mGeofenceRequests.getGeofences())
                    mPrefs.edit().remove(GEOFENCE_STORE_KEY_PREFIX + f.getRequestId()).apply();
            }
            if(mExternalCallback != null)
                mExternalCallback.onResult(status);
        }
    }

    /**
     * Only a successful removal clears the markers. After a failure they remain, and
     * isCurrentlyMonitoringGeofence still returns true for those ids.
     */
    public static class GeofenceRemoveRequestCallback implements ResultCallback<Status>{

        private List<String> mGeofences;
        private SharedPreferences mPrefs;
        private ResultCallback<Status> mExternalCallback;

        public GeofenceRemoveRequestCallback(List<String> geofences,
                                          SharedPreferences p, ResultCallback<Status> extCallback){
            mGeofences = geofences;
            mPrefs = p;
            mExternalCallback = extCallback;
        }

        @Override
        public void onResult(Status status) {
            if(status.getStatusCode() == GeofenceStatusCodes.SUCCESS){
                for(String id : mGeofences)
                    mPrefs.edit().remove(GEOFENCE_STORE_KEY_PREFIX + id).apply();
            }
            if(mExternalCallback != null)
                mExternalCallback.onResult(status);
        }
    }

    /**
     * Holds everything needed to replay an add once the client is connected.
     */
    private static class GeofenceAddRequestSet{
        public final GeofencingRequest geofenceRequest;
        public final PendingIntent pendingIntent;
        public final GeofenceAddRequestCallback listener;

        public GeofenceAddRequestSet(GeofencingRequest _geofencingRequest,
                                     PendingIntent _pendingIntent, GeofenceAddRequestCallback _listener){
            this.geofenceRequest = _geofencingRequest;
            this.pendingIntent = _pendingIntent;
            this.listener = _listener;
        }
    }

    /**
     * pendingIntent is null when built by removeGeofencesById; removePendingGeofences reads only
     * the ids and the callback.
     */
    private static class GeofenceRemoveRequestSet{
        public final List<String> geofenceIds;
        public PendingIntent pendingIntent;
        public final GeofenceRemoveRequestCallback listener;

        public GeofenceRemoveRequestSet(List<String> _geofenceIds,
                                        PendingIntent _pendingIntent, GeofenceRemoveRequestCallback _listener){
            this.geofenceIds = _geofenceIds;
            this.pendingIntent = _pendingIntent;
            this.listener = _listener;
        }
    }

    /**
     * Routes the error through the tracking callback, so markers and the caller's callback behave
     * as they do for an asynchronous failure.
     */
    private void sendAddRequestError(GeofenceAddRequestCallback listener, List<Geofence> geofences, Status status){
        listener.onResult(status);
    }

    private void sendRemoveRequestError(GeofenceRemoveRequestSet req, Status status){
        req.listener.onResult(status);
    }

    /**
     * Reads the fused provider's last location once and hands that same value to every non-null
     * listener. Clearing afterwards makes each registration a single delivery.
     */
    private void sendLastLocation(){
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
        for(LastLocationListener  l : mRegisteredLastLocationListeners){
            if (l != null){
                l.onLastLocationReceived(loc);
            }
        }
        mRegisteredLastLocationListeners.clear();
    }

    /**
     * Clears after notifying, so a failed request is reported once and not retried on a later
     * connection.
     */
    private void sendLastLocationError(int errorCode){
        for(LastLocationListener  l : mRegisteredLastLocationListeners){
            l.onLastLocationError(errorCode);
        }
        mRegisteredLastLocationListeners.clear();
    }

    /**
     * Registers each stored listener with its stored request. The map is not cleared, so this
     * repeats on every onConnected.
     */
    private void requestLocations(){
        for (LocationListener l : mRegisteredLocationListeners.keySet()){
            if (l != null){
                LocationRequest request = mRegisteredLocationListeners.get(l);
                LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, request, l);
            }
        }
    }

    /**
     * Listeners are dropped after the error, so they must call requestLocationUpdates again to
     * resume.
     */
    private void sendLocationRequestError(int errorCode){
        for(LocationListener l : mRegisteredLocationListeners.keySet()){
            l.onError(errorCode);
        }
        mRegisteredLocationListeners.clear();
    }

    /**
     * Every queued caller gets an error instead of waiting: last-location listeners get code 1,
     * geofence callbacks and location listeners get status 13. All of them are dropped
     * afterwards.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // notify all pending requests about the connection failure
        if(mRegisteredLastLocationListeners.size() > 0)
            sendLastLocationError(1);

        // Queued geofence work gets the same error path used for synchronous exceptions; the
        // queues are cleared only after both loops.
        for(GeofenceAddRequestSet set : mPendingGeofencesAddRequests){
            sendAddRequestError(set.listener, set.geofenceRequest.getGeofences(), new Status(13));
        }

        for(GeofenceRemoveRequestSet set : mPendingRemoveRequests){
            sendRemoveRequestError(set, new Status(13));
        }
        mPendingGeofencesAddRequests.clear();
        mPendingRemoveRequests.clear();

        if (mRegisteredLocationListeners.size() > 0)
            sendLocationRequestError(13);
    }

    /**
     * Serves waiting work in a fixed order: last location, geofence adds, geofence removals, then
     * location updates. Each step is guarded by a size check, so empty collections cost nothing.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(this, "google location service connected");
        if(mRegisteredLastLocationListeners.size() > 0)
            sendLastLocation();
        if(mPendingGeofencesAddRequests.size() > 0)
            addPendingGeofences();
        if(mPendingRemoveRequests.size()> 0)
            removePendingGeofences();
        if(mRegisteredLocationListeners.size() > 0)
            requestLocations();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if(mRegisteredLocationListeners.size() > 0)
            sendLocationRequestError(13);
    }
}
