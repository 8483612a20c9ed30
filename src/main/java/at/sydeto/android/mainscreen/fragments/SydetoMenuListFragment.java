/*
 * Shows the main menu as a list of prebuilt rows and reports taps to a registered observer.
 * populateListView builds the rows in a fixed order inside onCreateView. The click listener turns
 * a row's index into a SydetoMenuListPosition through getMenuListPositionFromIndex, so the row
 * order and the index mapping must agree. The favorites row shows a count that is set when the row
 * is built. That count is refreshed whenever the shared favorites list reports a change through
 * mFavoriteObserver, which is registered in onCreate and unregistered in onDestroy.
 */
package at.sydeto.android.mainscreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import at.sydeto.android.R;
import at.sydeto.android.advertising.AdvertisementWidget;
import at.sydeto.android.favorites.model.SydetoFavoritesDataList;
import at.sydeto.android.mainscreen.view.SydetoMainListAdapter;
import at.sydeto.android.mainscreen.view.SydetoMainListItem;
import at.sydeto.android.model.SydetoRemoteDataCollection;

import java.util.ArrayList;
import java.util.List;

import pepper.android.app.Fragment;

public class SydetoMenuListFragment extends Fragment {

    /**
     * Coarse menu target passed to the observer; several rows can share one value, so the row
     * itself is passed too, to tell them apart.
     */
    public enum SydetoMenuListPosition {
        POSITION_SEARCH,
        POSITION_FAVORITES,
        POSITION_ADVICE,
        POSITION_INSERIEREN
    }

    /**
     * Implemented by the host to act on taps; it gets both the row view, which carries the target
     * type and URL, and the coarse position.
     */
    public interface SydetoMenuListFragmentObserver {
        public void onMenuItemClicked(SydetoMainListItem item, SydetoMenuListPosition pos);
    }

    private ListView vListView;
    private SydetoMenuListFragmentObserver mObserver;
    /**
     * Kept so the data-set observer can update the favorites count; null until populateListView
     * has run.
     */
    private SydetoMainListItem vFavoriteItem;
    /**
     * Only onChanged acts; invalidation and connection problems leave the shown count as it is.
     */
    private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mFavoriteObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {
        @Override
        public void onInvalidated() {
        }

        @Override
        public void onConnectionProblem() {
        }

        @Override
        public void onChanged() {
            // The favorites list can report a change before onCreateView has built the row,
            // because registration already happens in onCreate.
            if (vFavoriteItem != null) {
                vFavoriteItem.setCount(SydetoFavoritesDataList.instance().getLoadedCount());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the observer is attached for the
        // fragment's lifetime.
        SydetoFavoritesDataList.instance().registerDataSetObserver(mFavoriteObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.sydeto__mainactivity, container, false);
        vListView = (ListView) v.findViewById(R.id.sydeto__mainactivity_listview);

        // Must run after vListView is found, since populateListView sets the adapter on it.
        populateListView();
        // Adding the onclicklistener to the listview

        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
                // The adapter's items are the row views themselves, so the object at the index is
                // the tapped row.
                Object item = parent.getItemAtPosition(index);
                if (item instanceof SydetoMainListItem) {
                    SydetoMainListItem menuItem = (SydetoMainListItem) item;
                    // Divider rows are NOT_CLICKABLE and are ignored here; every other row, web
                    // links included, goes to the observer, and the fragment does not call the
                    // row's own onClick.
                    if (menuItem.getmTargetType() != SydetoMainListItem.TargetType.NOT_CLICKABLE) {
                        // Example: tapping the favorites row at index 1 gives POSITION_FAVORITES,
                        // while the garden link at index 5 gives POSITION_ADVICE.
                        SydetoMenuListPosition pos = getMenuListPositionFromIndex(index);
                        // Taps made before an observer is set are dropped.
                        if (mObserver != null) {
                            mObserver.onMenuItemClicked(menuItem, pos);
                        }
                    }
                } else if (item instanceof FrameLayout) {
                    // A framed advertisement row forwards the tap to the widget inside it.
                    if (((FrameLayout) item).getChildAt(0) instanceof AdvertisementWidget) {
                        ((AdvertisementWidget) (((FrameLayout) item).getChildAt(0))).performClick();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        SydetoFavoritesDataList.instance().unregisterDataSetObserver(mFavoriteObserver);
        super.onDestroy();
    }

    /**
     * Index 0 maps to search, 1 to favorites and 2 to inserieren. Every index not listed falls back to
     * POSITION_SEARCH. Reordering or adding rows in populateListView means updating these cases.
     */
    protected SydetoMenuListPosition getMenuListPositionFromIndex(int index) {
        SydetoMenuListPosition pos = SydetoMenuListPosition.POSITION_SEARCH;
        switch(index) {
            case 0:
                pos = SydetoMenuListPosition.POSITION_SEARCH;
                break;
            case 1:
                pos = SydetoMenuListPosition.POSITION_FAVORITES;
                break;
            case 2:
                pos = SydetoMenuListPosition.POSITION_INSERIEREN;
                break;
            // Indices 3 to 11 all map to POSITION_ADVICE, which covers the divider and the six
            // web-link rows at 4 to 9; the divider itself never reaches here because it is not
            // clickable.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                pos = SydetoMenuListPosition.POSITION_ADVICE;
                break;
            default:
                // Negative indices and indices above 11 end here.
                pos = SydetoMenuListPosition.POSITION_SEARCH;
        }
        return pos;
    }

    /**
     * Only one observer is held; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setSydetoMenuListFragmentObserver(SydetoMenuListFragmentObserver observer) {
        mObserver = observer;
    }

    /**
     * Builds every row once as a finished view. Index order: 0 search, 1 favorites, 2 inserieren,
     * 3 divider, then the web links from 4 on.
     */
    private void populateListView() {
        //Create List<View>
        List<View> itemList = new ArrayList<View>();
        // The activity is the context for every row view and for the adapter.
        Context c = this.getActivity();

        SydetoMainListItem item;

        //Add Estatesearch
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.FRAGMENT);
        item.setText(getString(R.string.sydeto__mainactivity_estate_search));
        item.setImageLeft(R.drawable.sydeto__estate_search);
        itemList.add(item);

        //Add favorites
        item = vFavoriteItem = new SydetoMainListItem(c, SydetoMainListItem.TargetType.FRAGMENT);
        item.setText(getString(R.string.sydeto__mainactivity_favorites));
        item.setImageLeft(R.drawable.sydeto__favorites);
        item.setCount(SydetoFavoritesDataList.instance().getLoadedCount());
        itemList.add(item);

        //Add Inserieren
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.FRAGMENT);
        item.setText(getString(R.string.sydeto__mainactivity_inserieren));
        item.setImageLeft(R.drawable.sydeto__inserat_biete_active);
        itemList.add(item);

        // Add Advice section divider
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.NOT_CLICKABLE);
        item.setText(getString(R.string.sydeto__mainactivity_list_divider));
        item.setBackground(R.drawable.sydeto__mainlist_divider_background);
        item.setToDivider(true);
        itemList.add(item);

        //Add build_decorate
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_build_decorate));
        item.setText(getString(R.string.sydeto__mainactivity_build_decorate));
        item.setImageLeft(R.drawable.sydeto__build_decorate);
        itemList.add(item);

        //Add Garden
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_garden));
        item.setText(getString(R.string.sydeto__mainactivity_garden));
        item.setImageLeft(R.drawable.sydeto__garden);
        itemList.add(item);

        //Add Funding
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_funding));
        item.setText(getString(R.string.sydeto__mainactivity_funding));
        item.setImageLeft(R.drawable.sydeto__funding);
        itemList.add(item);

        //Add Move
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_move));
        item.setText(getString(R.string.sydeto__mainactivity_move));
        item.setImageLeft(R.drawable.sydeto__move);
        itemList.add(item);

        //Add Live_setup
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_live_setup));
        item.setText(getString(R.string.sydeto__mainactivity_live_setup));
        item.setImageLeft(R.drawable.sydeto__live_setup);
        itemList.add(item);

        //Add Corp_search
        item = new SydetoMainListItem(c, SydetoMainListItem.TargetType.WEBLINK, getString(R.string.sydeto__url_corp_search));
        item.setText(getString(R.string.sydeto__mainactivity_corp_search));
        item.setImageLeft(R.drawable.sydeto__corp_search);
        itemList.add(item);

        // The layout and text-view ids satisfy ArrayAdapter's constructor, but the adapter's
        // getView returns the prebuilt rows from itemList directly.
        SydetoMainListAdapter adapter = new SydetoMainListAdapter(c, R.layout.sydeto__mainlistitem, R.id.sydeto_mainlistitem_text, itemList);

        vListView.setAdapter(adapter);
    }
}
