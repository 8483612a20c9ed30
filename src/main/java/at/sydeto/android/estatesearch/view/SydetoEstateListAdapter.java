/*
 * A list adapter for estates that hands the context and remote data collection to
 * AbstractEstateListAdapter and adds no behavior of its own.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;

import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.view.AbstractEstateListAdapter;

public class SydetoEstateListAdapter extends AbstractEstateListAdapter {

	public SydetoEstateListAdapter(Context context,
			SydetoRemoteDataCollection dataCollection) {
		super(context, dataCollection);
	}

}
