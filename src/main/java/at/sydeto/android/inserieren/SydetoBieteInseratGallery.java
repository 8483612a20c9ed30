/*
 * Lets the user browse a set of image paths and, in edit mode, add or remove them, then hands the
 * resulting path list back to the caller. Paths come in through the IMAGE_URI_EXTRA string array,
 * and each is turned into a thumbnail for the grid and a full-size view for the pager. Two maps
 * link a path to its thumbnail and a full-size view to its path, so a deletion found through the
 * pager can also reach the grid. Tapping a thumbnail opens the pager at the same position, and
 * back returns to the grid. Back from the grid writes the current list into the result and
 * finishes. onCreate must call getIntentExtras, getViews and initViews in that order, because
 * initViews reads the list and the views the other two fill.
 */
package at.sydeto.android.inserieren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.sydeto.android.R;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;
import at.sydeto.android.view.SydetoViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pepper.android.widget.ErrorDialog;

public class SydetoBieteInseratGallery extends Activity {

	/**
	 * Request code for the image picker started in onAddImageClicked; onActivityResult only acts
	 * on this code.
	 */
	public static final int IMAGE_RESULT = 323;

	public static final String IMAGE_MODE_EXTRA = "image_mode_extra";
	/**
	 * Key used both for the incoming path array and for the path array put into the result, so a
	 * caller can feed a result straight back in.
	 */
	public static final String IMAGE_URI_EXTRA = "image_uri_extra";
	public static final int MODE_EDIT = 1;
	public static final int MODE_VIEW = 0;

	/**
	 * Insertion order here matches the order of thumbnails in the grid adapter and of pages in the
	 * pager, and it is the order returned to the caller.
	 */
	private List<String> mImagePathList = new ArrayList<String>();
	/**
	 * Keyed by path, so a path added twice keeps only its latest thumbnail here.
	 */
	private Map<String, ImageView> mGridUriMap = new HashMap<String, ImageView>();
	private Map<ImageView, String> mFlipperUriMap = new HashMap<ImageView, String>();
	/**
	 * Stays 0, which is MODE_VIEW, when the intent carries no mode extra.
	 */
	private int mMode;
	private GridView vGrid;
	private SydetoViewPager vFullScreenFlipper;
	private ImageButton vAddBtn;
	private ImageButton vDelBtn;
	private LinearLayout vNextPrevLayout;
	private LinearLayout vConfirmLayout;
	private ImageAdapter vGridAdapter;
	private View vEmptyGalleryImage;
	private LinearLayout vFooterLayout;
	/**
	 * Pixel sizes for square thumbnails and full-size decoding; these are the defaults that low,
	 * xhigh and any other density keep.
	 */
	private int mDensityGridWidth = 90;
	private int mDensityFullWidth = 240;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydeto__biete_inserat_gallery_activity);


		// Image quality could be adapted depending on pixels per inch
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mDensityGridWidth = 130;
			mDensityFullWidth = 320;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mDensityGridWidth = 210;
			mDensityFullWidth = 480;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			break;
		}

		// Must run before initViews, which builds its views from the paths read here.
		getIntentExtras(); // Results stored at mImagePathList and mMode
		getViews(); // Initializing, setting up all needed views
		initViews(); // Currently only set the ImageAdapter with the proper URIs
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in initViews.
		vGridAdapter.unregisterDataSetObserver(mObserver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker returns before data is read, so a null result intent is never
		// touched.
		if (resultCode != Activity.RESULT_OK) {
			Log.v(this, "Result not ok");
			return;
		}

		switch (requestCode) {
		case IMAGE_RESULT: {
			// image selected from Gallery
			// getting path to the selected image
			Uri image = data.getData();
			// Null when the media store query returns no cursor, which leads to the error dialog
			// below.
			String imagePath = getPath(image);
			if (imagePath != null) {
				File file = new File(imagePath);
				// put the image path to the list-path store
				mImagePathList.add(imagePath);

				ImageView imageGridView = new ImageView(this);
				// The thumbnail is loaded through SydetoPicasso with a square resize and centre
				// crop, while the full-size view is decoded directly by createBitmap.
				SydetoPicasso.sharedInstance().load(file).resize(mDensityGridWidth,mDensityGridWidth).centerCrop().into(imageGridView);
				ImageView imageFullView = new ImageView(this);
				imageFullView.setImageBitmap(createBitmap(imagePath, mDensityFullWidth));

				mGridUriMap.put(imagePath, imageGridView);
				mFlipperUriMap.put(imageFullView, imagePath);
				vGridAdapter.addImageView(imageGridView);

				// The view becomes a direct child of the pager, and the pager adapter counts
				// children, so the notify on the next line is what makes the new page appear.
				vFullScreenFlipper.addView(imageFullView);
				vFullScreenFlipper.getAdapter().notifyDataSetChanged();

				// Also fires mObserver, which hides the empty-gallery placeholder now that there
				// is at least one thumbnail.
				vGridAdapter.notifyDataSetChanged();
			}else{
				ErrorDialog.newDialog(this, "Ungültiges Bild").show();
			}
			break;
		}

		}
	}

	private void initViews() {
		// Both thumbnails and full-size views are decoded here with createBitmap, whereas images
		// added later use SydetoPicasso for the thumbnail.
		vGridAdapter = new ImageAdapter(this);

		vGridAdapter.registerDataSetObserver(mObserver);

		for(String imagePath: mImagePathList){
			if(imagePath != null){
				ImageView imageGridView = new ImageView(this);
				ImageView imageFullView = new ImageView(this);

				imageGridView.setImageBitmap(createBitmap(imagePath, mDensityGridWidth));
				imageFullView.setImageBitmap(createBitmap(imagePath, mDensityFullWidth));

				mGridUriMap.put(imagePath, imageGridView);
				mFlipperUriMap.put(imageFullView, imagePath);
				vGridAdapter.addImageView(imageGridView);

				vFullScreenFlipper.addView(imageFullView);
			}
		}

		vGrid.setAdapter(vGridAdapter);
		// The pager's pages are the full-size views added to it, in the grid's order.
		vFullScreenFlipper.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return vFullScreenFlipper.getChildCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Returns the existing child instead of creating a page, and destroyItem does
				// nothing, so every page stays attached to the pager.
				return container.getChildAt(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public int getItemPosition(Object object) {
				// Forces the pager to rebuild all pages after notifyDataSetChanged, so a view
				// removed in onRemoveImageClicked drops out.
				return POSITION_NONE;
			}
		});
		// Needed because addImageView does not notify the observer during the initial fill, so
		// mObserver has not run yet.
		if(vGridAdapter.getCount() > 0){
			vEmptyGalleryImage.setVisibility(View.GONE);
		}

		// View mode hides the footer and the add button, so only browsing is possible.
		if (mMode == MODE_VIEW) {
			vFooterLayout.setVisibility(View.GONE);
			vAddBtn.setVisibility(View.GONE);
		}
	}

    /**
     * Decodes in two passes: a bounds-only pass reads the width, then the real decode uses
     * inSampleSize = width / inWidth. For example, 2000 / 480 gives 4, so the image is decoded
     * about 500 px wide. An image narrower than inWidth gives 0, which BitmapFactory treats as 1.
     * On an IOException the result is null.
     */
    private Bitmap createBitmap(String path, int inWidth){
        Bitmap result = null;
        try
        {
            File file = new File(path);
            // Extracting height and width of image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Log.v(this, "Loading "+path);
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in,null, options);
            in.close();
            int sampleSize = options.outWidth / inWidth;

            BitmapFactory.Options settings = new BitmapFactory.Options();
            settings.inSampleSize = sampleSize;
            in = new FileInputStream(file);
            result = BitmapFactory.decodeStream(in, null, settings);
            in.close();
        } catch (IOException e)
        {
        	Log.e(this, e);
        }

        return result;
    }

	/**
	 * Resolves the picked content URI to a file path through the media store DATA column, reading
	 * only the first row.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
		return null;
	}

	private void getViews() {
		vGrid = (GridView) findViewById(R.id.sydeto__biete_inserat_gallery_grid);
		// The tapped position selects the same-position pager page, because thumbnails and pages
		// are appended in the same order; only edit mode shows the delete button.
		vGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				vGrid.setVisibility(View.GONE);
				vFullScreenFlipper.setVisibility(View.VISIBLE);
				vFullScreenFlipper.setCurrentItem(position);
				vConfirmLayout.setVisibility(View.GONE);
				vNextPrevLayout.setVisibility(View.VISIBLE);
				vFooterLayout.setVisibility(View.VISIBLE);

				if (mMode == MODE_EDIT) {
					vAddBtn.setVisibility(View.GONE);
					vDelBtn.setVisibility(View.VISIBLE);
				} else {
					vAddBtn.setVisibility(View.GONE);
					vDelBtn.setVisibility(View.GONE);
				}
			}
		});

		vFullScreenFlipper = (SydetoViewPager) findViewById(R.id.sydeto__biete_inserat_gallery_fullimage);
		vAddBtn = (ImageButton) findViewById(R.id.sydeto__biete_inserat_gallery_add_btn);
		vDelBtn = (ImageButton) findViewById(R.id.sydeto__biete_inserat_gallery_del_btn);
		vConfirmLayout = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_gallery_footer_confirmbtn_layout);
		vNextPrevLayout = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_gallery_footer_nextprevbtn_layout);
		vEmptyGalleryImage = findViewById(R.id.sydeto__biete_inserat_gallery_no_image);
		vFooterLayout = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_gallery_footer_layout);
	}

	/** Gets the images which will be shown in the grid view and the mode */
	private void getIntentExtras() {

		Intent intent = getIntent();

		// Null entries are dropped, so the list never holds null paths.
		if (intent.hasExtra(IMAGE_URI_EXTRA)) {
			String[] images = intent.getStringArrayExtra(IMAGE_URI_EXTRA);
			for (String image : images) {
				if (image != null) {
					mImagePathList.add(image);
				}
			}
		}

		if (intent.hasExtra(IMAGE_MODE_EXTRA)) {
			mMode = intent.getIntExtra(IMAGE_MODE_EXTRA, MODE_EDIT);
		}

	}

	/**
	 * Works on two levels: from the pager it restores the grid and the buttons for the current
	 * mode; from the grid it sets the result and closes the activity. Accept and remove both go
	 * through here.
	 */
	@Override
	public void onBackPressed() {
		if (vFullScreenFlipper.getVisibility() == View.VISIBLE) {
			vFullScreenFlipper.setVisibility(View.GONE);
			vGrid.setVisibility(View.VISIBLE);
			vConfirmLayout.setVisibility(View.VISIBLE);
			vNextPrevLayout.setVisibility(View.GONE);
			if (mMode == MODE_EDIT) {
				vAddBtn.setVisibility(View.VISIBLE);
				vDelBtn.setVisibility(View.GONE);
				vFooterLayout.setVisibility(View.VISIBLE);
			} else {
				vAddBtn.setVisibility(View.GONE);
				vDelBtn.setVisibility(View.GONE);
				vFooterLayout.setVisibility(View.GONE);
			}
		} else {
			setActivityResult();
			super.onBackPressed();
		}
	}

	public void onNextClicked(View view) {
	}

	public void onPrevClicked(View view) {
	}

	public void onFullImageClicked(View view) {
	}

	/**
	 * Cancels without an intent, so the caller receives no path list.
	 */
	public void onAbortClicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * From the grid this sets RESULT_OK with the path list and finishes; from the pager it only
	 * returns to the grid.
	 */
	public void onAcceptClicked(View view) {
		onBackPressed();
	}

	/**
	 * Looks up the path and the thumbnail through the full-size view the pager is currently
	 * showing. List removal drops only the first equal path.
	 */
	public void onRemoveImageClicked(View view) {
		// Indexing children by the current item works because the pager's children are its pages
		// in order.
		View fullImage = vFullScreenFlipper.getChildAt(vFullScreenFlipper.getCurrentItem());
		String imagePath = mFlipperUriMap.get(fullImage);
		ImageView gridImage = mGridUriMap.get(imagePath);
		mGridUriMap.remove(imagePath);
		mFlipperUriMap.remove(fullImage);
		vFullScreenFlipper.removeView(fullImage);
		vFullScreenFlipper.getAdapter().notifyDataSetChanged();
		vGridAdapter.removeImageView(gridImage);
		vGridAdapter.notifyDataSetChanged();
		mImagePathList.remove(imagePath);
		Log.v(this, "Removed image "+imagePath+" now "+mImagePathList.size()+" images in the list.");
		// Leaves the pager and shows the grid again after the deletion.
		onBackPressed();
	}

	public void onAddImageClicked(View view) {
		// Adding is refused only at exactly four paths.
		if(mImagePathList.size() == 4){
			ErrorDialog.newDialog(this, R.string.abstract__biete_inserat_gallery_error_tomuch)
			.show();
		}else{
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*"); // want images
			startActivityForResult(photoPickerIntent, IMAGE_RESULT);
		}
	}

	/**
	 * Copies the list in order into the IMAGE_URI_EXTRA array and marks the result RESULT_OK.
	 */
	private void setActivityResult() {
		String[] images = new String[mImagePathList.size()];
		for (int i = 0; i < mImagePathList.size(); i++) {
			images[i] = mImagePathList.get(i).toString();
		}
		Intent intent = new Intent();
		intent.putExtra(IMAGE_URI_EXTRA, images);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Holds ready-made image views, and getView ignores convertView, so each position always shows
	 * the same view instance. Cell size follows density in the same steps as mDensityGridWidth.
	 */
	private static class ImageAdapter extends BaseAdapter {

		private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
		private int mDensityWidthHeigth = 90;

		public ImageAdapter(Context context) {

			// Image quality could be adapted depending on pixels per inch
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				mDensityWidthHeigth = 130;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mDensityWidthHeigth = 210;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				break;
			}
		}

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageViews.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mImageViews.get(position);
		}

		public void addImageView(ImageView imageView) {

			imageView.setLayoutParams(new AbsListView.LayoutParams(
					mDensityWidthHeigth, mDensityWidthHeigth));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Padding is in raw pixels and does not scale with density.
			imageView.setPadding(8, 8, 8, 8);
			mImageViews.add(imageView);
		}

		public void removeImageView(ImageView imageView){
			boolean removed = mImageViews.remove(imageView);
			Log.v(this, "Removed imgae "+imageView+" : "+removed);
		}

	}

	/**
	 * Shows the empty-gallery placeholder only while the grid adapter has no items, and runs on
	 * each grid notifyDataSetChanged.
	 */
	private DataSetObserver mObserver = new DataSetObserver(){
		@Override
		public void onChanged() {
			if(vGridAdapter.getCount()==0){
				vEmptyGalleryImage.setVisibility(View.VISIBLE);
			}else{
				vEmptyGalleryImage.setVisibility(View.GONE);
			}
		}
	};
}
