/*
 * Shows the shared estate search results as a scrolling list backed by the SydetoEstateDataList
 * singleton, with an advertisement row at position COMMERCIAL_POS. onActivityCreated wires up the
 * list view, adapter, scroll listener and click listener, then registers an observer on the data
 * list so each change or invalidation refreshes the adapter; onDestroyView unregisters it. The
 * scroll listener asks the adapter for more estates as the user nears the end of the list. Clicks
 * on estate rows are turned back into data positions and handed to the registered observer.
 */
package at.sydeto.android.estatesearch.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.SydetoEstateListAdapter;
import at.sydeto.android.estatesearch.view.SydetoEstateListItem;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.view.AbstractEstateListAdapter;

import pepper.android.app.ListFragment;

public class SydetoSearchResultListFragment extends ListFragment {

    /**
     * List row where the adapter shows the advertisement; clicked rows beyond it are shifted down
     * by one so they index the data list.
     */
    public static final int COMMERCIAL_POS = 3;

    private SydetoEstateDataList mData;
    private ListView vListView;
    private SydetoEstateListAdapter mListAdapter;
    private SydetoSearchResultListFragmentObserver mListFragmentObserver;

    /**
     * Passes data list notifications on to the list view; onInvalidated is handled the same way as
     * onChanged.
     */
    private SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mDataListObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {
        @Override
        public void onInvalidated() {
            onChanged();
        }

        @Override
        public void onChanged() {
            mListAdapter.notifyDataSetChanged();
            // The scroll and redraw run later from the view's UI thread queue, not inside the
            // notification itself; the list jumps to row 0 only while mScrollListToTop is set.
            vListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mScrollListToTop) {
                        vListView.setSelection(0);
                    }
                    vListView.invalidateViews();
                }
            });
        }

        @Override
        public void onConnectionProblem() {

        }
    };
    /**
     * Handles paging: works out how many estate rows the adapter holds and loads more when the
     * user is close to the end.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // onScroll can run before onActivityCreated has assigned the adapter.
            if (mListAdapter == null) {
                return;
            }

            // The last row counts as the 'click to load' placeholder when its view type is
            // PLACEHOLDER; neither it nor the advertisement rows are estates, so 23 rows with one
            // ad and a placeholder give 21 estates.
            boolean clickToLoadVisible
                    = mListAdapter.getItemViewType(totalItemCount - 1) == AbstractEstateListAdapter.ViewType.PLACEHOLDER.ordinal();
            int estateCountVisible
                    = totalItemCount - mListAdapter.advertisingListItemCount() - (clickToLoadVisible ? 1 : 0);

            // With 10 rows visible and 60 in total, loading starts once the first visible index
            // passes 60 - 25 = 35, but only if fewer estates are shown than exist and no load is
            // already running.
            if (firstVisibleItem > (totalItemCount - (visibleItemCount * 2.5))
                    && estateCountVisible < mData.getTotalCount()
                    && !mData.isLoading()) {
                // estates available, but not visible, and not currently being loaded
                // so load some more...
                mListAdapter.loadMoreDateUpdatingClickToLoadMoreView();
            }
        }
    };
    /**
     * Read by the posted refresh after each data change; every item click sets it back to false.
     */
    private boolean mScrollListToTop = false;

    public SydetoSearchResultListFragment() {
        // Required empty public constructor
    }

    public static SydetoSearchResultListFragment newInstance() {
        SydetoSearchResultListFragment fragment = new SydetoSearchResultListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().setBackgroundColor(Color.WHITE);

        // The data list is a shared singleton, so the estates loaded by one screen are the ones
        // this list shows.
        mData = SydetoEstateDataList.instance();

        vListView = getListView();

        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mScrollListToTop = false;

                // Estate rows are SydetoEstateListItem views; any other row, such as the 'click to
                // load' placeholder, gets the click passed straight to its view.
                if (view instanceof SydetoEstateListItem) {
                    // With the ad at row 3, row 5 becomes data index 4, while rows 0 to 3 keep
                    // their index.
                    if (position > COMMERCIAL_POS) {
                        position--; // subtract for the commercial searchResultAds
                    }
                    if (mListFragmentObserver != null) {
                        mListFragmentObserver.showDetails(position);
                    }

                } else {
                    // click the 'click to load..'
                    view.performClick();
                }
            }
        });
        vListView.setBackgroundColor(Color.WHITE);

        // The adapter is built only when absent, so it survives when the view is rebuilt.
        if (null == mListAdapter) {
            mListAdapter = new SydetoEstateListAdapter(getActivity().getApplicationContext(), mData);
            mListAdapter.setDisplayMode(AbstractEstateListAdapter.DisplayMode.DETAILS);
            mListAdapter.displayAdvertisement(COMMERCIAL_POS,
                    R.layout.sydeto__resultactivity__advertisement);
        }
        setListAdapter(mListAdapter);
        vListView.setOnScrollListener(mOnScrollListener);

        // Registered here and unregistered in onDestroyView, which ties the observer to the
        // lifetime of the view.
        mData.registerDataSetObserver(mDataListObserver);

        // Data may already be loaded before this view exists, for example after the view is
        // rebuilt; refreshing now shows it without waiting for a change notification.
        if (!mData.isLoading() && mData.getLoadedCount() > 0) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mData.unregisterDataSetObserver(mDataListObserver);
    }

    /**
     * If the observer is null, clicks on estate rows do nothing.
     */
    public void setSydetoSearchResultListFragmentObserver(
            SydetoSearchResultListFragmentObserver listFragmentObserver) {
        mListFragmentObserver = listFragmentObserver;
    }

    /**
     * Receives the data list index of a clicked estate.
     */
    public interface SydetoSearchResultListFragmentObserver {
        public void showDetails(int position);
    }

}
