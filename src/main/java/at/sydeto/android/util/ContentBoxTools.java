/*
 * Wraps content items into ContentBox frames inside a vertical container and styles single
 * RelativeLayout items by their position in a run. addItemsToContainer clears the container and
 * picks each box type from the item's index. The makeContentBox methods set a background and
 * density-scaled margins on an item whose layout params must already be margin params.
 */
package at.sydeto.android.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.sydeto.android.R;
import at.sydeto.android.view.AbstractContentBoxItem;
import at.sydeto.android.view.ContentBox;

import java.util.List;

public class ContentBoxTools {

	/**
	 * Clearing first makes a repeated call replace the old boxes rather than append to them; an
	 * empty list leaves the container empty.
	 */
	public static void addItemsToContainer(Context ctx, LinearLayout container,
			List<AbstractContentBoxItem> items) {
		container.removeAllViews();

		int listSize = items.size();
		// One item gets LONELY. With three items the types run BEGIN, MIDDLE, END; with two the
		// middle loop runs zero times, giving BEGIN then END.
		if (listSize == 1) {
			ContentBox contentBox = new ContentBox(ctx, ContentBox.Type.LONELY);
			addViewToContainer(container, contentBox, items.get(0));
		} else if (listSize > 1) {
			// first
			ContentBox contentBox = new ContentBox(ctx, ContentBox.Type.BEGIN);
			addViewToContainer(container, contentBox, items.get(0));

			// middle
			for (int i = 1; i < listSize - 1; i++) {
				contentBox = new ContentBox(ctx, ContentBox.Type.MIDDLE);
				addViewToContainer(container, contentBox, items.get(i));
			}

			// end
			contentBox = new ContentBox(ctx, ContentBox.Type.END);
			addViewToContainer(container, contentBox, items.get(listSize - 1));
		}
	}

	private static void addViewToContainer(LinearLayout container,
			ContentBox contentBox, AbstractContentBoxItem view) {
		// The item goes into the box's inner layout and the box into the container, so each item
		// sits one level below the container.
		contentBox.getLayout().addView(view);
		container.addView(contentBox);
	}
	
	public static void makeContentBoxTop(RelativeLayout contentBoxItem) {
		Context ctx = contentBoxItem.getContext();
		// The factor is the screen density over the 160 dpi baseline, truncated to an int: 240 dpi
		// gives 1 and 480 dpi gives 3, so a margin of 10 becomes 30 pixels at 480 dpi.
		int densityFactor = (int) (ctx.getResources().getDisplayMetrics().densityDpi / 160f);

		contentBoxItem.setBackgroundResource(R.drawable.sydeto__background_round_top_corners);
		// The cast throws unless the item already has margin-capable layout params, so call this
		// after the item has been inflated into or added to a parent.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentBoxItem.getLayoutParams();
		layoutParams.bottomMargin = densityFactor * 1;
		layoutParams.topMargin = densityFactor * 10;
	}

	public static void makeContentBoxBottom(RelativeLayout contentBoxItem) {
		Context ctx = contentBoxItem.getContext();
		int densityFactor = (int) (ctx.getResources().getDisplayMetrics().densityDpi / 160f);

		contentBoxItem.setBackgroundResource(R.drawable.sydeto__background_round_bottom_corners);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentBoxItem.getLayoutParams();
		layoutParams.bottomMargin = densityFactor * 10;
		layoutParams.topMargin = 0;
	}

	public static void makeContentBoxMiddle(RelativeLayout contentBoxItem) {
		Context ctx = contentBoxItem.getContext();
		int densityFactor = (int) (ctx.getResources().getDisplayMetrics().densityDpi / 160f);

		contentBoxItem.setBackgroundResource(R.drawable.sydeto__background_round_no_corner);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentBoxItem.getLayoutParams();
		layoutParams.bottomMargin = densityFactor * 1;
		layoutParams.topMargin = 0;
	}
	
	public static void makeContentBoxSingleItem(RelativeLayout contentBoxItem) {
		Context ctx = contentBoxItem.getContext();
		int densityFactor = (int) (ctx.getResources().getDisplayMetrics().densityDpi / 160f);

		contentBoxItem.setBackgroundResource(R.drawable.sydeto__background_round_corner);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentBoxItem.getLayoutParams();
		layoutParams.bottomMargin = densityFactor * 10;
		layoutParams.topMargin = densityFactor * 10;
	}
}
