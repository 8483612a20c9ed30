/*
 * Lets ImageView measure as usual, then sets the height to the measured width, so a cell 120
 * pixels wide is also 120 high.
 */
package at.sydeto.android.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that is as high as it is wide, for the cells of an image grid.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure because getMeasuredWidth holds the width only once that call
		// has measured it.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
