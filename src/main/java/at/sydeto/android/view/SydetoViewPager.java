/*
 * Shows a list of image URLs as swipeable pages, one fragment per image. setImageUrls builds an
 * ImagePagerAdapter whose fragments carry URL, size and size priority in their arguments. Each
 * fragment builds its ImageView in onCreate and loads the image through SydetoPicasso. Click
 * listeners travel from the pager to the adapter and then to each fragment as it is instantiated,
 * so a listener set before or after the URLs reaches the pages.
 */
package at.sydeto.android.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.sydeto.android.R;
import at.sydeto.android.model.WNImage;
import at.sydeto.android.util.SydetoPicasso;

import java.net.URL;
import java.util.List;

import pepper.android.app.Fragment;
import pepper.android.os.BundleWrapper;

public class SydetoViewPager extends ViewPager {

	/**
	 * Receives the index of the page whose image was tapped.
	 */
	public static interface SydetoViewPagerOnItemClickListener {
		public abstract void onItemClicked(final int position);
	}

	private FragmentManager mFragmentManager;
	private SydetoViewPagerOnItemClickListener mOnItemClickListener;

	/**
	 * getCount reads this list, so setImageUrls must have been called first.
	 */
	private List<String> mImageUrls;

	public SydetoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SydetoViewPager(Context context) {
		super(context);
	}

	/**
	 * Null whenever no ImagePagerAdapter is set, including before setImageUrls.
	 */
	public String getCurrentImageUrl() {
		final PagerAdapter adapter = getAdapter();
		return adapter instanceof ImagePagerAdapter ? ((ImagePagerAdapter) getAdapter())
				.getImageUrl(getCurrentItem()) : null;
	}

	/**
	 * Each call replaces the adapter, carrying over a listener set earlier.
	 */
	public void setImageUrls(final List<String> imageUrls,
			final FragmentManager fm, final float imageSize,
			final WNImage.ImagePriority sizePriority) {
		mImageUrls = imageUrls;
		mFragmentManager = fm;
		final ImagePagerAdapter adapter = new ImagePagerAdapter(mFragmentManager, mImageUrls,
				imageSize, sizePriority);
		setAdapter(adapter);
		if (mOnItemClickListener != null)
			adapter.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Assumes any adapter already set is an ImagePagerAdapter.
	 */
	public void setOnItemClickListener(
			SydetoViewPagerOnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		if (getAdapter() != null)
			((ImagePagerAdapter) getAdapter()).setOnItemClickListener(mOnItemClickListener);
	}

	public int getCount() {
		return mImageUrls.size();
	}

	/**
	 * State-saving fragment adapter over the URL list, one ImageDetailFragment per position.
	 */
	public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final List<String> mImageUrls;
		private final float mImagePrioritySize;
		private SydetoViewPagerOnItemClickListener mOnItemClickListener;
		private WNImage.ImagePriority mImagePriority;

		public ImagePagerAdapter(final FragmentManager fm,
				final List<String> imageUrls, final float imageSize,
				final WNImage.ImagePriority sizePriority) {
			super(fm);
			mImageUrls = imageUrls;
			mImagePrioritySize = imageSize;
			mImagePriority = sizePriority;
		}

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		/**
		 * Only called when no fragment exists yet for the position, so sizing data goes into the
		 * fragment's arguments.
		 */
		@Override
		public Fragment getItem(final int position) {
			return ImageDetailFragment
					.newInstance(mImageUrls.get(position), mImagePrioritySize, mImagePriority);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final Object item = super.instantiateItem(container, position);
			// Every page passes here, new ones built by getItem and ones restored after a
			// recreation, so each gets the listener set at that time.
			if (mOnItemClickListener != null) {
				((ImageDetailFragment) item).setOnImageClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reports the position captured when this page was instantiated.
						mOnItemClickListener.onItemClicked(position);
					}
				});
			}
			return item;
		}

		public String getImageUrl(final int position) {
			return mImageUrls.get(position);
		}

		/**
		 * Affects only pages that pass through instantiateItem afterwards.
		 */
		protected void setOnItemClickListener(
				SydetoViewPagerOnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}

	}

	/**
	 * Displays one image. Loading is done in onCreate, and onCreateView hands back the prepared
	 * view.
	 */
	public static class ImageDetailFragment extends Fragment {

		private String mImageUrl;
		private float mImagePrioritySize;
		private static final String IMAGE_DATA_EXTRA = "resId";
		private static final String IMAGE_HEIGHT_EXTRA = "image_height";
		private static final String IMAGE_PRIORITY_EXTRA__STRING = "image_priority";
		private ImageView mImageView;
		private OnClickListener mOnImageClickListener;
		private WNImage.ImagePriority mImageSizePriority;

		/**
		 * The priority is stored by enum name and read back with valueOf in onCreate.
		 */
		static ImageDetailFragment newInstance(final String imageUrl,
				final float imageHeight,
				final WNImage.ImagePriority sizePriority) {
			final ImageDetailFragment f = new ImageDetailFragment();

			final Bundle args = new Bundle();
			args.putString(IMAGE_DATA_EXTRA, imageUrl);
			args.putFloat(IMAGE_HEIGHT_EXTRA, imageHeight);
			args.putString(IMAGE_PRIORITY_EXTRA__STRING, sizePriority.name());
			f.setArguments(args);

			return f;
		}

		/**
		 * Without arguments no ImageView is built, and onCreateView then returns null.
		 */
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Bundle createBundle = getArguments();

			if (createBundle != null) {
				BundleWrapper saveBundle = new BundleWrapper(createBundle);
				mImageUrl = saveBundle.getString(IMAGE_DATA_EXTRA, null);
				mImagePrioritySize = saveBundle.getFloat(IMAGE_HEIGHT_EXTRA, 0);
				// A missing priority falls back to HEIGHT.
				mImageSizePriority = WNImage.ImagePriority.valueOf(saveBundle.getString(
						IMAGE_PRIORITY_EXTRA__STRING, WNImage.ImagePriority.HEIGHT.name()));

				mImageView = new ImageView(getActivity());
				mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				String url = mImageUrl;
				// When the string parses as a URL, a sized variant is requested. Any exception in
				// this block sends it to the catch, which loads the string resized to a square of
				// the given size, truncated to whole pixels and center cropped. Example: a size of
				// 300.7 gives 300 by 300.
				try {
					// check if url is a correct url
					new URL(url);

					url = WNImage.getImageUrlForImageWithPrioritySize(
							url, mImagePrioritySize,  mImageSizePriority);
					SydetoPicasso
							.getRequestCreatorForString(url)
							.placeholder(
									R.drawable.sydeto__resultactivity_loading_image)
							.into(mImageView);

				} catch (Exception e) {
					// keine gueltige URL: Bild direkt skaliert laden
					SydetoPicasso
							.getRequestCreatorForString(url)
							.resize((int) mImagePrioritySize,
									(int) mImagePrioritySize)
							.centerCrop()
							.placeholder(
									R.drawable.sydeto__resultactivity_loading_image)
							.into(mImageView);

				}

				// The click listener set before onCreate applies here, a later one in
				// setOnImageClickListener.
				if (mOnImageClickListener != null) {
					mImageView.setOnClickListener(mOnImageClickListener);
				}

			}

		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			// Returns the view built in onCreate, the same instance on every call.
			return mImageView;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		/**
		 * Applies at once if the view exists. Otherwise onCreate applies it when the view is
		 * built.
		 */
		public void setOnImageClickListener(
				final OnClickListener onImageClickListener) {
			mOnImageClickListener = onImageClickListener;
			if (mImageView != null)
				mImageView.setOnClickListener(mOnImageClickListener);
		}

	}
}
