/*
 * Keeps one in-memory list of favorite estates and refreshes it from the server when the
 * preferences mark the user as logged in, or otherwise by searching for the ids stored in the
 * local database. init must run once before any other call, because every load and change reads
 * preferences through the stored application context. Loads and changes run as async tasks. Their
 * onPostExecute callbacks replace or edit the list and then fire the collection's change or
 * connection-problem notifications. After a server load, a background task passes the current
 * items to EstateDataImpl.clearOldFavoriteStates before this list and the estate search list are
 * notified.
 */
package at.sydeto.android.favorites.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.ChangeMerklisteTask;
import at.sydeto.android.model.task.GetMerklisteTask;
import at.sydeto.android.model.task.SucheAsyncTask;
import at.sydeto.android.sqlite.Database;
import at.sydeto.android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pepper.android.content.SharedPreferences;

/**
 * Collection class for favorite items.
 */
public class SydetoFavoritesDataList extends SydetoRemoteDataCollection {

    /**
     * Set only by init, which throws on a second call instead of replacing the context.
     */
    private volatile boolean isInitialized = false;
    /**
     * Set true at the start of each refresh and cleared in each of its completion paths, so
     * isLoading() reports a refresh in flight.
     */
    private boolean mIsLoading = false;
    /**
     * Stays null until init; itemFavoriteAction and refreshMissingData call getString on it, so
     * they fail with a NullPointerException if called first.
     */
    private Context mContext = null;

    /**
     * The ordinal is sent as the Handler message's what value: OK is 0, CONNECTION_PROBLEM is 1.
     */
    public static enum MessageType {
        OK,
        CONNECTION_PROBLEM
    }

    /**
     * Count and position queries read this list directly, and the task callbacks, which run on the
     * main thread, rewrite it.
     */
    private final ArrayList<EstateDataModel> mDataItems = new ArrayList<EstateDataModel>();

    // Singleton pattern with holder
    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first call to instance(), so the singleton is built
         * once and lazily, without locking.
         */
        public static final SydetoFavoritesDataList instance = new SydetoFavoritesDataList();
    }

    public static SydetoFavoritesDataList instance(){
        return InstanceHolder.instance;
    }

    private SydetoFavoritesDataList(){
    	super();
    }

    public synchronized void init(Context context){
        if (isInitialized)
            throw new InitializionException("Singleton already initialized");
        // Keeping the application context means the singleton holds no reference to a passed
        // Activity.
        mContext = context.getApplicationContext();
        isInitialized = true;

        // Empties any items held before initialization.
        purgeDataCache();
    }

    @Override
    public void purgeDataCache() {
        mDataItems.clear();
    }

    @Override
    public void ensureDataLoaded() {
        refreshMissingData();
    }

    @Override
    public void ensureDataLoaded(int fromPosition, int toPosition) {
        refreshMissingData();
    }

    @Override
    public int getLoadedCount() {
        return mDataItems.size();
    }

    @Override
    public int getTotalCount() {
        // Equals the loaded count because the list is never partially loaded.
        return mDataItems.size();
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public EstateDataModel getItemByPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getLoadedCount() - 1.
        return mDataItems.get(position);
    }

    public void addItem(EstateDataModel item, final Handler callback){
        itemFavoriteAction(item, ChangeMerklisteTask.Action.ADD, true, callback);
    }

    public void removeItem(EstateDataModel item, final Handler callback){
        itemFavoriteAction(item, ChangeMerklisteTask.Action.DELETE, false, callback);
    }

    /**
     * Logged in, the change goes to the server and is applied locally only on OK, with the result
     * sent to the callback. Logged out, only the item's flag is set and the list is rebuilt by a
     * reload; the callback gets no message on that path.
     */
    private void itemFavoriteAction(final EstateDataModel item,
                                    ChangeMerklisteTask.Action action,
                                    final boolean favorite,
                                    final Handler callback){
        SharedPreferences prefs =
                SharedPreferences.getContextPreferences(
                        mContext,
                        mContext.getString(R.string.abstract__sett_key),
                        Context.MODE_PRIVATE);

        // A missing logged-in entry counts as logged out.
        if (prefs.getBoolean(mContext.getString(R.string.abstract__logged_in_key), false)) {
            final long objId = item.getObjId();
            new ChangeMerklisteTask(mContext, action, objId){
                @Override
                protected void onPostExecute(ChangeMerklisteTask.ReturnCode returnCode) {
                    switch (returnCode){
                        case OK:
                            // apply change to internal dataset
                            item.setInMerkliste(favorite);

                            // Removal uses the item's equals to find the entry.
                            if (favorite)
                                mDataItems.add(item);
                            else
                                mDataItems.remove(item);

                            notifyChanged();

                            // The callback must be non-null on the logged-in path, or each outcome
                            // throws here.
                            callback.sendEmptyMessage(MessageType.OK.ordinal());
                            break;

                        case NO_CONNECTION:
                            callback.sendEmptyMessage(MessageType.CONNECTION_PROBLEM.ordinal());
                            break;

                        // The server refused the change, which the callback hears as a connection
                        // problem: the list stays unchanged as after NO_CONNECTION.
                        case FAILED:
                            Log.e(this, "Failure while changing merkliste at server");
                            callback.sendEmptyMessage(MessageType.CONNECTION_PROBLEM.ordinal());
                            break;
                    }
                }
            }.execute();
        }

        else {
            // user is not logged in, we have to use locally stored data, so
            // we have to update / clean favorites data
            item.setInMerkliste(favorite);
            // Rebuilds the list from the stored ids. notifyChanged below fires at once, and the
            // reload notifies again when it completes, except when no ids are stored: that reload
            // clears the list and notifies at once.
            ensureDataLoaded();
            notifyChanged();
        }
    }

    private void refreshMissingData(){
        // Set before choosing a source so listeners see loading during either async path.
        mIsLoading = true;

        SharedPreferences prefs =
                SharedPreferences.getContextPreferences(
                        mContext,
                        mContext.getString(R.string.abstract__sett_key),
                        Context.MODE_PRIVATE);

        if (prefs.getBoolean(mContext.getString(R.string.abstract__logged_in_key), false)) {
            new GetMerklisteTask(){
                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    // A null result or result list is treated as an empty favorites list, not as a
                    // connection problem.
                    if (null != result && (result.isConnectionProblem() || null != result.getResults())) {
                        if (result.isConnectionProblem()) {
                            // Purge data
                            mDataItems.clear();
                            // Remove loading indicator
                            mIsLoading = false;

                            // The list is emptied and loading cleared before notifying, so
                            // listeners observe an empty, idle list.
                            notifyConnectionProblem();
                        } else if (null != result.getResults()) {
                            // Set new data items
                            @SuppressWarnings("unchecked")
                            List<EstateDataModel> newData = (List<EstateDataModel>) result.getResults();
                            Log.v(this, "replacing " + mDataItems.size() + " with " + newData.size() + " EstateDataModel objects.");

                            mDataItems.clear();

                            for (EstateDataModel edm : newData) {
                                mDataItems.add(edm);
                                // Every server result is a favorite by definition, so the flag is
                                // set on each item.
                                edm.setInMerkliste(true);
                            }

                            // Remove loading indicator
                            mIsLoading = false;

                            // Notification waits for the database sync in synchronizeAndNotify
                            // instead of firing here.
                            synchronizeAndNotify();
                        }
                    } else {
                        // Purge data
                        mDataItems.clear();
                        // Remove loading indicator
                        mIsLoading = false;

                        // An empty list also runs the database sync, with an empty array.
                        synchronizeAndNotify();
                    }
                }
            }.execute();
        }
        // user is not logged in, we have to use locally saved favorite state
        else {
            // Builds an id query joined by OR. For example, ids {"3", "7"} give "id: 3 OR 7", and
            // a single id "5" gives "id: 5".
            String favorites[] = Database.instance().getFavoriteIds();
            if (null != favorites && favorites.length != 0) {
                // build query params
                StringBuilder q = new StringBuilder("id: ");
                for (int i = 0; i < favorites.length; ++i) {
                    q.append(favorites[i]);
                    if (i < favorites.length - 1)
                        q.append(" OR ");
                }

                SucheAsyncTask.SucheParam sucheParams = new SucheAsyncTask.SucheParam();
                sucheParams.query_string = q.toString();
                sucheParams.offset = 0;
                // Requesting as many rows as there are ids lets one page return every favorite.
                sucheParams.num_rows = favorites.length;

                // The favorites array is captured here so the callback can compare it with the ids
                // stored when the result arrives.
                new SucheAsyncTask(mContext, sucheParams){
                    @Override
                    protected void onPostExecute(ResponseWrapper result) {
                        // A later change of the stored favorites has made this result stale.
                        if (!Arrays.equals(favorites, Database.instance().getFavoriteIds()))
                            return;
                        // In this callback mIsLoading is cleared only after the notifications, so
                        // listeners still see isLoading() true while they run. A null result list
                        // empties the list as a null result does.
                        if (null != result && (result.isConnectionProblem() || null != result.getResults())) {
                            if (result.isConnectionProblem()) {
                                // Purge data
                                mDataItems.clear();
                                notifyConnectionProblem();
                            } else if (null != result.getResults()) {
                                // Set new data items
                                @SuppressWarnings("unchecked")
                                List<EstateDataModel> newData = (List<EstateDataModel>) result.getResults();
                                Log.v(this, "replacing " + mDataItems.size() + " with " + newData.size() + " EstateDataModel objects.");

                                mDataItems.clear();

                                for (EstateDataModel edm : newData) {
                                    // Unlike the server path, the favorite flag is not set on
                                    // these items and no database sync runs.
                                    mDataItems.add(edm);
                                }

                                notifyChanged();
                            }
                        } else {
                            // Purge data
                            mDataItems.clear();
                            notifyChanged();
                        }

                        // Remove loading indicator
                        mIsLoading = false;
                    }
                }.execute();
            } else {
                // No stored ids: the list is cleared and listeners notified synchronously, with no
                // search.
                mDataItems.clear();
                mIsLoading = false;
                notifyChanged();
            }
        }
    }

    /**
     * The database sync runs on a background thread, and both notifications fire afterwards on the
     * main thread.
     */
    protected void synchronizeAndNotify(){
        new SynchronizeAndNotifyTask(){
            @Override
            protected void onPostExecute(Void aVoid) {
                notifyChanged();
                // Lets the estate search list react to the changed favorite states.
                SydetoEstateDataList.instance().notification_from_favorites();
            }
        }.execute();
    }

    private void synchronizeDbWithActualFavorites(){
        // A snapshot of the current items; the array is sized to the list.
        EstateDataModel[] estateObjects = mDataItems.toArray(new EstateDataModel[mDataItems.size()]);
        EstateDataImpl.clearOldFavoriteStates(estateObjects);
    }


    /*================================
     * Inner classes
     *================================ */

    private static class InitializionException extends RuntimeException {

        private static final long serialVersionUID = -8193751675866273143L;

        public InitializionException() {
            super();
        }

        public InitializionException(String detailMessage) {
            super(detailMessage);
        }

        public InitializionException(Throwable throwable) {
            super(throwable);
        }

        public InitializionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Inner, not static, so the background step can reach this singleton's list.
     */
    private class SynchronizeAndNotifyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            synchronizeDbWithActualFavorites();
            return null;
        }
    }

    @Override
    public Context getContext() {
        // Null until init has run.
        return mContext;
    }
}
