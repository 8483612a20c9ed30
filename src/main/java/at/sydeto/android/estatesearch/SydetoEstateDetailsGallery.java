/*
 * Shows a list of image URLs or local file paths as a grid and as a full-screen pager, and
 * switches between the two through the ViewMode state. In EDIT_MODE the user can also add an image
 * from a content picker or remove the image being shown. The string array extra is copied into
 * mImageUrls, and that one list is handed to both the grid adapter and the pager; every edit
 * changes the list and then hands it to both again. onCreate reads the intent before finding
 * views, because findViews already passes the list to the pager. Backing out of the grid returns
 * the current list as RESULT_OK, while abort returns RESULT_CANCELED with no data.
 */
package at.sydeto.android.estatesearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.sydeto.android.R;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.util.Log;
import at.sydeto.android.util.SydetoPicasso;
import at.sydeto.android.view.SydetoViewPager;
import at.sydeto.android.widget.SquareImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pepper.android.widget.ErrorDialog;

/**
 * Ermöglicht das Darstellen von Bildern zu einem Wohnobjekt; über den {@link IntentKeys#GALLERY_MODE}
 * lässt sich die Funktion setzen:
 * <ul>
 * <li>GALLERY_MODE nicht setzen = GalleryMode.VIEW_MODE
 * </ul>
 * <ul>
 * <li>GalleryMode.VIEW_MODE: Bilder in 2 View Ansichten anzeigen (Grid & FullScreenView), d.h.:
 * Anzeigen und Swipen
 * </ul>
 * <ul>
 * <li>GalleryMode.EDIT_MODE: zu {@link GalleryMode#VIEW_MODE} zusätzlich: Bilder aus der Ansicht
 * entfernen <b>und</b> hinzufügen, d.h: nach betätigen der OK-Grafik werden die Bilder
 * uebergeben</li>
 * </ul>
 *
 */
public class SydetoEstateDetailsGallery extends FragmentActivity {

    /**
     * Request code for the image picker started in onAddImageClicked, checked again in
     * onActivityResult.
     */
    public static final int ACTIVITY_RESULT_CODE__IMAGE_RESULT = 323;

    /**
     * Intent keys used by the gallery (image list and gallery mode).
     *
     */
    public enum IntentKeys {
        /**
         * Input extra holding a string array of URLs or paths; the result intent uses the same key
         * for the edited list.
         */
        IMAGE_URL_ARRAY,
        /**
         * Holds a GalleryMode constant name as a string, which getIntentData parses with valueOf.
         */
        GALLERY_MODE;

    }

    /**
     * Ob die einzelnen Bilder mit action-btns (add/delete) versehen sind siehe javadoc von {@link SydetoEstateDetailsGallery}
     *
     */
    public enum GalleryMode {
        VIEW_MODE, EDIT_MODE
    }
	
	/**
	 * which mode we are in - grid or viewpager
	 *
	 */
	public enum ViewMode {
		/**
		 * The constructor starts in GRID_MODE; a grid tap switches to SINGLE_IMAGE_MODE, and back
		 * returns to GRID_MODE.
		 */
		GRID_MODE, SINGLE_IMAGE_MODE
	}
	
	/**
	 * Grid adapter that shows each entry as a square cell loaded through SydetoPicasso; getCount
	 * reads the list directly, so setImageUrls must run before the grid uses the adapter.
	 */
	private static class ImageAdapter extends BaseAdapter {
		private final Context mContext;
		private List<String> mImageUrls;
		
		public ImageAdapter(Context context) {
			mContext = context.getApplicationContext();
		}
		
		public int getCount() {
			return mImageUrls.size();
		}
		
		public Object getItem(int position) {
			return mImageUrls.get(position);
		}
		
		public long getItemId(int position) {
			// The id is the position, so ids shift when an earlier image is removed.
			return position;
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			SquareImageView imageView;
			if (view == null) {
				// if it's not recycled, initialize some attributes
                imageView = new SquareImageView(mContext);
				imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
                imageView = (SquareImageView) view;
				// A recycled cell may still have a load pending for its old position; cancelling
				// it stops that old image from landing in the reused view.
				SydetoPicasso.sharedInstance().cancelRequest(imageView);
			}

            // Column width in pixels, used both to choose a remote size and to resize local files.
            float imageWidth = mContext.getResources().getDimension(R.dimen.sydeto__details_gallery_grid_column_width__dimen);

			String url = mImageUrls.get(position);
			try {
				// throws for local paths, which are loaded in the catch block
				new URL(url);
				url = WNImage.getImageUrlForImageWithPrioritySize(url, imageWidth, WNImage.ImagePriority.WIDTH);

				SydetoPicasso.getRequestCreatorForString(url).placeholder(R.drawable.sydeto__resultactivity_loading_image).into(imageView);
            }
            catch (Exception e) {
                // Local file: Picasso scales it to a square of the column width and crops it to
                // the centre.
                SydetoPicasso.getRequestCreatorForString(url).resize((int) imageWidth, (int) imageWidth).centerCrop().placeholder(R.drawable.sydeto__resultactivity_loading_image).into(imageView);

            }
			return imageView;
		}
		
		public void setImageUrls(List<String> imageUrls) {
			mImageUrls = imageUrls;
            // The list is kept by reference and not copied; notifying makes the grid read the
            // count and cells again.
            this.notifyDataSetChanged();
		}
	}
	
	private SydetoViewPager vFullScreenImagePager;
	
	private GridView vGrid;
	private ImageAdapter vGridAdapter;
	private ViewMode mViewMode;

    private GalleryMode mGalleryMode = GalleryMode.VIEW_MODE;
	/**
	 * Shared by the grid adapter and the pager; each add or remove changes it in place and then
	 * passes it to both again.
	 */
	private List<String> mImageUrls;
	private View vEmptyGalleryImage;
	
	private LinearLayout vFooterPrevNextContainer;
	private LinearLayout vFooterConfirmCancelContainer;
	private ImageButton vAddButton;
	private ImageButton vDeleteButton;
	
	
	public SydetoEstateDetailsGallery() {
		mViewMode = ViewMode.GRID_MODE;

	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sydeto__estatedetails_gallery);
		// Must come before findViews, which hands mImageUrls to the pager.
		getIntentData();
		findViews();
		initializeViews();
	}
	
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick only logs, and the list stays as it was.
        if (resultCode != RESULT_OK) {
            Log.v(this, "Result not ok");
        } else {
            switch (requestCode) {
                case ACTIVITY_RESULT_CODE__IMAGE_RESULT:
                    // Content URI returned by the ACTION_GET_CONTENT picker, which getPath turns
                    // into a file path.
                    Uri selectedImageUri = data.getData();

                    // MEDIA GALLERY
                    String selectedImagePath = getPath(selectedImageUri);

                    if (selectedImagePath != null) {
                        // The grid adapter and pager both get the shared list again so the new
                        // image shows up. The pager uses its current width for sizing, or the
                        // screen width as in findViews while it was never laid out.
                        mImageUrls.add(selectedImagePath);
                        vGridAdapter.setImageUrls(mImageUrls);
                        vFullScreenImagePager.setImageUrls(mImageUrls, getSupportFragmentManager(), vFullScreenImagePager.getWidth() > 0 ? vFullScreenImagePager.getWidth() : getResources().getDisplayMetrics().widthPixels, WNImage.ImagePriority.WIDTH);
                    } else {
                        // not found means invalid file
                        ErrorDialog.newDialog(this, "Ungültiges Bild").show();

                    }
                    break;
            }


        }
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// In single-image mode, back only returns to the grid and the activity stays open.
		if (mViewMode == ViewMode.SINGLE_IMAGE_MODE) {
			mViewMode = ViewMode.GRID_MODE;
			updateViewState();
		} else {
			// Otherwise the current list, with any edits, is set as RESULT_OK before finishing, in
			// VIEW_MODE as well.
			setActivityResult();
            super.onBackPressed();
		}
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra(IntentKeys.IMAGE_URL_ARRAY.name())) {
			String[] tmpImageUrls = intent.getStringArrayExtra(IntentKeys.IMAGE_URL_ARRAY.name());
            mImageUrls = new ArrayList<String>();
			for (String url : tmpImageUrls) {
                // Null entries are dropped, so the list can be shorter than the extra array.
                if (url != null) mImageUrls.add(url);

            }
		} else {
			Log.e(this, "no urls provided");
			finish();
		}

        if (intent.hasExtra(IntentKeys.GALLERY_MODE.name())) {
            // The extra must be an exact constant name such as "EDIT_MODE" for valueOf to match
            // it.
            GalleryMode mode = GalleryMode.valueOf(intent.getStringExtra(IntentKeys.GALLERY_MODE.name()));
            if (mode != null) mGalleryMode = mode;
        }
	}
	
	private void findViews() {
		vGrid = (GridView) findViewById(R.id.sydeto__details_gallery_grid);
		vEmptyGalleryImage = findViewById(R.id.sydeto__biete_inserat_gallery_no_image);
		// GridView shows this view while the adapter count is zero, for example after the last
		// image is removed.
		vGrid.setEmptyView(vEmptyGalleryImage);
		vGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid and pager share one list, so a grid position is also the pager index.
				vFullScreenImagePager.setCurrentItem(position);
				mViewMode = ViewMode.SINGLE_IMAGE_MODE;
				updateViewState();
			}
		});
		
		vFullScreenImagePager = (SydetoViewPager) findViewById(R.id.sydeto__details_gallery_fullimage);
		// The pager has not been laid out yet, so the screen width serves as the target image
		// width.
		vFullScreenImagePager.setImageUrls(mImageUrls, getSupportFragmentManager(), getResources().getDisplayMetrics().widthPixels, WNImage.ImagePriority.WIDTH);
		
		vFooterConfirmCancelContainer = (LinearLayout) findViewById(R.id.sydeto__details_gallery_footer_confirmbtn_layout);
		vFooterPrevNextContainer = (LinearLayout) findViewById(R.id.sydeto__biete_inserat_gallery_footer_nextprevbtn_layout);
		
		vAddButton = (ImageButton) findViewById(R.id.sydeto__details_gallery__add_btn);
		vDeleteButton = (ImageButton) findViewById(R.id.sydeto__details_gallery__del_btn);
	}
	
	private void initializeViews() {
		// Relies on findViews having set every view field it touches.
		updateViewState();
		vGridAdapter = new ImageAdapter(SydetoEstateDetailsGallery.this);
		vGridAdapter.setImageUrls(mImageUrls);
		vGrid.setAdapter(vGridAdapter);
	}

    /**
     * Passt die Ansicht entsprechend dem Gallery- und View-Modus an
     */
    private void updateViewState() {
        // Add shows only in edit grid and delete only in edit single-image mode; the
        // confirm/cancel footer shows only in edit grid, and the prev/next footer shows only in
        // single-image mode.
        switch(mGalleryMode) {
            case VIEW_MODE:
                vAddButton.setVisibility(View.GONE);
                vDeleteButton.setVisibility(View.GONE);

                if (mViewMode == ViewMode.GRID_MODE) {
                    vGrid.setVisibility(View.VISIBLE);
                    vFullScreenImagePager.setVisibility(View.GONE);
                    vFooterConfirmCancelContainer.setVisibility(View.GONE);
                    vFooterPrevNextContainer.setVisibility(View.GONE);
                } else if (mViewMode == ViewMode.SINGLE_IMAGE_MODE) {
                    vGrid.setVisibility(View.GONE);
                    vFullScreenImagePager.setVisibility(View.VISIBLE);
                    vFooterConfirmCancelContainer.setVisibility(View.GONE);
                    vFooterPrevNextContainer.setVisibility(View.VISIBLE);
                }
                break;
            case EDIT_MODE:
                if (mViewMode == ViewMode.GRID_MODE) {
                    vGrid.setVisibility(View.VISIBLE);
                    vFullScreenImagePager.setVisibility(View.GONE);
                    vAddButton.setVisibility(View.VISIBLE);
                    vDeleteButton.setVisibility(View.GONE);
                    vFooterConfirmCancelContainer.setVisibility(View.VISIBLE);
                    vFooterPrevNextContainer.setVisibility(View.GONE);
                } else if (mViewMode == ViewMode.SINGLE_IMAGE_MODE) {
                    vGrid.setVisibility(View.GONE);
                    vFullScreenImagePager.setVisibility(View.VISIBLE);
                    vAddButton.setVisibility(View.GONE);
                    vDeleteButton.setVisibility(View.VISIBLE);
                    vFooterConfirmCancelContainer.setVisibility(View.GONE);
                    vFooterPrevNextContainer.setVisibility(View.VISIBLE);
                }
            default:
                break;
        }
    }


	public void onAddImageClicked(View v) {
		// pick an image from the gallery
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE__IMAGE_RESULT);

	}
	
	public void onRemoveImageClicked(View v) {
		// Removes the image now shown in the pager; with 5 images at index 2, the third entry goes
		// and the grid and pager get the 4 that remain.
		int positionToRemove = vFullScreenImagePager.getCurrentItem();
		mImageUrls.remove(positionToRemove);
		vGridAdapter.setImageUrls(mImageUrls);
		vFullScreenImagePager.setImageUrls(mImageUrls, getSupportFragmentManager(), vFullScreenImagePager.getWidth(), WNImage.ImagePriority.WIDTH);
		// The delete button is visible only in single-image mode, so this back press returns to
		// the grid and does not finish.
		onBackPressed();
	}
	
	public void onAbortClicked(View v) {
		// Edits are discarded: the result carries no list.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onAcceptClicked(View v) {
		// The confirm footer shows only in the grid, so this takes onBackPressed's grid branch and
		// returns the list as RESULT_OK.
		onBackPressed();
	}
	
	public void onPrevBtnClicked(View v) {
		prepareAndShowPreviousImage();
	}
	
	public void onNextBtnClicked(View v) {
		prepareAndShowNextImage();
	}
	
	private void prepareAndShowNextImage() {
		// Moves only when a next item exists: with 3 images at index 2, 3 > 3 is false and the
		// pager stays.
		if (vFullScreenImagePager.getCount() > vFullScreenImagePager.getCurrentItem() + 1) {
			vFullScreenImagePager.setCurrentItem(vFullScreenImagePager.getCurrentItem() + 1);
		}
	}
	
	private void prepareAndShowPreviousImage() {
		// At index 0 nothing happens; there is no wrap to the end.
		if (vFullScreenImagePager.getCurrentItem() > 0) {
			vFullScreenImagePager.setCurrentItem(vFullScreenImagePager.getCurrentItem() - 1);
		}
	}

    /**
     * Ergebnisse der urls setzen (gelöschte, hinzugefügte usw. urls setzen
     */
    private void setActivityResult() {
        // Copies the list into an array, since the result extra is a string array under the same
        // key as the input.
        String[] images = new String[mImageUrls.size()];
        for (int i = 0; i < mImageUrls.size(); i++) {
            images[i] = mImageUrls.get(i).toString();
        }
        Intent intent = new Intent();
        intent.putExtra(IntentKeys.IMAGE_URL_ARRAY.name(), images);
        setResult(RESULT_OK, intent);
    }

    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        // The path is read from the DATA column of the first row, which is why the deprecation
        // warning is suppressed. Without that column or row the result is null.
        String[] projection = {MediaStore.Images.Media.DATA};
        String result = null;
        // Queries the content resolver for the URI; a null cursor leaves the result null.
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst())
                    result = cursor.getString(column_index);
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        return result;
    }

}
