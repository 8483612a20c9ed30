/*
 * Keeps, as one shared instance, the user's list of search advertisements fetched from the server,
 * with the same load and notify cycle as the offer list but requesting the SEARCH type. init
 * stores the application context once, and ensureDataLoaded needs that context. Every
 * ensureDataLoaded call launches a GetInserateAsyncTask, tracks it in mRunningTasks and starts a
 * one-second main-looper poll. The poll prunes finished tasks and calls notifyChanged after the
 * last one is gone, while the task's onPostExecute swaps in or clears mDataItems.
 */
package at.sydeto.android.inserieren.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import at.sydeto.android.InitializionException;
import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.GetInserateAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SydetoSucheInserierenDataList extends SydetoRemoteDataCollection {
    /**
     * Inner-class and method implementation to support singleton-pattern.
     * instance() is a thread safe singleton without the need to synchronize
     * any code.
     */
    private static class InstanceHolder {
        public static final SydetoSucheInserierenDataList instance = new SydetoSucheInserierenDataList();
    }

    /**
     * Get Singleton instance.
     *
     * @return   Instance
     */
    public static SydetoSucheInserierenDataList instance() {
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
            // Decrementing i after remove keeps the loop from skipping the element that slides
            // into the freed slot: with [done, done, running], both finished tasks are removed at
            // index 0 and the running one stays.
            for (int i = 0; i < mRunningTasks.size(); i++) {
                AsyncTask<?, ?, ?> task = mRunningTasks.get(i);
                if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    mRunningTasks.remove(i--);
                }
            }

            // The poll re-arms itself as long as any task is tracked, and signals a change only
            // when none remain. Because pruning happens only here, isLoading may lag task
            // completion by up to one interval.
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
            // Only one poll message is ever pending, so repeated loads do not multiply the
            // polling.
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
    private SydetoSucheInserierenDataList() { }

    /**
     * A second call throws InitializionException whichever thread makes it, and the first call
     * also empties the item list and sends an invalidation to listeners.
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
    public EstateDataModel getItemByPosition(final int position) {
        // Indices outside 0 to size minus one throw IndexOutOfBoundsException, including every
        // index while the list is empty.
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
        AsyncTask task = new GetInserateAsyncTask(mContext, GetInserateAsyncTask.AdvertisementType.SEARCH) {

            @Override
            protected void onPostExecute(final ResponseWrapper result) {
                // When the result is null, nothing changes. On a connection problem the list is
                // cleared and listeners hear about it. Otherwise a non-null result list becomes
                // the new mDataItems in full.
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

        // The task is registered before execute so the poll already counts it. kickoff comes last
        // so a running poll is reused instead of a second one being scheduled.
        mRunningTasks.add(task);
        task.execute(new Void[0]);

        mStartedTaskConsolidator.kickoff();
    }
}
