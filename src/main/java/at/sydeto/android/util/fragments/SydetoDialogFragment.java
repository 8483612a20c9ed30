package at.sydeto.android.util.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SydetoDialogFragment extends DialogFragment {

	private Dialog mDialog;

	public static SydetoDialogFragment newInstance() {
		SydetoDialogFragment frag = new SydetoDialogFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The fragment shows whatever dialog was set here, so it must be set before the fragment is
	 * shown. A fragment the system rebuilds (e.g. after a rotation) has none and removes itself.
	 */
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mDialog == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return mDialog;
	}
}
