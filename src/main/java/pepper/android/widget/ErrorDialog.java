/*
 * Every newDialog overload resolves resource ids to text with Context.getText and ends in the
 * title-and-message variant. That variant builds and configures the dialog but does not show it;
 * the caller calls show.
 */
package pepper.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog that tells the user of an error, with a title (optional), a message and an OK
 * button that closes it. Callers may replace the button through setButton.
 */
public class ErrorDialog extends AlertDialog {

	/**
	 * Protected so that dialogs come from newDialog, which sets the icon and the button.
	 */
	protected ErrorDialog(Context context) {
		super(context);
	}

	public static ErrorDialog newDialog(Context context, CharSequence message) {
		return newDialog(context, null, message);
	}

	public static ErrorDialog newDialog(Context context, int messageResId) {
		return newDialog(context, null, context.getText(messageResId));
	}

	public static ErrorDialog newDialog(Context context, int titleResId, int messageResId) {
		return newDialog(context, context.getText(titleResId), context.getText(messageResId));
	}

	public static ErrorDialog newDialog(Context context, int titleResId, CharSequence message) {
		return newDialog(context, context.getText(titleResId), message);
	}

	/**
	 * A null title leaves the dialog without one.
	 */
	public static ErrorDialog newDialog(Context context, CharSequence title, CharSequence message) {
		ErrorDialog dialog = new ErrorDialog(context);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		// The alert icon is always set, whether or not there is a title.
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Calling setButton with BUTTON_POSITIVE again replaces this OK button.
		dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Only closes the dialog; no other action follows the tap.
				d.dismiss();
			}
		});
		return dialog;
	}

}
