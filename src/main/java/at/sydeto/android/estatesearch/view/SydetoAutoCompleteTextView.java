/*
 * Keeps mUpdating and the optional progress bar in step with the filter cycle: performFiltering
 * turns both on and onFilterComplete turns both off. Gaining focus starts a cycle, so suggestions
 * appear as soon as the field is focused, before anything is typed.
 */
package at.sydeto.android.estatesearch.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * AutoCompleteTextView that also asks for suggestions for an empty text (the adapter then shows
 * the popular places) and shows a progress bar while the suggestions are being fetched.
 */
public class SydetoAutoCompleteTextView extends AutoCompleteTextView {

	private ProgressBar mProgressBar;
	private boolean mUpdating = false;

	public SydetoAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	/**
	 * True from the start of a filtering until its results are published.
	 */
	public boolean isUpdating() {
		return mUpdating;
	}

	@Override
	public boolean enoughToFilter() {
		// Ignores the threshold, so zero typed characters still start a filtering.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Without an adapter there is nothing to filter, so focus alone starts no cycle.
		if (focused && getAdapter() != null) {
			performFiltering(getText(), 0);
		}
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Set before super so that isUpdating already reports true if the results arrive quickly.
		mUpdating = true;
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.performFiltering(text, keyCode);
	}

	@Override
	public void onFilterComplete(int count) {
		mUpdating = false;
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onFilterComplete(count);
	}
}
