/*
 * Holds, as a single shared instance, the user's list of offer advertisements loaded from the
 * server, and reports changes through the notify methods of SydetoRemoteDataCollection. init must
 * run once before ensureDataLoaded, because the loading task is built with the stored application
 * context. Each ensureDataLoaded call starts a GetInserateAsyncTask whose result replaces or
 * clears mDataItems. The call also records the task in mRunningTasks and arms a main-thread
 * handler that polls every second, drops finished tasks and signals one final change once none
 * remain.
 */
package at.sydeto.android.inserieren.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import at.sydeto.android.InitializionException;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.GetInserateAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SydetoBieteInserierenDataList extends SydetoRemoteDataCollection {
    /**
     * Inner-class and method implementation to support singleton-pattern.
     * instance() is a thread safe singleton without the need to synchronize
     * any code.
     */
    private static class InstanceHolder {
        public static final SydetoBieteInserierenDataList instance = new SydetoBieteInserierenDataList();
    }

    /**
     * Get Singleton instance.
     *
     * @return   Instance
     */
    public static SydetoBieteInserierenDataList instance() {
        return InstanceHolder.instance;
    }

    /**
     * Whether this singleton is already initialized.
     */
    private volatile boolean isInitialized = false;

    /**
     * Context.
     */
    private Context mContext = null;

    /**
     * Task count consolidator.
     */
    private class StartedTaskCountConsolidator extends Handler {
        /**
         * Poll delay in milliseconds.
         */
        private static final long POLL_INTERVAL = 1000;

        /**
         * What value for message.
         */
        private static final int MESSAGE_WHAT = 1;

        /**
         * Constructor.
         */
        public StartedTaskCountConsolidator() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("hiding")
        @Override
        public void handleMessage(final Message msg) {
            // Removes tasks whose status is FINISHED and steps the index back after each removal,
            // so the element shifted into slot i is still checked: for [finished A, running B], A
            // is removed at i=0, i returns to 0 and B is examined next.
            for (int i = 0; i < mRunningTasks.size(); i++) {
                AsyncTask<?, ?, ?> task = mRunningTasks.get(i);
                if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    mRunningTasks.remove(i--);
                }
            }

            // While any task remains, another poll is queued. Listeners hear of the change only
            // once the list is empty, so isLoading can stay true for up to about one poll interval
            // after the last task ends.
            if (mRunningTasks.size() > 0) {
                kickoff();
            } else {
                notifyChanged();
            }
        }

        /**
         * Schedule the next poll unless one is already pending.
         */
        public void kickoff() {
            // The hasMessages check keeps at most one poll queued, so several ensureDataLoaded
            // calls in a row share one polling loop.
            if (!this.hasMessages(MESSAGE_WHAT)) {
                sendEmptyMessageDelayed(MESSAGE_WHAT, POLL_INTERVAL);
            }
        }
    }

    /**
     * Count concolidator.
     */
    private StartedTaskCountConsolidator mStartedTaskConsolidator = new StartedTaskCountConsolidator();

    /**
     * Currently running tasks.
     */
    private List<AsyncTask<?, ?, ?>> mRunningTasks = new ArrayList<AsyncTask<?, ?, ?>>();

    /**
     * Data items.
     */
    private ArrayList<AdvertisementDataModel> mDataItems = new ArrayList<AdvertisementDataModel>();

    /**
     * Constructor.
     */
    private SydetoBieteInserierenDataList() { }

    /**
     * The method is synchronized and the flag is volatile, so a second call from any thread throws
     * InitializionException instead of replacing the context. Keeping the application context lets
     * the singleton outlive the component that passed it in.
     */
    public synchronized void init(final Context context) {
        if (isInitialized) {
            throw new InitializionException("Singleton already initialized");
        }

        mContext = context.getApplicationContext();

        isInitialized = true;

        /* Clear data */
        purgeDataCache();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getTotalCount() {
        return mDataItems.size();
    }

    @Override
    public int getLoadedCount() {
        return mDataItems.size();
    }

    @Override
    public boolean isLoading() {
        return mRunningTasks.size() > 0;
    }

    @Override
    public AdvertisementDataModel getItemByPosition(final int position) {
        // Valid positions run from 0 to size minus one; any other value throws, and so does every
        // position while the list is empty.
        if (position < 0 || position >= getTotalCount()) {
            throw new IndexOutOfBoundsException("position " + position
                    + " out of bounds [0, " + getTotalCount() + "[");
        }

        return position >= getLoadedCount() ? null : mDataItems.get(position);
    }

    /**
     * Get all data items.
     *
     * @return data items
     */
    public List<AdvertisementDataModel> getItems() {
        return mDataItems;
    }

    @Override
    public void purgeDataCache() {
        mDataItems.clear();
        notifyInvalidated();
    }

    @Override
    public void ensureDataLoaded(final int fromPosition, final int toPosition) {
        @SuppressWarnings("rawtypes")
        AsyncTask task = new GetInserateAsyncTask(mContext, GetInserateAsyncTask.AdvertisementType.OFFER) {

            @Override
            protected void onPostExecute(final ResponseWrapper result) {
                // A null result leaves the current items untouched. A connection problem empties
                // the list before listeners are told. A non-null result list replaces mDataItems
                // as a whole rather than being merged into it.
                if (result != null) {
                    if (result.isConnectionProblem()) {
                        mDataItems.clear();
                        notifyConnectionProblem();
                    } else if (result.getResults() != null) {
                        @SuppressWarnings("unchecked")
                        List<AdvertisementDataModel> items = (List<AdvertisementDataModel>)
                                result.getResults();

                        mDataItems = (ArrayList<AdvertisementDataModel>) items;

                        notifyChanged();
                    }
                }
            }
        };

        // The task is registered before it starts, and the poll is armed afterwards, so the
        // polling loop sees it and isLoading stays true until the task reports FINISHED.
        mRunningTasks.add(task);
        task.execute(new Void[0]);

        mStartedTaskConsolidator.kickoff();
    }
}
