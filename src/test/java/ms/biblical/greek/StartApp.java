/*
 * Starts the app and prints a text picture of the main screen: the title, each menu label, the
 * version, and whatever dialog or toast the startup left.
 */
package ms.biblical.greek;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): runs the app as a person starts it and prints what the main screen shows.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = App.start();
		StringBuilder screen = new StringBuilder("\n== " + activity.getTitle() + " ==\n");
		ViewGroup menu = activity.findViewById(R.id.idMainActivityMainmenuLayout);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Each label is printed in brackets on its own line.
			screen.append("[ ").append(((TextView) menu.getChildAt(i)).getText()).append(" ]\n");
		}
		screen.append(((TextView) activity.findViewById(R.id.idMainActivityVersion)).getText()).append("\n");
		AlertDialog dialog = App.dialog();
		// A dialog that is still showing wins over a toast, so at most one of them is printed.
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog: ").append(shadowOf(dialog).getTitle()).append("\n");
		} else if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		// Nothing is asserted; the printed output is the whole result.
		System.out.println(screen);
	}
}
