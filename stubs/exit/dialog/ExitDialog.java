// Replacement for the exit dialog library (the library is not served): a dialog asking whether
// to exit.
package exit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to exit. The two buttons call their callbacks with the dialog; a cancel by Back or
 * a touch outside, allowed when cancelable is true, calls the third one when it is given.
 */
public class ExitDialog {
	public static void show(Activity activity, boolean cancelable, final DialogCallback positive,
			final DialogCallback negative, final DialogCallback cancel) {
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("Exit the app?")
				.setCancelable(cancelable)
				.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				positive.onClick(dialog);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				negative.onClick(dialog);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (cancel != null) {
					cancel.onClick(dialog);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
