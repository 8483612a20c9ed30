/*
 * A RelativeLayout that can only be created from code, since only the Context constructor exists;
 * each subclass defines its click action in OnClick.
 */
package at.sydeto.android.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * An item shown inside a {@link ContentBox}; the box hands a click on it to {@link #OnClick()}.
 */
public abstract class AbstractContentBoxItem extends RelativeLayout {

	public AbstractContentBoxItem(Context context) {
		super(context);
	}

	public abstract void OnClick();
}
