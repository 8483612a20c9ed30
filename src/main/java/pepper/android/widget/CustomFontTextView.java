/*
 * Applies a font asset named in layout XML to a text view. Every constructor funnels into the
 * three-argument one, which reads the font attribute and asks a shared, synchronized cache for the
 * typeface. The cache loads a font from the application's assets on first use, so later views with
 * the same font reuse one instance.
 */
package pepper.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pepper.android.R;

/**
 * {@link TextView} that applies the font asset given by the custom_font
 * attribute. Loaded typefaces are cached and shared between instances.
 *
 */
public class CustomFontTextView extends TextView {

	private interface TypefaceHolder {
		
		Typeface getTypeface(Context context, String typeface);
	}
	
	private static TypefaceHolder sTypefaceHolder = new TypefaceHolder() {
		
		private Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>(1);

		@Override
		public synchronized Typeface getTypeface(Context context, String typeface) {
			// A font is loaded only once per asset path, and later views get the cached Typeface.
			if (mTypefaces.get(typeface) == null) {
				mTypefaces.put(typeface, Typeface.createFromAsset(context.getApplicationContext().getAssets(), typeface));
			}
			return mTypefaces.get(typeface);
		}
		
	};

	private String mFont = null;
	
	public CustomFontTextView(Context context) {
		this(context, null);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.custom_font);
		mFont = typedArray.getString(R.styleable.custom_font_font);
		typedArray.recycle();
		
		// Without the attribute, the view keeps the typeface from its style.
		if (mFont != null) {
			setTypeface(sTypefaceHolder.getTypeface(getContext(), mFont));
			invalidate();
		}
	}

}
