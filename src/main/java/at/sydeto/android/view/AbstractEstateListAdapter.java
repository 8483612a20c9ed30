/*
 * Adapts a page-loaded estate collection to a ListView, mixing one optional advertisement row and
 * a trailing click-to-load-more row in with the loaded estate rows. Row positions are mapped to
 * collection indexes around the ad row. getView dispatches on that mapping to a single shared ad
 * frame, a single shared load-more view, or a recycled estate row filled from its item. Collection
 * change events are forwarded to the adapter's own DataSetObservable, so attached lists refresh
 * when a page arrives. Showing or hiding the ad also notifies them.
 */
package at.sydeto.android.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.advertising.AdvertisementWidget;
import at.sydeto.android.estatesearch.model.SydetoEstateDataList;
import at.sydeto.android.estatesearch.view.SydetoEstateListItem;
import at.sydeto.android.model.EstateDataImpl;
import at.sydeto.android.model.EstateDataModel;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.model.SydetoRemoteDataCollection;
import at.sydeto.android.util.SydetoPicasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class AbstractEstateListAdapter implements ListAdapter {

	public enum ViewType {
		ITEM, PLACEHOLDER, ADVERTISEMENT
	}

	public enum DisplayMode {
		DETAILS,
		
		/**
		 * 没有细节，显示房产的联系人
		 */
		CONTACTS
	}

	/**
	 * Source of estates. Rows are read from it by index, and its loaded and total counts size the
	 * list.
	 */
	protected final SydetoRemoteDataCollection mDataCollection;
	private final Context mContext;
	/**
	 * Observers registered by list views. The collection's events and the ad toggles are
	 * re-broadcast through this.
	 */
	protected final DataSetObservable mObservable = new DataSetObservable();
	/**
	 * Row index at which the ad is inserted. Estate rows after it are shifted down by one.
	 */
	protected int mAdvertisementPosition;
	protected DisplayMode mDisplayMode = DisplayMode.DETAILS;
	private final float mImageWidth;
	private final float mImageHeight;

	protected boolean mDisplayAdvertisement = false;
	
	/**
	 * The ad widget and its frame are created once on first use, and the same frame is returned
	 * for every ad row.
	 */
	protected View mAdvertisementView = null;
	protected AdvertisementWidget mAd = null;
	protected FrameLayout mAdFrame = null;
	protected int mAdvertisementLayout;
	/**
	 * One load-more view, inflated once in the constructor and returned for every load-more row,
	 * so its spinner and text keep state between getView calls.
	 */
	protected View vClickToLoadMoreView = null;
	protected ProgressBar vClickToLoadMoreProgressBar = null;
	protected TextView vClickToLoadMoreTextView = null;
	protected final int mScreenDensity;

	/**
	 * Bridges collection events to this adapter's observers. Connection problems are ignored here,
	 * so the list only reacts to change and invalidation events.
	 */
	protected SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver mDataCollectionObserver = new SydetoRemoteDataCollection.SydetoRemoteDataCollectionObserver() {

		@Override
		public void onConnectionProblem() {
		}

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * Registers with the collection right away. Call unregisterOwnObservers to end that link.
	 */
	public AbstractEstateListAdapter(final Context context, final SydetoRemoteDataCollection dataCollection) {
		mContext = context;
		mDataCollection = dataCollection;
		mScreenDensity = mContext.getResources().getDisplayMetrics().densityDpi;

		mDataCollection.registerDataSetObserver(mDataCollectionObserver);

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A tap on the load-more row starts loading and switches the row to its loading look.
		vClickToLoadMoreView = layoutInflater.inflate(R.layout.sydeto__estate_listviewitem_clicktoloadmore, null, false);
		vClickToLoadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreDateUpdatingClickToLoadMoreView();
			}
		});
		vClickToLoadMoreProgressBar = (ProgressBar) vClickToLoadMoreView.findViewById(R.id.sydeto__estate_listviewitem_clicktoloadmore__spinner);
		vClickToLoadMoreTextView = (TextView) vClickToLoadMoreView.findViewById(R.id.sydeto__estate_listviewitem_clicktoloadmore_text);

		mImageWidth = context.getResources()
				.getDimension(R.dimen.sydeto__listview_item_image_size);
		// Thumbnails are square, so the one dimension serves as the height passed when the image
		// URL is sized.
		mImageHeight = mImageWidth;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Records the ad row index and the layout, then notifies observers so the list recounts its
	 * rows.
	 */
	public void displayAdvertisement(int position, int layoutID) {
		mDisplayAdvertisement = true;
		mAdvertisementPosition = position;
		mAdvertisementLayout = layoutID;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the last ad position but stops counting the ad row, then notifies observers.
	 */
	public void hideAdvertisement() {
		mDisplayAdvertisement = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		final int loaded = getLoadedItemCount();
		final int total = getTotalItemCount();
		// One row per loaded item, plus one for the ad when shown, plus one for load-more when
		// more items exist remotely. Example: 20 loaded of 50 with the ad gives 22 rows.
		return loaded + (mDisplayAdvertisement ? 1 : 0) + ((total > loaded) ? 1 : 0);
	}

	@Override
	public EstateDataModel getItem(final int position) {
		EstateDataModel result = null;
		// The ad row has no estate behind it.
		if (mDisplayAdvertisement && position == mAdvertisementPosition) {
			result = null;
		}
		// hinter der Werbung um eins verschoben
		else if (mDisplayAdvertisement && position > mAdvertisementPosition) {
			// Example: with the ad at row 5, row 6 reads collection index 5.
			result = mDataCollection.getItemByPosition(position - 1);
		}
		else {
			// placeholder oder item?
			if (getLoadedItemCount() >= mAdvertisementPosition || position < getLoadedItemCount())
				result = mDataCollection.getItemByPosition(position);
		}

		return result;
	}

	/**
	 * Row position doubles as the id, which is why hasStableIds reports false.
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Values must stay below getViewTypeCount, which is the three ViewType constants. A null item,
	 * such as the load-more row, counts as a placeholder.
	 */
	@Override
	public int getItemViewType(final int position) {
		if (isAdvertismentPosition(position))
			return ViewType.ADVERTISEMENT.ordinal();
		else {
			EstateDataModel item = getItem(position);
			if (item == null)
				return ViewType.PLACEHOLDER.ordinal();
			else
				return ViewType.ITEM.ordinal();
		}
	}

	/**
	 * The ad check comes first because the ad row may sit where getItem would otherwise look up an
	 * estate.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = null;

		if (isAdvertismentPosition(position)) {
			v = getAdvertisementView(position, convertView, parent);
		} else {
			EstateDataModel item = getItem(position);
			if (item == null) {
				/**
				 * hier wird die 'Klick zum Laden'-Zeile implementiert.
				 */
				v = getClickToLoadMoreView(position, convertView, parent);
			} else {
				v = getItemView(position, item, convertView, parent);
			}
		}
		return v;
	}

	/**
	 * Liefert true wenn an diesem Eintrag in der ListView das Advertisement
	 * eingeblendent werden sollte.
	 */
	protected boolean isAdvertismentPosition(final int pos) {
		// While fewer items are loaded than the ad position, the row right after the last loaded
		// item is the ad, so the ad follows the loaded items and the load-more row follows the ad.
		// For example, 3 loaded with ad position 10 makes row 3 the ad.
		boolean result = mDisplayAdvertisement 
				&& ( pos==mAdvertisementPosition || ( (pos==getLoadedItemCount()) && (getLoadedItemCount() < mAdvertisementPosition)) );
		return result;
	}

	/**
	 * Liefert die Anzahl der in der ListView sichtbaren Zeilen durch das 
	 * Advertisement
	 */
	public int advertisingListItemCount() {
		if (mDisplayAdvertisement)
			return 1;
		return 0;
	}

	/**
	 * Requests the advertisement only when the widget is first created, so later ad rows reuse the
	 * already loaded ad.
	 */
	private View getAdvertisementView(final int position, final View convertView, final ViewGroup parent) {

		// convertView wird nicht verwendet, die Werbung steckt immer im selben Frame

		if (mAdFrame == null) {
			mAdFrame = new FrameLayout(mContext);
		}

		if (mAd == null) {		
			mAd = new AdvertisementWidget(mContext);
			mAd.setPos(AdvertisementWidget.AdvertisementPos.POS_LIST);
			mAd.getAdvertisement();
			mAdFrame.addView(mAd);
		}
		return mAdFrame;

	}

	/**
	 * Shades the row by its own position parity. While a load is running it leaves the spinner and
	 * text set by loadMoreDateUpdatingClickToLoadMoreView. Once loading ends, the next getView
	 * restores the clickable idle state.
	 */
	private View getClickToLoadMoreView(final int position, final View convertView, final ViewGroup parent) {
		if (position % 2 == 0)
			vClickToLoadMoreView.setBackgroundResource(R.drawable.sydeto__listitem_background_even);
		else
			vClickToLoadMoreView.setBackgroundResource(R.drawable.sydeto__listitem_background_odd);

		if (!mDataCollection.isLoading()) {
			vClickToLoadMoreProgressBar.setVisibility(View.INVISIBLE);
			vClickToLoadMoreTextView.setText(mContext
					.getString(R.string.sydeto_estatemaplist_loadmorelistitem_clicktoloadtext));
			vClickToLoadMoreView.setClickable(true);

		}

		return vClickToLoadMoreView;
	}

	/**
	 * Starts the load first and then shows the spinner and loading text.
	 */
	public void loadMoreDateUpdatingClickToLoadMoreView() {
		loadMoreData();
		vClickToLoadMoreProgressBar.setVisibility(View.VISIBLE);
		vClickToLoadMoreTextView.setText(mContext
				.getString(R.string.sydeto_estatemaplist_loadmorelistitem_loadingtext));
		// Blocks further taps so a second load is not started while this one runs.
		// getClickToLoadMoreView re-enables the row.
		vClickToLoadMoreView.setClickable(false);

	}

	public void loadMoreData() {
		mDataCollection.loadMoreData();
	}

	/**
	 * Reuses convertView when it is an estate row, else builds one. Either way, every field below
	 * is overwritten from the item.
	 */
	protected View getItemView(final int position, final EstateDataModel item, final View convertView, final ViewGroup parent) {
		SydetoEstateListItem v = null;
		ImageView thumbnail = null;

		if (convertView instanceof SydetoEstateListItem) {
			v = (SydetoEstateListItem) convertView;
			thumbnail = (ImageView) v
					.findViewById(R.id.sydeto__estate_listitem_image);
			// Cancels any image request still pending for the recycled row, so an earlier estate's
			// image cannot land in it after the new one is set.
			SydetoPicasso.sharedInstance().cancelRequest(thumbnail);
		} else {
			v = new SydetoEstateListItem(mContext, item);
			thumbnail = (ImageView) v.findViewById(R.id.sydeto__estate_listitem_image);
		}

		// German grouping with exactly two decimals. Example: 1234.5 becomes "1.234,50".
		final NumberFormat currencyInstance = DecimalFormat.getInstance(Locale.GERMAN);
		if (currencyInstance instanceof DecimalFormat) {
			((DecimalFormat) currencyInstance).setMaximumFractionDigits(2);
			((DecimalFormat) currencyInstance).setMinimumFractionDigits(2);
		}

		// At most one decimal and no forced zeros. Example: 85.5 becomes "85,5" and 3.0 becomes
		// "3".
		final NumberFormat numberInstance = DecimalFormat.getInstance(Locale.GERMAN);
		if (numberInstance instanceof DecimalFormat) {
			((DecimalFormat) numberInstance).setMaximumFractionDigits(1);
		}

		// The no-image drawable is used when the first picture or its URL is null or blank.
		// Otherwise Picasso loads a height-sized variant, with a loading placeholder and an error
		// fallback.
		if (item.getBilder() == null || item.getBilder().get(0) == null || item.getBilder().get(0).getUrl() == null  || item.getBilder().get(0).getUrl().trim().length() == 0) {
			((ImageView) v.findViewById(R.id.sydeto__estate_listitem_image))
					.setImageResource(R.drawable.sydeto__list_no_image_available);
		} else {
			SydetoPicasso
					.sharedInstance()
					.load(item.getBilder()
							.get(0)
							.getImageUrlForImageWithPrioritySize(mImageHeight,
									WNImage.ImagePriority.HEIGHT))
					.placeholder(R.drawable.sydeto__resultactivity_loading_image)
					.error(R.drawable.sydeto__list_no_image_available).into(thumbnail);
		}

		// True shows the purchase price and false shows the total rent.
		boolean buyNotRent;

		if (mDataCollection instanceof SydetoEstateDataList) {
			// Search results follow the buy-or-rent choice of the search itself.
			buyNotRent = ((SydetoEstateDataList) mDataCollection).isSearchBuyNotRent();
		} else {
			// Wenn es keine Suche ist, dann schauen wir ob das
			// Objekt mieten unterstützt.
			buyNotRent = (item.isMiete() == null || !item.isMiete() || item.getMietegesamt() == null);
		}

		// formatNumber yields an empty string for a missing price.
		if (!buyNotRent)
			v.setPrice(formatNumber(currencyInstance, item.getMietegesamt()));
		else
			v.setPrice(formatNumber(currencyInstance, item.getKaufpreis()));

		v.setTitle(item.getName());
		v.setZipCity(item.getAdresse().getPLZ() + " " + item.getAdresse().getCity());

		// DETAILS shows rooms, size, commission and age. CONTACTS shows the agent's phone instead
		// and blanks the detail fields.
		if (mDisplayMode == DisplayMode.DETAILS) {
			v.setPhoneNumber(null);			

			EstateDataModel.ObjectType objectType = EstateDataImpl.getMostImportantObjectType(item.getObjectType());
			// Without a most important object type, rooms and size are blanked and the rest of the
			// detail block is skipped.
			if (objectType == null) {
				v.setRooms(null);
				v.setSize(null);
			} else {

				if (item.isProvisionsfrei() != null && item.isProvisionsfrei()) {
					v.setCommisionFree(true);
				} else {
					v.setCommisionFree(false);
				}

				// Living types show rooms and floor area, business types only floor area, and land
				// shows plot area. Other types leave rooms and size as they were.
				switch (objectType) {
				case APPARTMENT:
				case TOP_FLOOR:
				case BARE_ATTIC:
				case HOUSE:
				case SHAREDFLAT:
					v.setRooms(formatNumber(numberInstance, item.getAnzahlzimmer()));
					v.setSize(formatNumber(numberInstance, item.getNutzflaeche()));
					break;
				case OFFICE:
				case APPARTMENT_BUILDING:
				case TAVERN:
					v.setSize(formatNumber(numberInstance, item.getNutzflaeche()));
					v.setRooms(null);
					break;
				case ESTATE:
					v.setSize(formatNumber(numberInstance, item.getGrundflaeche()));
					v.setRooms(null);
					break;
				default:
					break;
				}

				
				v.setUpdateAge(item.getUpdateAge(true));

			}
		} else {
			v.setPhoneNumber(item.getAgent().getMaPhone());
			v.setSize(null);
			v.setRooms(null);
			v.setCommisionFree(false);
			v.setUpdateAge(null);
		}

		v.setFlags(item.isNew(), item.hasShownDetails(), item.hasBeenContactedPhone(),
				item.hasBeenContactedMail(), item.isInMerkliste(),
				item.isPresentableOnMap());

		// Alternating shades continue across the ad. Example: with the ad at row 5, row 6 gets the
		// shade row 5 would have without the ad.
		if (!mDisplayAdvertisement) {

			v.setBackground(position % 2 == 0);

		} else {
			// hinter werbung beginnen hintergruende von 1 wieder anzunehmen
			if (position < mAdvertisementPosition)
				v.setBackground(position % 2 == 0);
			else {
				v.setBackground(position % 2 == 1);
			}
		}

		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Lets the list keep a separate recycle pool for each of the three row kinds.
		return ViewType.values().length;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Empty only when nothing exists remotely, not merely when nothing is loaded yet.
		return getTotalItemCount() == 0;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	public void setDisplayMode(final DisplayMode mode) {
		mDisplayMode = mode;
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		mObservable.notifyInvalidated();
	}

	public void registerDataSetObserver(final DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(final DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	private int getLoadedItemCount() {
		return mDataCollection.getLoadedCount();
	}

	private int getTotalItemCount() {
		return mDataCollection.getTotalCount();
	}

	/**
	 * Missing values and a missing format both give an empty string instead of throwing.
	 */
	private String formatNumber(final NumberFormat format, final Object object) {
		return (format != null && object != null) ? format.format(object) : "";
	}

	/**
	 * Removes the registration made in the constructor. Until then the collection keeps notifying
	 * this adapter.
	 */
	public void unregisterOwnObservers() {
		mDataCollection.unregisterDataSetObserver(mDataCollectionObserver);
	}
}
