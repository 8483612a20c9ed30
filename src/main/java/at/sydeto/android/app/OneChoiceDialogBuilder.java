/*
 * Builds an AlertDialog with a title, one spinner of text items, and a confirm and a cancel
 * button. The setters only store values, resolving resource ids to text at the moment they are
 * called, and return the builder for chaining. create() reads that state once to inflate the
 * layout and wire the buttons. Within one created dialog, confirming records the spinner position,
 * and cancelling puts the spinner back to the last recorded position before reporting it.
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

public class OneChoiceDialogBuilder {
    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mFirstSpinnerTitle;
    private CharSequence[] mFirstItems;
    private int mFirstItemsInitialSelection;
    private CharSequence mPositiveButtonText;
    private CharSequence mCancelButtonText;
    /**
     * Called with the spinner position when the positive button is pressed; if null, the press
     * only dismisses the dialog.
     */
    private OnDismissListener mPositiveButtonListener;
    /**
     * Called with the restored spinner position when the cancel button is pressed; if null, the
     * press only resets the spinner and cancels.
     */
    private OnCancelListener mCancelButtonListener;

    public OneChoiceDialogBuilder(Context context){
        mContext = context;
    }

    public OneChoiceDialogBuilder setTitle(int resid){
        mTitle = mContext.getResources().getText(resid);
        return this;
    }

    public OneChoiceDialogBuilder setTitle(CharSequence title){
        mTitle = title;
        return this;
    }

    public OneChoiceDialogBuilder setSpinnerTitle(CharSequence spinnerTitle){
        mFirstSpinnerTitle = spinnerTitle;
        return this;
    }

    public OneChoiceDialogBuilder setSpinnerTitle(int resid){
        mFirstSpinnerTitle = mContext.getResources().getText(resid);
        return this;
    }

    public OneChoiceDialogBuilder setItems(int arrayId){
        // Defaults the initial selection to the first item, position 0.
        return setItems(arrayId, 0);
    }

    public OneChoiceDialogBuilder setItems(CharSequence[] items){
        return setItems(items, 0);
    }

    public OneChoiceDialogBuilder setItems(int arrayId, int initialSelection){
        return setItems(mContext.getResources().getTextArray(arrayId), initialSelection);
    }

    /**
     * The initial selection is not checked here; create() applies it only if it is a valid index
     * into items.
     */
    public OneChoiceDialogBuilder setItems(CharSequence[] items, int initialSelection){
        mFirstItems = items;
        mFirstItemsInitialSelection = initialSelection;
        return this;
    }

    public OneChoiceDialogBuilder setPositiveButton(int stringId, OnDismissListener l){
        mPositiveButtonText = mContext.getResources().getText(stringId);
        mPositiveButtonListener = l;
        return this;
    }

    public OneChoiceDialogBuilder setPositiveButton(CharSequence text, OnDismissListener l){
        mPositiveButtonText = text;
        mPositiveButtonListener = l;
        return this;
    }

    public OneChoiceDialogBuilder setCancelButton(int stringId, OnCancelListener l){
        mCancelButtonText = mContext.getResources().getText(stringId);
        mCancelButtonListener = l;
        return this;
    }

    public OneChoiceDialogBuilder setCancelButton(CharSequence text, OnCancelListener l){
        mCancelButtonText = text;
        mCancelButtonListener = l;
        return this;
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog, int position);
    }

    public interface OnCancelListener {
        /**
         * Receives the position the spinner holds after being reset, not the position showing when
         * cancel was pressed.
         */
        void onCancel(DialogInterface dialog, int position);
    }

    /**
     * Each call builds a new dialog from the current state, so later setter calls do not reach a
     * dialog already created.
     */
    public AlertDialog create(){
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View contentView = inflater.inflate(R.layout.abstract__one_choice_dialog, null, false);
        alertBuilder.setView(contentView);

        TextView title = contentView.findViewById(R.id.abstract__one_choice_dialog__title);
        title.setText(mTitle);

        final Spinner spinner = contentView.findViewById(R.id.abstract__one_choice_dialog__spinner);
        ArrayAdapter<CharSequence> firstAdapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_spinner_item, mFirstItems);
        spinner.setPrompt(mFirstSpinnerTitle);
        firstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(firstAdapter);
        // An out-of-range value leaves the spinner on its default. For example, with three items,
        // 5 or -1 is ignored, while 2 selects the last item.
        if(mFirstItemsInitialSelection >= 0 && mFirstItemsInitialSelection < mFirstItems.length){
            spinner.setSelection(mFirstItemsInitialSelection);
        }

        // last confirmed selection, restored when the dialog is cancelled
        final ArrayList<Integer> lastPosition = new ArrayList<Integer>(1);
        // This single-element list is a mutable box. The anonymous listeners can capture only
        // final locals, yet the confirmed position must change on each confirm. It starts at the
        // position shown after the initial selection.
        lastPosition.add(new Integer(spinner.getSelectedItemPosition()));

        final OnCancelListener canLis = mCancelButtonListener;
        alertBuilder.setNegativeButton(mCancelButtonText, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restore before notifying so the listener sees the last confirmed position. For
                // example, if 1 was confirmed and the user moved to 3, cancel resets to 1 and
                // reports 1.
                spinner.setSelection(lastPosition.get(0).intValue());
                if(canLis != null){
                    canLis.onCancel(dialog, spinner.getSelectedItemPosition());
                }
                dialog.cancel();
            }
        });

        final OnDismissListener posLis = mPositiveButtonListener;
        alertBuilder.setPositiveButton(mPositiveButtonText, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Replacing the stored value means a later cancel on this same dialog restores
                // this choice rather than the starting one.
                lastPosition.clear();
                lastPosition.add(new Integer(spinner.getSelectedItemPosition()));
                if(posLis != null){
                    posLis.onDismiss(dialog, spinner.getSelectedItemPosition());
                }
            }
        });
        return alertBuilder.create();
    }
}
