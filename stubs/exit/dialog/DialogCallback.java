// Replacement for the exit dialog library's callback (the library is not served).
package exit.dialog;

import android.app.Dialog;

/**
 * Called with the dialog when one of its buttons is chosen.
 */
public interface DialogCallback {
	void onClick(Dialog dialog);
}
