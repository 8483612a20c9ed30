/*
 * Builds one row of the user's advertisement list: the row inflates its layout and fills the
 * title. It then composes a status line from the active flag, the validity date and the paid flag,
 * italicizes inactive rows and picks an icon by type and state. A click opens the search or offer
 * detail activity and passes the row's position as an extra.
 */
package at.sydeto.android.inserieren.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import at.sydeto.android.R;
import at.sydeto.android.inserieren.SydetoBieteInseratActivity;
import at.sydeto.android.inserieren.SydetoSucheInseratActivity;
import at.sydeto.android.view.AbstractContentBoxItem;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Inserieren-List item.
 */
public class SydetoInserierenListItem extends AbstractContentBoxItem {

    /**
     * Icon.
     */
    private ImageView mIcon;

    /**
     * Title.
     */
    private TextView mTitle;

    /**
     * Text.
     */
    private TextView mText;

    /**
     * binded context.
     */
    private final Context mContext;

    /**
     * Item type.
     */
    private Type mType;

    /**
     * The position of the item for onClick query.
     */
    private int mPosition;

    /**
     * Constructor.
     *
     * @param context The context to work with
     * @param title   The title Text
     * @param type    The item type
     * @param position The position of this item. (used in onCLick)
     */
    public SydetoInserierenListItem(final Context context, final String title,
        final Date validThroughDate, final boolean active, final Type type,
                                     final boolean paid, final int position) {
        super(context);
        mContext = context;
        mPosition = position;
        // The layout must be inflated before the title is set, because inflate() is what assigns
        // mTitle, mText and mIcon.
        inflate();
        mType = type;
        mTitle.setText(title);

        StringBuilder sb = new StringBuilder();
        Date now = new Date(System.currentTimeMillis());

        // Active items, and inactive ones whose date is missing or not later than now, get a dated
        // line; only an inactive item still valid in the future reads "Inaktiv". An inactive item
        // without a date shows "abgelaufen am: ?".
        if (active || validThroughDate == null || !validThroughDate.after(now)) {
            /* Active, or inactive and already expired */
            if (active) {
                sb.append(mContext.getString(R.string.abstract__inserieren_listitem_valid_through));
                sb.append(" ");
            } else {
                sb.append("abgelaufen am: ");
            }

            if (validThroughDate != null) {
                // The calendar uses the device's default time zone. DATE is the day of month and
                // MONTH is zero-based, hence +1, with no zero padding, so day 5 in month index 2
                // prints as 5.3 followed by the year.
                GregorianCalendar cal = new GregorianCalendar();

                cal.setTime(validThroughDate);
                sb.append(cal.get(GregorianCalendar.DATE));
                sb.append(".");
                sb.append(cal.get(GregorianCalendar.MONTH) + 1);
                sb.append(".");
                sb.append(cal.get(GregorianCalendar.YEAR));
            } else {
                sb.append("?");
            }
        } else {
            /* Inactive but not yet expired */
            sb.append("Inaktiv");
        }

        sb.append(" ");

        // After a space, the paid or free label always ends the status text.
        if (paid) {
            sb.append(mContext.getString(R.string.abstract__inserieren_listitem_paid));
        } else {
            sb.append(mContext.getString(R.string.abstract__inserieren_listitem_free));
        }

        mText.setText(sb);

        // Inactive rows render both the text and the title in italics.
        if (!active) {
            mText.setTypeface(mText.getTypeface(), Typeface.ITALIC);
            mTitle.setTypeface(mText.getTypeface(), Typeface.ITALIC);
        }

        // The icon depends on type and active flag; any other type keeps the icon from the layout.
        switch (type) {
            case OFFER:
                if (active) {
                    mIcon.setImageResource(R.drawable.sydeto__inserat_biete_active);
                } else {
                    mIcon.setImageResource(R.drawable.sydeto__inserat_biete_inactive);
                }

                break;
            case SEARCH:
                if (active) {
                    mIcon.setImageResource(R.drawable.sydeto__inserat_suche_active);
                } else {
                    mIcon.setImageResource(R.drawable.sydeto__inserat_suche_inactive);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Inflate and and internal views..
     */
    private void inflate() {
        inflate(getContext(), R.layout.sydeto__inserieren_listitem, this);
        mIcon = (ImageView) findViewById(R.id.sydeto__inserieren_listitem_imageleft);
        mTitle = (TextView) findViewById(R.id.sydeto__inserieren_listitem_title);
        mText = (TextView) findViewById(R.id.sydeto__inserieren_listitem_text);
    }

    /**
     * Get item type.
     *
     * @return type enum
     */
    public Type getType() {
        return mType;
    }

    /**
     * callback to handle button clicks.
     */
    @Override
    public void OnClick() {
        Class<?> activityClass;

        // Every type other than SEARCH, OFFER included, opens the offer activity.
        if (mType == Type.SEARCH) {
            activityClass = SydetoSucheInseratActivity.class;
        } else {
            activityClass = SydetoBieteInseratActivity.class;
        }

        Intent i = new Intent(mContext, activityClass);
        // The position given at construction is sent under the extra key "estate_id".
        i.putExtra("estate_id", mPosition);
        mContext.startActivity(i);
    }

    /**
     * Item types.
     */
    public enum Type {
        /**
         * Offer.
         */
        OFFER, /**
         * Search query.
         */
        SEARCH
    }
}
