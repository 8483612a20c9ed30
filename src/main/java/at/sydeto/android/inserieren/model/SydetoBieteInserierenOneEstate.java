package at.sydeto.android.inserieren.model;

import at.sydeto.android.model.AdvertisementDataModel;
import at.sydeto.android.model.task.CreateUpdateBieteInseratAsyncTask;

/**
 * Singleton holding one estate object and its edit parameters.
 */
public class SydetoBieteInserierenOneEstate {
    /**
     * Inner-class and method implementation to support singleton-pattern.
     * instance() is a thread safe singleton without the need to synchronize
     * any code.
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first instance() call, and only once.
         */
        public static final SydetoBieteInserierenOneEstate instance = new SydetoBieteInserierenOneEstate();
    }

    /**
     * Get Singleton instance.
     *
     * @return   Instance
     */
    public static SydetoBieteInserierenOneEstate instance() {
        return InstanceHolder.instance;
    }

    /**
     * Estate instance.
     */
    private AdvertisementDataModel mEstate;

    /**
     * params instance.
     */
    private CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam mParams;

    /**
     * Set the estate object to be passed to the target activity.
     *
     * @param estate  Estate object to be passed to the target activity
     */
    public void setEstate(final AdvertisementDataModel estate) {
        // Stores the reference as given, and it stays until overwritten. Nothing here synchronizes
        // access.
        mEstate = estate;
    }

    /**
     * Get estate object. This can be an object representing a single estate or NULL.
     *
     * @return the estate object or NULL
     */
    public AdvertisementDataModel getEstate() {
        // Null until setEstate is called, or after null was set.
        return mEstate;
    }

    /**
     * Get edit parameters.
     *
     * @return edit parameters
     */
    public CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam getParams() {
        return mParams;
    }

    /**
     * Set edit parameters.
     *
     * @param params edit parameters
     */
    public void setParams(final CreateUpdateBieteInseratAsyncTask.CreateUpdateBieteInseratParam params) {
        // Kept as given and independent of the estate; either one may be null.
        mParams = params;
    }
}
