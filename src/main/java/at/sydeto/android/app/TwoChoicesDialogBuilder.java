/*
 * Builds an AlertDialog with a title and two independent spinners of text items, plus a confirm
 * and a cancel button. The setters store values, resolve resource ids to text when called, and
 * return the builder for chaining. create() reads everything once to inflate the layout, fill both
 * spinners and wire the buttons. Confirming records both positions together. Cancelling resets
 * both spinners to the last recorded pair, and both listeners receive the two positions in first,
 * second order.
 */
package at.sydeto.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import at.sydeto.android.R;

import java.util.ArrayList;

public class TwoChoicesDialogBuilder {
    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mFirstSpinnerTitle;
    private CharSequence mSecondSpinnerTitle;
    private CharSequence[] mFirstItems;
    private CharSequence[] mSecondItems;
    private int mFirstItemsInitialSelection;
    private int mSecondItemsInitialSelection;
    private CharSequence mPositiveButtonText;
    private CharSequence mCancelButtonText;
    /**
     * Optional; if null, the positive button only dismisses.
     */
    private OnDismissListener mPositiveButtonListener;
    /**
     * Optional; if null, the cancel button only resets both spinners and cancels.
     */
    private OnCancelListener mCancelButtonListener;

    public TwoChoicesDialogBuilder(Context context){
        mContext = context;
    }

    public TwoChoicesDialogBuilder setTitle(int resid){
        mTitle = mContext.getResources().getText(resid);
        return this;
    }

    public TwoChoicesDialogBuilder setTitle(CharSequence title){
        mTitle = title;
        return this;
    }

    public TwoChoicesDialogBuilder setFirstSpinnerTitle(CharSequence spinnerTitle){
        mFirstSpinnerTitle = spinnerTitle;
        return this;
    }

    public TwoChoicesDialogBuilder setFirstSpinnerTitle(int resid){
        mFirstSpinnerTitle = mContext.getResources().getText(resid);
        return this;
    }

    public TwoChoicesDialogBuilder setSecondSpinnerTitle(CharSequence spinnerTitle){
        mSecondSpinnerTitle = spinnerTitle;
        return this;
    }

    public TwoChoicesDialogBuilder setSecondSpinnerTitle(int resid){
        mSecondSpinnerTitle = mContext.getResources().getText(resid);
        return this;
    }

    /**
     * Defaults the first spinner's initial selection to position 0.
     */
    public TwoChoicesDialogBuilder setFirstItems(int arrayId){
        return setFirstItems(arrayId, 0);
    }

    public TwoChoicesDialogBuilder setFirstItems(CharSequence[] items){
        return setFirstItems(items, 0);
    }

    public TwoChoicesDialogBuilder setFirstItems(int arrayId, int initialSelection){
        return setFirstItems(mContext.getResources().getTextArray(arrayId), initialSelection);
    }

    /**
     * The index is not checked here; create() applies it only if it lies inside items.
     */
    public TwoChoicesDialogBuilder setFirstItems(CharSequence[] items, int initialSelection){
        mFirstItems = items;
        mFirstItemsInitialSelection = initialSelection;
        return this;
    }

    /**
     * Defaults the second spinner's initial selection to position 0.
     */
    public TwoChoicesDialogBuilder setSecondItems(int arrayId){
        return setSecondItems(arrayId, 0);
    }

    public TwoChoicesDialogBuilder setSecondItems(CharSequence[] items){
        return setSecondItems(items, 0);
    }

    public TwoChoicesDialogBuilder setSecondItems(int arrayId, int initialSelection){
        return setSecondItems(mContext.getResources().getTextArray(arrayId), initialSelection);
    }

    /**
     * The index is not checked here; create() applies it only if it lies inside items.
     */
    public TwoChoicesDialogBuilder setSecondItems(CharSequence[] items, int initialSelection){
        mSecondItems = items;
        mSecondItemsInitialSelection = initialSelection;
        return this;
    }

    public TwoChoicesDialogBuilder setPositiveButton(int stringId, OnDismissListener l){
        mPositiveButtonText = mContext.getResources().getText(stringId);
        mPositiveButtonListener = l;
        return this;
    }

    public TwoChoicesDialogBuilder setPositiveButton(CharSequence text, OnDismissListener l){
        mPositiveButtonText = text;
        mPositiveButtonListener = l;
        return this;
    }

    public TwoChoicesDialogBuilder setCancelButton(int stringId, OnCancelListener l){
        mCancelButtonText = mContext.getResources().getText(stringId);
        mCancelButtonListener = l;
        return this;
    }

    public TwoChoicesDialogBuilder setCancelButton(CharSequence text, OnCancelListener l){
        mCancelButtonText = text;
        mCancelButtonListener = l;
        return this;
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog, int firstPosition, int secondPosition);
    }

    public interface OnCancelListener {
        /**
         * Both positions are the restored ones, not the positions showing when cancel was pressed.
         */
        void onCancel(DialogInterface dialog, int firstPosition, int secondPosition);
    }

    /**
     * Produces a fresh dialog on each call. The listeners and button texts are taken at this
     * point, so later setter calls leave earlier dialogs unchanged.
     */
    public AlertDialog create(){
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View contentView = inflater.inflate(R.layout.abstract__two_choices_dialog, null, false);
        alertBuilder.setView(contentView);

        TextView title = contentView.findViewById(R.id.abstract__two_choices_dialog__title);
        title.setText(mTitle);

        final Spinner firstSpinner = contentView.findViewById(R.id.abstract__two_choices_dialog__first_spinner);
        final Spinner secondSpinner = contentView.findViewById(R.id.abstract__two_choices_dialog__second_spinner);
        // Each spinner gets its own adapter, so the two item lists and selections never affect
        // each other.
        ArrayAdapter<CharSequence> firstAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_spinner_item, mFirstItems);
        ArrayAdapter<CharSequence> secondAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_spinner_item, mSecondItems);

        firstSpinner.setPrompt(mFirstSpinnerTitle);
        firstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(firstAdapter);
        // An out-of-range index leaves the first spinner on its default. For example, with four
        // items, index 4 is ignored and index 3 selects the last item.
        if(mFirstItemsInitialSelection >= 0 && mFirstItemsInitialSelection < mFirstItems.length){
            firstSpinner.setSelection(mFirstItemsInitialSelection);
        }

        secondSpinner.setPrompt(mSecondSpinnerTitle);
        secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(secondAdapter);
        // The same range rule applies to the second spinner, checked against its own item count.
        if(mSecondItemsInitialSelection >= 0 && mSecondItemsInitialSelection < mSecondItems.length){
            secondSpinner.setSelection(mSecondItemsInitialSelection);
        }

        // last confirmed selections, restored when the dialog is cancelled
        final ArrayList<Integer> lastFirstPosition = new ArrayList<Integer>(1);
        // Single-element lists act as mutable boxes that the final-capturing anonymous listeners
        // can update. They start at the positions shown after the initial selections.
        lastFirstPosition.add(new Integer(firstSpinner.getSelectedItemPosition()));
        final ArrayList<Integer> lastSecondPosition = new ArrayList<Integer>(1);
        lastSecondPosition.add(new Integer(secondSpinner.getSelectedItemPosition()));

        // Copied into a final local for capture by the anonymous class.
        final OnCancelListener canLis = mCancelButtonListener;
        alertBuilder.setNegativeButton(mCancelButtonText, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both spinners are restored before the listener runs. For example, if (0, 2) was
                // confirmed and the user moved to (1, 3), cancel resets to (0, 2) and reports 0
                // and 2.
                firstSpinner.setSelection(lastFirstPosition.get(0).intValue());
                secondSpinner.setSelection(lastSecondPosition.get(0).intValue());
                if(canLis != null){
                    canLis.onCancel(dialog, firstSpinner.getSelectedItemPosition(), secondSpinner.getSelectedItemPosition());
                }
                dialog.cancel();
            }
        });

        final OnDismissListener posLis = mPositiveButtonListener;
        alertBuilder.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both stored positions are replaced together, so a later cancel restores this
                // exact pair.
                lastFirstPosition.clear();
                lastFirstPosition.add(new Integer(firstSpinner.getSelectedItemPosition()));
                lastSecondPosition.clear();
                lastSecondPosition.add(new Integer(secondSpinner.getSelectedItemPosition()));
                if(posLis != null){
                    // The listener receives the same pair that was just stored.
                    posLis.onDismiss(dialog, firstSpinner.getSelectedItemPosition(), secondSpinner.getSelectedItemPosition());
                }
            }
        });
        return alertBuilder.create();
    }
}
