/*
 * Holds one process-wide estate search result list: the current query, sort and filter settings,
 * the loaded estates and their merged map localisations. init must run once with a context before
 * any update method, which otherwise throws. The update methods save changed settings to two
 * preference stores and start a reload; refreshMissingData reads those settings back, builds a
 * SucheParam, may first wait for one location fix, and starts a SucheAsyncTask. Each task's
 * onPostExecute merges its response into the lists and records an action, and a main-looper
 * handler polls once a second until every started task has finished before running that action as
 * one notification.
 */
package at.sydeto.android.estatesearch.model;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import at.sydeto.android.InitializionException;
import at.sydeto.android.R;
import at.sydeto.android.SydetoLocationManager;
import at.sydeto.android.gcm.SydetoGCMRegistrationService;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.Query;
import at.sydeto.android.model.Query.LocationFilter;
import at.sydeto.android.model.Query.MockLocationFilter;
import at.sydeto.android.model.ResponseWrapper;
import at.sydeto.android.model.SydetoLocalisationModel;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.model.task.SucheAsyncTask;
import at.sydeto.android.model.task.SucheAsyncTask.SortCriteria;
import at.sydeto.android.model.task.SucheAsyncTask.SortDirection;
import at.sydeto.android.model.task.SucheAsyncTask.SucheParam;
import at.sydeto.android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalroto.oewa.OEWAWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pepper.android.content.SharedPreferences;
import pepper.android.location.EmptyLocationListener;

public class SydetoEstateDataList extends SydetoRemoteDataCollection {

	/**
	 * The holder class is only initialised on the first instance() call, and class initialisation
	 * guarantees a single instance.
	 */
	private static class InstanceHolder {
		public static final SydetoEstateDataList instance = new SydetoEstateDataList();
	}

	public static SydetoEstateDataList instance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Chosen by the last applied response and run by the consolidator once no started task is
	 * unfinished; each constant calls one notification method on the list.
	 */
	private enum StartedTaskCountConsolidatorAction {
		CHANGED {
			@Override
			public void startAction(SydetoEstateDataList dataList) {
				dataList.notifyChanged();
			}
		},
		CONNECTION_PROBLEM {
			@Override
			public void startAction(SydetoEstateDataList dataList) {
				dataList.notifyConnectionProblem();
			}
		},
		INVALIDATE {
			@Override
			public void startAction(SydetoEstateDataList dataList) {
				dataList.notifyInvalidated();
			}
		};

		public abstract void startAction (SydetoEstateDataList dataList);
	}

	// PREFERNCE KEYS
	private static final String PREFERENCE__SORT_CRITERIA = "sort_criteria";
	private static final String PREFERENCE__SORT_ORDER = "sort_order";
	private static final String PREFERENCE__BUY_NOT_RENT = "buy_not_rent";
	private static final String PREFERENCE__IS_NEAR_SEARCH = "is_near_search";
	private static final String PREFERENCE__NOTIFICATION = "notification";
	private static final String PREFERENCE__NOTIFICATION_VALUE = "notification_value";
	private static final String PREFERENCE__OBJECT_TYPE = "object_type";
	/**
	 * Written whenever a search is started and read back as the lower bound of the date filter.
	 */
	public static final String PREFERENCE__LAST_REFRESH_TIME = "last_refresh_time";
	
	/**
	 * Volatile because the update methods read it without the lock that init holds.
	 */
	private volatile boolean isInitialized = false;
	private Context mContext = null;
	/**
	 * Holds sort, buy or rent, near search, notification, object type and last refresh time; the
	 * Query itself lives in mPersistedQuery.
	 */
	private SharedPreferences mPreferences = null;
	private SharedPreferences mPersistedQuery = null;

	/**
	 * Total hit count reported by the last response, kept apart from how many rows are loaded;
	 * reset to 0 whenever the rows are purged.
	 */
	private int mTotalCount = 0;

	/**
	 * These fields only serve change detection in the update methods; the values sent to the
	 * server are re-read from the preferences.
	 */
	private Query mCurrentQuery;
	private boolean mCurrentBuyNotRent;
	private boolean mCurrentNotification;
	private int mCurrentNotificationValue;
	private EstateDataModel.ObjectType mCurrentObjectType;
	private SortCriteria mCurrentSortCriteria;
	private SortDirection mCurrentSortDirection;
	private boolean mIsNearSearch;

	private StartedTaskCountConsolidator mStartedTaskConsolidator;

	/**
	 * Tasks started and not yet pruned by the consolidator; while non-empty, isLoading is true.
	 */
	private List<AsyncTask<?, ?, ?>> mRunningTasks;

	private final ArrayList<EstateDataModel> mDataItems;
	private final ArrayList<SydetoLocalisationModel> mLocalisationItems;

	/**
	 * Not cleared by purgeDataCache, so getItemById still finds estates loaded by earlier
	 * searches.
	 */
	private final Map<Long, EstateDataModel> mEstateIdToEstateMap;
	
	/**
	 * False until the first update, so the first call always applies even if the values equal the
	 * field defaults.
	 */
	private boolean mCurrentQueryStringUpdatedOnce;
	
	private boolean mCurrentSortParameterUpdatedOnce;

	/**
	 * True while refreshMissingData awaits a single location update; counts as loading.
	 */
	private boolean mWaitingForLocationFix;

	private SydetoEstateDataList() {
		mDataItems = new ArrayList<EstateDataModel>();
		mLocalisationItems = new ArrayList<SydetoLocalisationModel>();
		mEstateIdToEstateMap = new HashMap<Long, EstateDataModel>();
		mStartedTaskConsolidator = new StartedTaskCountConsolidator(this);
		mRunningTasks = new ArrayList<AsyncTask<?, ?, ?>>();
		mCurrentQueryStringUpdatedOnce = false;
		mCurrentSortParameterUpdatedOnce = false;
		mWaitingForLocationFix = false;
	}

	/**
	 * A second call throws; the final purge leaves an empty list and sends an invalidation.
	 */
	public synchronized void init(Context applicationContext) {
		if (isInitialized)
			throw new InitializionException("Singleton already initialized");
		mContext = applicationContext.getApplicationContext();
		mPreferences = SharedPreferences.getContextPreferences(mContext,
				getClass().toString(), Context.MODE_PRIVATE);
		mPersistedQuery = SharedPreferences.getContextPreferences(mContext,
				getClass().toString() + "_query", Context.MODE_PRIVATE);
		isInitialized = true;
		purgeDataCache();
	}

	public void updateQueryString(Query pQuery, boolean pBuyNotRent,
			boolean pNotificationOption, int pNotificationRange,
			EstateDataModel.ObjectType pObjectType, boolean isNearSearch) {
		if (isInitialized) {
			// The query and object type comparisons are null-safe in both directions, so two nulls
			// or two equal objects count as unchanged.
			if (!mCurrentQueryStringUpdatedOnce
					|| !(mCurrentQuery == pQuery
							|| (pQuery != null && pQuery.equals(mCurrentQuery)) || (mCurrentQuery != null && mCurrentQuery.equals(pQuery)))
					|| pBuyNotRent != mCurrentBuyNotRent
					|| pNotificationOption != mCurrentNotification
					|| pNotificationRange != mCurrentNotificationValue
					|| isNearSearch != mIsNearSearch
					|| !(pObjectType == mCurrentObjectType ||
						(pObjectType != null && pObjectType.equals(mCurrentObjectType)) ||
						(mCurrentObjectType != null && mCurrentObjectType.equals(pObjectType)))
						) {
							mCurrentQueryStringUpdatedOnce = true;
							this.mCurrentQuery = pQuery;
							this.mCurrentBuyNotRent = pBuyNotRent;
							this.mCurrentNotification = pNotificationOption;
							this.mCurrentNotificationValue = pNotificationRange;
							this.mCurrentObjectType = pObjectType;
							this.mIsNearSearch = isNearSearch;
					
							// Written before refresh() runs, because refreshMissingData reads
							// these values from the preferences and not from the fields.
							this.mPreferences
									.edit()
									.putBoolean(PREFERENCE__BUY_NOT_RENT,
											pBuyNotRent)
									.putBoolean(PREFERENCE__NOTIFICATION,
											pNotificationOption)
									.putInt(PREFERENCE__NOTIFICATION_VALUE,
											pNotificationRange)
									.putBoolean(PREFERENCE__IS_NEAR_SEARCH,
											this.mIsNearSearch)
									.putString(PREFERENCE__OBJECT_TYPE, pObjectType != null ? pObjectType.name() : null)
									.commit();
					
							// Clearing the persisted query makes refreshMissingData find none, so
							// it purges instead of loading.
							if (pQuery ==  null)
								mPersistedQuery.edit().clear().commit();
							else {
								Log.d(this, "updated query string: " + pQuery.buildQueryString(mContext));
								pQuery.persistToPreferences(mPersistedQuery);
							}
					
							refresh();
			
			} else {
				Log.d(this, "updating query string, but it has not changed. NOOP.");
			}
		} else {
			throw new InitializionException("Singleton not initialized");
		}
	}
	
	/**
	 * Requests rows 0 to 49, 50 in all; the purge right after only empties the old rows, as the
	 * new ones are appended when the task's onPostExecute runs.
	 */
	public void refresh() {
		ensureDataLoaded(0, 49);
		this.mTotalCount = 0;
		purgeDataCache();
	}

	public void updateSortingParameters(SortCriteria pCriteria, SortDirection pOrder) {
		if (isInitialized) {
			if (!mCurrentSortParameterUpdatedOnce
					|| !(mCurrentSortCriteria == pCriteria && mCurrentSortDirection == pOrder)) {
				mCurrentSortParameterUpdatedOnce = true;
				this.mCurrentSortCriteria = pCriteria;
				this.mCurrentSortDirection = pOrder;

				// Both arguments must be non-null, since their enum names are stored.
				this.mPreferences.edit()
						.putString(PREFERENCE__SORT_CRITERIA, pCriteria.name())
						.putString(PREFERENCE__SORT_ORDER, pOrder.name())
						.commit();

				ensureDataLoaded();
				this.mTotalCount = 0;
				purgeDataCache();
			} else {
				Log.d(this, "updating sort parameter, but it has not changed. NOOP.");
			}
		} else {
			throw new InitializionException("Singleton not initialized");
		}
	}
	
	/**
	 * Looks up the given estates directly, ignoring the persisted query and sort; ids {"12","34"}
	 * give "id:12 OR id:34" with num_rows 2, and an empty array gives an empty query string with 0
	 * rows.
	 */
	public void updateEstateIdList(String[] ids) {
		if (isInitialized) {
			final SucheParam params = new SucheParam();
			StringBuilder q_builder = new StringBuilder();
			int c = 0;
			for (String id : ids) {
				if (c == 0) {
					q_builder.append("id:");
				}
				else {
					q_builder.append(" OR id:");
				}
				q_builder.append(id);
				c++;
			}
			params.query_string = q_builder.toString();
			params.is_near_search = null;
			params.num_rows = ids.length;
			mTotalCount = 0;
			purgeDataCache();
			
			Log.v(this, "query_string == " + params.query_string);
			// cancel(false) lets a task's background work finish, but AsyncTask then skips its
			// onPostExecute, so cancelled searches never add rows.
			for (AsyncTask<?, ?, ?> task : mRunningTasks)
				task.cancel(false);
	        mRunningTasks.add(
		            new SucheAsyncTask(mContext, params) {
		                @Override
		                protected void onPostExecute(ResponseWrapper result) {
		                	// Clears again on arrival so the list holds only the rows of this
		                	// lookup.
		                	mTotalCount = 0;
		                	purgeDataCache();
		                    updateDataItemsFromResponse(result, params.offset);
		                    Log.v(this, "SucheAsyncTask has finished execution");
		                }
		            }

		            .execute()
		    );
	        
	        mStartedTaskConsolidator.kickoff();
		} else {
			throw new InitializionException("Singleton not initialized");
		}
	}
	
	/**
	 * Empties estates and localisations, but neither the id map nor mTotalCount.
	 */
	@Override
	public void purgeDataCache() {
		this.mDataItems.clear();
		this.mLocalisationItems.clear();
		notifyInvalidated();
	}

	@Override
	public void ensureDataLoaded(int fromPosition, int toPosition) {
		
		// A range of exactly (0, 0) loads nothing; any other range starting at 0 is tracked as a
		// new search page view before loading.
		if (fromPosition == 0 && fromPosition == toPosition) {
			Log.d(this, "fromPosition == 0 && fromPos == toPos; NOOP");
		}
		else {
			if (fromPosition == 0) {
	            GoogleAnalyticsTracker.getInstance().trackPageView("/search");
	            OEWAWrapper.instance().trackPage(mContext.getString(R.string.oewa__main_categories));
			}
			
			refreshMissingData(fromPosition, toPosition);
		}
	}

	@Override
	public int getLoadedCount() {
		return mDataItems.size();
	}

	@Override
	public int getTotalCount() {
		return mTotalCount;
	}
	
	public EstateDataModel.ObjectType getCurrentObjectType() {
		EstateDataModel.ObjectType currentOT;
		try {
			currentOT = EstateDataModel.ObjectType.valueOf(mPreferences.getString(PREFERENCE__OBJECT_TYPE, null));
		}
		catch (Exception e) {
			// default
			currentOT = EstateDataModel.ObjectType.APPARTMENT;
		}
		return currentOT;
	}

	public boolean isSearchInMapRegion() {
		return (
				mCurrentQuery != null &&
				!mIsNearSearch &&
				mCurrentQuery.getLocationFilter() != null
				);
	}
	
	@Override
	public boolean isLoading() {
		return (mRunningTasks.size() > 0) || mWaitingForLocationFix;
	}

	/**
	 * Returns null outside the loaded rows and also beyond the server's total count.
	 */
	@Override
	public EstateDataModel getItemByPosition(int position) {
		return (position >= 0
				&& position < getTotalCount()
				&& position < getLoadedCount()) ? mDataItems.get(position)
				: null;
	}
	
	public EstateDataModel getItemById(long id) {
		return mEstateIdToEstateMap.get(id);
	}
	
	/**
	 * Matches by equals; -1 when the item is not loaded.
	 */
	public int getPositionOfItem(EstateDataModel item) {
		return mDataItems.indexOf(item);
	}

	private void refreshMissingData(int fromPosition, int toPosition) {
		if (fromPosition > toPosition) {
			throw new IllegalArgumentException("fromPosition(" + fromPosition
					+ ") > toPosition(" + toPosition
					+ ") !");
		}
		// Loading continues at the end of the loaded rows: with 30 loaded, a request for 40 to 59
		// becomes offset 30 with 30 rows.
		if (fromPosition > mDataItems.size()) {
			fromPosition = mDataItems.size();
		}
		// fromPosition == mDataItems.size() is possible -> all members valid

		// A new load replaces the searches still running, so their rows and count never reach
		// the list it loads.
		for (AsyncTask<?, ?, ?> task : mRunningTasks)
			task.cancel(false);

		final Query query = Query.loadFromPreferences(mPersistedQuery);
		final String criteriaString = mPreferences.getString(PREFERENCE__SORT_CRITERIA, null);
		final String orderString = mPreferences.getString(PREFERENCE__SORT_ORDER, null);
		

		// Without a persisted query or either sort value nothing is requested, and the list is
		// emptied with a total of 0.
		if (query == null || criteriaString == null || orderString == null) {
			Log.d(this, "not loading result list for empty query/sort");
			Log.v(this, "query == " + query);
			if (query !=  null)	
				Log.v(this, "query string == " + query.buildQueryString(mContext));
			Log.v(this, "criteriaString == " + criteriaString);
			Log.v(this, "orderString == " + orderString);
			this.mTotalCount = 0;
			purgeDataCache();
		} else {

			final SucheParam param = prepareSucheParam(query, fromPosition, toPosition);
			// Stored after prepareSucheParam, which has already read the previous refresh time for
			// the date filter.
			mPreferences.edit().putLong(PREFERENCE__LAST_REFRESH_TIME, System.currentTimeMillis()).apply();
			
			LocationFilter location_filter = query.getLocationFilter();
			Log.v(this, "location_filter == " + location_filter);
			if (location_filter == null) {
				Log.d(this, "match without location");
				runSucheAsyncTask(param, query);
			}
			else if (location_filter instanceof MockLocationFilter) {
				Log.d(this, "match only estates around location from SydetoLocationManager");
				mWaitingForLocationFix = true;
				SydetoLocationManager.instance().requestSingleUpdate(new EmptyLocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						query.setLocationFilter(new LocationFilter(location.getLatitude(), location.getLongitude()));
						query.persistToPreferences(mPersistedQuery);
						mWaitingForLocationFix = false;
						runSucheAsyncTask(param, query);					
					}				

					@Override
					public void onProviderDisabled(String provider) {
						query.unsetAllLocationFilter();
						mWaitingForLocationFix = false;
						runSucheAsyncTask(param, query);
					}
				});
			}
			else {
				Log.d(this, "match only estates around already specified location");
				runSucheAsyncTask(param, query);
			}
		}
	}

	/**
	 * Every value comes from the preferences, so it matches what the update methods last stored,
	 * not what the fields hold.
	 */
	private SucheParam prepareSucheParam(final Query query, int pFromPosition,
			int pToPosition ) {
		final SucheParam param = new SucheParam();
		
		if (query.getDateFilter() != null) {
			Log.v(this, "match only new estates");
			// The bound is the earlier of the last refresh time and 24 hours ago: a refresh 3
			// hours ago yields 24 hours ago, one 2 days ago is kept, and no refresh yet gives 0.
			long last_refresh_time = mPreferences.getLong(PREFERENCE__LAST_REFRESH_TIME, 0);
			long last_day = System.currentTimeMillis() - 1000 * 60 * 60 * 24;

			// always cover at least the last day
			if (last_day < last_refresh_time)
				last_refresh_time = last_day; 
			
			query.setDateFilter(last_refresh_time);
		}
		
		// The range is inclusive, so 0 to 49 asks for 50 rows.
		param.num_rows = pToPosition - pFromPosition + 1;
		param.offset = pFromPosition;
		final String criteriaString = mPreferences.getString(PREFERENCE__SORT_CRITERIA, null);
		if (criteriaString != null)
			param.sort_criteria = SortCriteria.valueOf(criteriaString);
		final String orderString = mPreferences.getString(PREFERENCE__SORT_ORDER, null);
		if (orderString != null)
			param.sort_direction = SortDirection.valueOf(orderString);
		try {
			param.object_type = EstateDataModel.ObjectType.valueOf(mPreferences.getString(PREFERENCE__OBJECT_TYPE, null));
		}
		catch (Exception e) {
			// default
			param.object_type = EstateDataModel.ObjectType.APPARTMENT;
		}
		param.buy_not_rent = mPreferences
				.getBoolean(PREFERENCE__BUY_NOT_RENT, false);
		
		
		param.is_near_search = mPreferences.getBoolean(PREFERENCE__IS_NEAR_SEARCH, false);
		final boolean with_notification = mPreferences.getBoolean(PREFERENCE__NOTIFICATION, false);
		// notification_id is set only if a registration token exists; the value defaults to 1.
		if (with_notification) {
			final String notificationId = SydetoGCMRegistrationService.getRegistrationToken(mContext);
			if (notificationId != null)
				param.notification_id = notificationId;
			param.notification_value = mPreferences.getInt(PREFERENCE__NOTIFICATION_VALUE, 1);
		}
		return param;
	}

	private void runSucheAsyncTask(final SucheParam param, final Query query) {
		// Built here rather than in prepareSucheParam, so a location filter set in the location
		// callback is included.
		param.query_string = query.buildQueryString(mContext);
		Log.v(this, "query_string == " + param.query_string);
        mRunningTasks.add(
	            new SucheAsyncTask(
	                    mContext,
	                    param
	                    ) {
	                @Override
	                protected void onPostExecute(ResponseWrapper result) {
	                    updateDataItemsFromResponse(result, param.offset);
	                    Log.v(this, "SucheAsyncTask has finished execution");
	                }
	            }

	            .execute()
	    );
        
        mStartedTaskConsolidator.kickoff();
	}

	/**
	 * The total comes from the response data; a connection problem drops every loaded row,
	 * otherwise rows are appended. Only the recorded action changes here, and it runs once all
	 * tasks have finished, so the last applied response decides the notification.
	 */
	private void updateDataItemsFromResponse(ResponseWrapper result,
			int pFromPosition) {
		if (result != null && result.getResponseData() != null)
			this.mTotalCount = (int) result.getResponseData().getCount();
		if (result != null) {
			if (result.isConnectionProblem()) {
				this.mDataItems.clear();
				this.mStartedTaskConsolidator
						.setAction(StartedTaskCountConsolidatorAction.CONNECTION_PROBLEM);
			} else if (result.getResults() != null) {
				List<? extends EstateDataModel> list = (List<? extends EstateDataModel>) result
						.getResults();
				List<? extends SydetoLocalisationModel> localisationList = (List<? extends SydetoLocalisationModel>) result
						.getExtraResults();

				for(EstateDataModel estate : list) {
					mEstateIdToEstateMap.put(estate.getObjId(), estate);
				}

				mDataItems.addAll(list);
				
				// A localisation matching existing map items adds its object ids to each of them;
				// one matching none is appended.
				for (SydetoLocalisationModel newLoc : localisationList) {
					boolean foundSameMapItem = false;
					for (SydetoLocalisationModel oldLoc : mLocalisationItems) {
						if (oldLoc.isSameMapItem(newLoc)) {
							oldLoc.addObjectIds(newLoc.getObjectIds());
							foundSameMapItem = true;
						}
					}
					if (!foundSameMapItem)
							mLocalisationItems.add(newLoc);
				}

				mStartedTaskConsolidator
						.setAction(StartedTaskCountConsolidatorAction.CHANGED);
			}
		}
	}

	/**
	 * Resends the persisted query for rows 0 to 1 only to report the current notification token;
	 * the task is not added to mRunningTasks, so it affects neither loading state nor
	 * notifications, and its response is only logged.
	 */
	public void publishNewNotificationId() {
		
		final SucheParam param;
		
		final Query query = Query.loadFromPreferences(mPersistedQuery);
		if (query == null) {
			Log.i(this, "no persisted query");
		}
		else {
			param = prepareSucheParam(query, 0, 1);
			param.query_string = query.buildQueryString(mContext);
			if (param.notification_id != null) {
				new SucheAsyncTask(mContext,param) {
					@Override
					protected void onPostExecute(ResponseWrapper result) {
						if (result != null && result.getResponseHeader() != null)
							Log.i(this,"updating notificationId returned with returncode: " + result.getResponseHeader().getReturncode());	
					}
				}.execute();
			}
		}
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	};
	
	public boolean isSearchBuyNotRent() {
		return mPreferences.getBoolean(PREFERENCE__BUY_NOT_RENT, false);
	}
	
	/**
	 * Returns the internal list itself, which purges and responses clear and refill in place.
	 */
	public List<SydetoLocalisationModel> getLocationItems() {
		return this.mLocalisationItems;
	}
	
	public void notification_from_favorites() {
		notifyChanged();
	}
	
	/**
	 * Runs on the main looper, so it handles messages on the main thread.
	 */
	private class StartedTaskCountConsolidator extends Handler {
		
		private static final long POLL_INTERVAL = 1000; // one second;
		private static final int MESSAGE_WHAT = 1;
		
		private SydetoEstateDataList mDataList;
		private StartedTaskCountConsolidatorAction mAction;

		public StartedTaskCountConsolidator(SydetoEstateDataList dataList) {
			super(Looper.getMainLooper());
			this.mDataList = dataList;
		}

		@Override
		public void handleMessage(Message msg) {

			for (int i = 0; i<mRunningTasks.size(); i++) {
				final AsyncTask<?,?,?> task = mRunningTasks.get(i);
				if (task.getStatus() == AsyncTask.Status.FINISHED ) {
					// Decrementing i keeps the index on the element that moved into the removed
					// slot.
					mRunningTasks.remove(i--);
				}
			}
			
			// Polling continues while any task is unfinished; mAction is not reset after it runs.
			if (mRunningTasks.size() > 0) {
				kickoff();
			} else {
				if(mAction != null){
					mAction.startAction(mDataList);
				}
			}
		}
		
		public void kickoff() {
			// At most one poll is pending, so repeated kickoffs don't stack messages.
			if (!hasMessages(MESSAGE_WHAT)) sendEmptyMessageDelayed(MESSAGE_WHAT, POLL_INTERVAL);
		}
		
		public void setAction(StartedTaskCountConsolidatorAction action) {
			this.mAction = action;
		}

	}

}
