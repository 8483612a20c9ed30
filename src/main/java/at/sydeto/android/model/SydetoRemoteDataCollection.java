/*
 * Base for a paged, remotely loaded list of estate objects that notifies observers of changes.
 * Subclasses supply loading and counts, and this class grows the loaded range in steps of
 * NUMROWS_STEPS. Marking an estate as called, viewed or mailed fires onChanged on every registered
 * observer. sendRequest runs a contact request task, and the task posts its return code's ordinal
 * to a Handler.
 */
package at.sydeto.android.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import at.sydeto.android.model.task.SendRequestTask;
import at.sydeto.android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class SydetoRemoteDataCollection {

    public interface SydetoRemoteDataCollectionObserver {

        void onChanged();

        void onInvalidated();

        /**
         * Callback to notify the activity that a problem occured in data loading so it can be
         * visually shown
         * the user
         */
        void onConnectionProblem();
    }

    /**
     * Number of rows each loadMoreData call adds, through calculateNewSize.
     */
    public static final int NUMROWS_STEPS = 50;
    /**
     * Because this is a set, registering the same observer twice notifies it only once; the notify
     * loops skip null entries, which HashSet allows.
     */
    protected final Set<SydetoRemoteDataCollectionObserver> mObservable;

    public SydetoRemoteDataCollection() {
        mObservable = new HashSet<SydetoRemoteDataCollectionObserver>();
    }

    public abstract EstateDataModel getItemByPosition(int position);

    /**
     * Callers in this class pass an inclusive end index.
     */
    public abstract void ensureDataLoaded(int fromPosition, int toPosition);

    public abstract boolean isLoading();

    public abstract int getTotalCount();

    public abstract int getLoadedCount();

    protected abstract Context getContext();

    public abstract void purgeDataCache();

    public void sendRequest(EstateDataModel estateObject, String email, String anrede,
                            String vorname,
                            String nachname, String telefon, String text, final Handler callback) {
        // The task constructor takes anrede first and email fourth, unlike this method, and then
        // hands both to the superclass in email-first order.
        final SendRequestTask sendRequestTask = new SydetoSendRequestTask(
                getContext(),
                estateObject, anrede, vorname, nachname, email, telefon, text, callback);

        sendRequestTask.execute();
    }

    public void setEstateObjectCalled(EstateDataModel estateObject, boolean called) {
        estateObject.setHasBeenContactedPhone(called);
        notifyChanged();
    }

    public void objectDetailedViewed(EstateDataModel object) {
        object.setHasShownDetails(true);
        notifyChanged();
    }

    private class SydetoSendRequestTask extends SendRequestTask {

        Handler mCallback;

        public SydetoSendRequestTask(Context context, EstateDataModel object, String anrede,
                String vorname, String nachname, String email, String telefon, String text,
                Handler callback) {
            super(context, object, email, anrede, vorname, nachname, telefon, text);

            mCallback = callback;
        }

        @Override
        protected void onPostExecute(ReturnCode returnCode) {
            Message msg = new Message(); // callback message

            switch (returnCode) {
                case OK:

                    // Only a successful send marks the estate as mailed and notifies observers,
                    // and it does so after the Handler message has been sent.
                    mEstateObject.setHasBeenContactedMail(true);
                    Log.v(this, "updated estatOobject: " +
                            mEstateObject.getObjId() + " in JavaObject: " + mEstateObject);

                    // arg1 carries the ReturnCode ordinal, so the receiver decodes it by position,
                    // and reordering the enum constants changes its meaning.
                    msg.arg1 = returnCode.ordinal();
                    mCallback.sendMessage(msg);

                    notifyChanged();
                    break;

                default:
                    msg.arg1 = returnCode.ordinal();
                    mCallback.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Subclasses may override this to change the growth step; the base adds NUMROWS_STEPS, so 120
     * becomes 170.
     */
    protected int calculateNewSize(int currentSize) {
        return currentSize + NUMROWS_STEPS;
    }

    public void loadMoreData() {
        final int nowsize = getLoadedCount();
        final int newsize = calculateNewSize(nowsize);
        // Requests the next block with an inclusive end: with 120 rows loaded, this calls
        // ensureDataLoaded(120, 169).
        ensureDataLoaded(nowsize, newsize - 1);
    }

    public void ensureDataLoaded() {
        // Reloads the range that is already loaded; Math.max keeps the end at 0 instead of -1 when
        // nothing is loaded.
        ensureDataLoaded(0, Math.max(0, getLoadedCount() - 1));
    }

    public void notifyChanged() {
        for (final SydetoRemoteDataCollectionObserver observer : mObservable) {
            if (observer != null) {
                observer.onChanged();
            }
        }
    }

    public void notifyInvalidated() {
        for (final SydetoRemoteDataCollectionObserver observer : mObservable) {
            if (observer != null) {
                observer.onInvalidated();
            }
        }
    }

    public void notifyConnectionProblem() {
        for (final SydetoRemoteDataCollectionObserver observer : mObservable) {
            if (observer != null) {
                observer.onConnectionProblem();
            }
        }
    }

    public final void registerDataSetObserver(SydetoRemoteDataCollectionObserver observer) {
        mObservable.add(observer);
    }

    public final void unregisterDataSetObserver(
            SydetoRemoteDataCollectionObserver observer) {
        mObservable.remove(observer);
    }

}
