package at.sydeto.android.favorites.view;

import android.content.Context;

import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.view.AbstractEstateListAdapter;

/**
 * Has no behaviour of its own. Everything comes from AbstractEstateListAdapter, driven by the
 * given data collection.
 */
public class SydetoFavoritesListAdapter extends AbstractEstateListAdapter{

    /**
     * Instantiates a new favorites list adapter
     *
     * @param context        Activity context
     * @param dataCollection Collection holding the data for the adapters views
     */
    public SydetoFavoritesListAdapter(Context context, SydetoRemoteDataCollection dataCollection) {
        super(context, dataCollection);
    }

}
