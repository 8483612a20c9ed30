/*
 * Lists estates chosen by ID: a string array extra is parsed into longs, and each row looks up its
 * model by ID in the shared SydetoEstateDataList instance. Row positions index the ID array, so
 * position 1 shows the estate whose ID is at index 1. Tapping a row opens
 * SydetoEstateDetailsActivity with that position and the ID array. Each onStart queues one
 * SendOEWAPixelTask to run once the main thread is idle.
 */
package at.sydeto.android.estatesearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.sydeto.android.R;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.task.SendOEWAPixelTask;
import at.sydeto.android.view.AbstractEstateListAdapter;

/**
 * Lists the estates whose IDs were passed in, looked up in the shared SydetoEstateDataList
 * instance.
 */
public class SydetoEstateMapList extends FragmentActivity {

    /**
     * The ID array arrives here as strings and is passed on to the details activity as the parsed
     * long[].
     */
    public enum IntentKey {
        OBJECT_IDS;

    }

    /**
     * Adapter whose rows follow the ID array and not the order of the data list; each row's model
     * is fetched by ID.
     */
    private class SydetoEstateMapListAdapter extends AbstractEstateListAdapter {
        private long[] mObIds;

        public SydetoEstateMapListAdapter(Context context, SydetoEstateDataList dataCollection, long[] objectIds) {
            super(context, dataCollection);
            mObIds = objectIds;
        }

        @Override
        public int getCount() {
            return mObIds.length;
        }

        @Override
        public EstateDataModel getItem(int position) {
            // Position indexes mObIds, and that ID is resolved in the shared data list.
            return ((SydetoEstateDataList) mDataCollection).getItemById(mObIds[position]);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return getItemView(position, ((SydetoEstateDataList) mDataCollection).getItemById(mObIds[position]), view, parent);
        }

        @Override
        public boolean isEmpty() {
            // Empty exactly when the ID array has no entries.
            return (mObIds.length == 0);
        }
    }

    private ListView mListView;

    private SydetoEstateMapListAdapter mAdapter;

    private long[] mObjectIds;

    /**
     * Shared instance, so rows show whatever the data list holds for these IDs when the views are
     * built.
     */
    private SydetoEstateDataList mData = SydetoEstateDataList.instance();

    /**
     * Creates a new instance of this class.
     */
    public SydetoEstateMapList() {
        super();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sydeto__estatemaplist);
        findViews();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once the main queue has no pending messages; returning false removes the handler,
        // so each onStart sends one pixel task.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                new SendOEWAPixelTask(SydetoEstateMapList.this, SendOEWAPixelTask.PageType.OTHER).execute();
                return false;
            }
        });
    }

    /**
     * Find all relevant views.
     */
    private void findViews() {
        mListView = (ListView) findViewById(R.id.sydeto__estatemaplist_listview);
    }

    /**
     * Initialize all relevant views.
     */
    private void initViews() {
        // Without the extra, mAdapter stays null and the list view gets a null adapter.
        if (getIntent().hasExtra(IntentKey.OBJECT_IDS.name())) {
            String[] ids = getIntent().getStringArrayExtra(IntentKey.OBJECT_IDS.name());

            mObjectIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Long.valueOf throws NumberFormatException for an ID string that is not numeric.
                mObjectIds[i] = Long.valueOf(ids[i]);
            }

            mAdapter = new SydetoEstateMapListAdapter(this, mData, mObjectIds);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetails(position);
            }
        });
    }

    protected void showDetails(int position) {
        Intent intent = new Intent(this, SydetoEstateDetailsActivity.class);
        intent.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__MODEL_POSITION, position);
        // Sends the whole long[] along with the tapped position, which indexes it.
        intent.putExtra(IntentKey.OBJECT_IDS.name(), mObjectIds);
        intent.putExtra(SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE, SydetoEstateDetailsActivity.ESTATE_DATA__DATA_SOURCE__SEARCH);
        startActivity(intent);
    }
}
