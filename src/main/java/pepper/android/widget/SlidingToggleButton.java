/*
 * Adds no behaviour to ToggleButton; it gives layouts a class name of its own.
 */
package pepper.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * On/off switch used in layouts; callers read it through isChecked(). Its look (texts, background)
 * comes from the layout.
 */
public class SlidingToggleButton extends ToggleButton {

	/**
	 * Only the layout constructor exists.
	 */
	public SlidingToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
