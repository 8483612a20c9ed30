/*
 * Serves a fixed list of already built row views to a list view, one view per position.
 */
package at.sydeto.android.mainscreen.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SydetoMainListAdapter extends ArrayAdapter<View> {

    private List<View> mItemList;

    public SydetoMainListAdapter(Context context, int resource, int textViewResourceId, List<View> objects) {
        super(context, resource, textViewResourceId, objects);
        // The same list object is kept, so getView hands out the very views the caller added.
        mItemList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The items are prebuilt views, so convertView is not reused
        return mItemList.get(position);
    }
}
