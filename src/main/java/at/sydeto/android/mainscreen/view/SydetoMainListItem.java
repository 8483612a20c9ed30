/*
 * A menu row view that inflates a shared row layout into itself and exposes setters for its text,
 * icons, background, count and divider styling. The target type decides what onClick does:
 * ACTIVITY starts the stored activity class, WEBLINK opens the stored URL, and the other types do
 * nothing. Constructors inflate before returning, so setters can be called right after
 * construction.
 */
package at.sydeto.android.mainscreen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.sydeto.android.R;

public class SydetoMainListItem extends RelativeLayout {

    public enum TargetType {
        NOT_CLICKABLE,
        ACTIVITY,
        WEBLINK,
        FRAGMENT
    }

    private TextView mTextView;
    private ImageView mImageLeft, mImageRight;
    private RelativeLayout mLayout;
    private TextView mCountView;
    private Class<? extends Activity> mTargetActivity;
    private TargetType mTargetType;
    private String mTargetUrl;
    private Context mContext;

    /**
     * A null target turns any type except FRAGMENT into NOT_CLICKABLE, so a FRAGMENT row needs no
     * target; for example, WEBLINK with null becomes NOT_CLICKABLE.
     */
    public SydetoMainListItem(Context context, TargetType targetType, String target) {
        super(context);
        mTargetType = targetType;
        mContext = context;
        if (target == null && targetType != TargetType.FRAGMENT) {
            mTargetType = TargetType.NOT_CLICKABLE;
        } else {
            mTargetUrl = target;
        }
        this.inflate();
    }

    public SydetoMainListItem(Context context, TargetType targetType, Class<? extends Activity> target) {
        super(context);
        mTargetType = targetType;
        mContext = context;
        // Here a null class makes the row NOT_CLICKABLE whatever type was requested.
        if (target == null) {
            mTargetType = TargetType.NOT_CLICKABLE;
        } else {
            mTargetActivity = target;
        }
        this.inflate();
    }

    public SydetoMainListItem(Context context, TargetType targetType) {
        // The cast picks the String constructor; a bare null would match both overloads and not
        // compile.
        this(context, targetType, (String)null);
    }

    public TargetType getmTargetType() {
        return mTargetType;
    }

    public void setmTargetType(TargetType mTargetType) {
        this.mTargetType = mTargetType;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    private void inflate() {
        // The static View.inflate adds the layout's views as children of this row, so the
        // findViewById calls below search inside it.
        inflate(getContext(), R.layout.sydeto__mainlistitem, this);
        mTextView = (TextView)findViewById(R.id.sydeto_mainlistitem_text);
        mImageLeft = (ImageView)findViewById(R.id.sydeto_mainlistitem_imageleft);
        mImageRight = (ImageView)findViewById(R.id.sydeto_mainlistitem_imageright);
        mLayout = (RelativeLayout)findViewById(R.id.sydeto_mainlistitem_layout);
        mCountView = (TextView)findViewById(R.id.sydeto__mainlistitem__count);
    }

    public void setImageLeft(int imageLeft) {
        mImageLeft.setImageResource(imageLeft);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setImageRight(int imageRight) {
        mImageRight.setImageResource(imageRight);
    }

    public void setBackground(int background) {
        mLayout.setBackgroundResource(background);
    }

    public void setCount(int count) {
        // The count view is made visible on every call, and the number is shown as decimal text,
        // so 3 shows as "3".
        mCountView.setVisibility(VISIBLE);
        mCountView.setText(String.valueOf(count));
    }

    public void setToDivider(boolean val) {
        // False leaves the row as it is; it does not undo earlier divider styling.
        if (!val) {
            return;
        }
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        int dividerTextSize = (int)getResources().getDimension(R.dimen.sydeto__menu_list_item__divider_text_size__dimen);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dividerTextSize);
        mTextView.setTextColor(0xfff1f1f1);
        // setPadding takes pixels, so this padding does not scale with screen density.
        mLayout.setPadding(0, 4, 0, 4);
        mImageRight.setVisibility(View.GONE);
        mImageLeft.setVisibility(View.GONE);
    }

    public void onClick() {
        if (mTargetType == TargetType.ACTIVITY) {
            Intent i = new Intent(mContext, mTargetActivity);
            mContext.startActivity(i);
        } else if (mTargetType == TargetType.WEBLINK) {
            // A WEBLINK row built with a null URL was made NOT_CLICKABLE by its constructor, so
            // this branch gets a URL unless the type was changed later with setmTargetType.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mTargetUrl));
            mContext.startActivity(i);
        } else if (mTargetType == TargetType.NOT_CLICKABLE) {
            // This is intended to do nothing... Mind the else-if-construct...
        }
    }
}
