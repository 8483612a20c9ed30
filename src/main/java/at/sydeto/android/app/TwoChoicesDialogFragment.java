/*
 * Wraps the two-spinner dialog builder in a support DialogFragment. newInstance copies the titles,
 * items, indices and button texts from a plain holder object into the fragment's arguments, and
 * keeps the two listeners in fields. onCreateDialog reads the arguments back and passes them, with
 * the listeners, through the builder to create the dialog.
 */
package at.sydeto.android.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import pepper.android.os.BundleWrapper;

public class TwoChoicesDialogFragment extends DialogFragment{
    /**
     * These are keys in the arguments bundle; newInstance writes each one and onCreateDialog reads
     * it back, so the two must stay in step.
     */
    private static String DIALOG_TITLE_BUNDLE_ID = "DIALOG_TITLE_BUNDLE_ID";
    private static String FIRST_SPINNER_TITLE_BUNDLE_ID = "FIRST_SPINNER_TITLE_BUNDLE_ID";
    private static String SECOND_SPINNER_TITLE_BUNDLE_ID = "SECOND_SPINNER_TITLE_BUNDLE_ID";
    private static String FIRST_ITEMS_BUNDLE_ID = "FIRST_ITEMS_BUNDLE_ID";
    private static String SECOND_ITEMS_BUNDLE_ID = "SECOND_ITEMS_BUNDLE_ID";
    private static String FIRST_INDEX_BUNDLE_ID = "FIRST_INDEX_BUNDLE_ID";
    private static String SECOND_INDEX_BUNDLE_ID = "SECOND_INDEX_BUNDLE_ID";
    private static String POSITIV_BUTTON_TEXT_RESID_BUNDLE_ID = "POSITIV_BUTTON_TEXT_RESID_BUNDLE_ID";
    private static String CANCEL_BUTTON_TEXT_RESID_BUNDLE_ID = "CANCEL_BUTTON_TEXT_RESID_BUNDLE_ID";

	/**
	 * A plain holder that lets callers pass all settings in one object. The int fields are
	 * resource ids that the builder resolves to text, so they need to name existing resources.
	 */
	public static class TwoChoicesDialogDataBundle {
		public int dialogTitleResId;
		public int firstSpinnerTitleResId;
        public int secondSpinnerTitleResId;
        public String[] firstItems;
        public String[] secondItems;
        public int firstIndex;
        public int secondIndex;
        public int positiveButtonTextResId;
        public int cancelButtonTextResId;
        public TwoChoicesDialogBuilder.OnDismissListener dismissListener;
        public TwoChoicesDialogBuilder.OnCancelListener cancelListener;
	}

	/**
	 * Kept only in fields, not in the arguments, because the Bundle holds just the ids, items and
	 * indices.
	 */
	private TwoChoicesDialogBuilder.OnDismissListener mOnDismissListener;
	private TwoChoicesDialogBuilder.OnCancelListener mOnCancelListener;
	
	/**
	 * Stores the items as string arrays and every other value except the listeners as ints. The
	 * listeners are attached directly to this instance.
	 */
	public static TwoChoicesDialogFragment newInstance(TwoChoicesDialogDataBundle data){
		TwoChoicesDialogFragment frag = new TwoChoicesDialogFragment();
		Bundle args = new Bundle();
		
		args.putInt(DIALOG_TITLE_BUNDLE_ID, data.dialogTitleResId);
        args.putInt(FIRST_SPINNER_TITLE_BUNDLE_ID, data.firstSpinnerTitleResId);
        args.putInt(SECOND_SPINNER_TITLE_BUNDLE_ID, data.secondSpinnerTitleResId);
        args.putStringArray(FIRST_ITEMS_BUNDLE_ID, data.firstItems);
        args.putStringArray(SECOND_ITEMS_BUNDLE_ID, data.secondItems);
        args.putInt(FIRST_INDEX_BUNDLE_ID, data.firstIndex);
        args.putInt(SECOND_INDEX_BUNDLE_ID, data.secondIndex);
        args.putInt(POSITIV_BUTTON_TEXT_RESID_BUNDLE_ID, data.positiveButtonTextResId);
        args.putInt(CANCEL_BUTTON_TEXT_RESID_BUNDLE_ID, data.cancelButtonTextResId);
        
        frag.setArguments(args);
        frag.setOnDismissListener(data.dismissListener);
        frag.setOnCancelListener(data.cancelListener);
        
        return frag;
    }
	
	public void setOnDismissListener(TwoChoicesDialogBuilder.OnDismissListener listener){
		mOnDismissListener = listener;
	}
	
	public void setOnCancelListener(TwoChoicesDialogBuilder.OnCancelListener listener){
		mOnCancelListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Values are read with 0 or an empty array passed as the fallback for a missing key.
		BundleWrapper args = new BundleWrapper(getArguments());
		
		int fromIdx = args.getInt(FIRST_INDEX_BUNDLE_ID, 0);
		String[] fromItems = args.getStringArray(FIRST_ITEMS_BUNDLE_ID, new String[0]);
		int toIdx = args.getInt(SECOND_INDEX_BUNDLE_ID, 0);
		String[] toItems = args.getStringArray(SECOND_ITEMS_BUNDLE_ID, new String[0]);
		
		// The String arrays are passed to the CharSequence[] setters, and the stored indices go
		// through the builder's range check.
		return new TwoChoicesDialogBuilder(getActivity())
				.setTitle(args.getInt(DIALOG_TITLE_BUNDLE_ID, 0))
				.setFirstSpinnerTitle(args.getInt(FIRST_SPINNER_TITLE_BUNDLE_ID, 0))
				.setSecondSpinnerTitle(args.getInt(SECOND_SPINNER_TITLE_BUNDLE_ID, 0))
				.setFirstItems(fromItems, fromIdx)
				.setSecondItems(toItems, toIdx)
				.setPositiveButton(args.getInt(POSITIV_BUTTON_TEXT_RESID_BUNDLE_ID, 0), mOnDismissListener)
				.setCancelButton(args.getInt(CANCEL_BUTTON_TEXT_RESID_BUNDLE_ID, 0), mOnCancelListener)
				.create();
	}
}
