/*
 * Wraps content in a box whose inflated layout depends on where the box sits in a group
 * (beginning, middle, end or alone). A click anywhere on the box is forwarded to the box's first
 * child when that child is a SydetoInserierenListItem.
 */
package at.sydeto.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import at.sydeto.android.R;
import at.sydeto.android.inserieren.view.SydetoInserierenListItem;

public class ContentBox extends LinearLayout {
	private LinearLayout mBox;

	public enum Type {
		BEGIN, MIDDLE, END, LONELY
	};

	/**
	 * LONELY is also the starting value, so any unmatched type falls back to the standalone
	 * layout.
	 */
	public ContentBox(Context context, Type type) {
		super(context);
		int layout = R.layout.abstract__content_box_lonely;
		switch (type) {
		case BEGIN:
			layout = R.layout.abstract__content_box_begin;
			break;
		case MIDDLE:
			layout = R.layout.abstract__content_box_middle;
			break;
		case END:
			layout = R.layout.abstract__content_box_end;
			break;
		case LONELY:
			layout = R.layout.abstract__content_box_lonely;
			break;
		}
		inflate(layout);
	}

	/**
	 * Inflates into this view first, then finds the inner box to which callers add content and on
	 * which the click listener is set.
	 */
	private void inflate(int layout) {
		inflate(getContext(), layout, this);
		mBox = (LinearLayout) findViewById(R.id.sydeto__content_box);
		
		mBox.setOnClickListener(mOnContentBoxClickedListener);
	}

	public LinearLayout getLayout() {
		return mBox;
	}
	
	private OnClickListener mOnContentBoxClickedListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click on the box is passed on only if its first child is a
			// SydetoInserierenListItem. An empty box ignores it.
			int childs = mBox.getChildCount();
			if(childs>0){
				View v0 = mBox.getChildAt(0);
				if(v0 instanceof SydetoInserierenListItem){
					SydetoInserierenListItem b = (SydetoInserierenListItem)v0;
					b.OnClick();
				}
			}			
		}
	};
	
};
