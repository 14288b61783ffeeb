/*
 * Drives Debug and DebugActivity inside a started app. It covers the log file, which is written
 * only with settDebug on, the report dialog after an exception, mailing the screen and the log
 * through a chooser, and the panel's list and buttons. Mails and viewers are checked through the
 * intents they start, which nextStarted reads.
 */
package ms.biblical.greek.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import ms.biblical.greek.App;
import ms.biblical.greek.Config;
import ms.biblical.greek.MainActivity;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Debug tools.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	/**
	 * Removes the next started intent from the queue, so calls made one after another see starts
	 * one after another.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theLogIsWrittenOnlyWithSettDebugOn() throws Exception {
		App.start();
		File log = new File(Config.appDir, "log.txt");
		Debug.log("Test", "off", true);
		// settDebug is off after start, so logging writes no file.
		assertFalse(log.exists());
		MainApplication.hThis.config.setSetting("settDebug", true);
		Debug.log("Test", "on", true);
		// The line ends with the tag and the message, with two empty tab-separated fields between
		// them.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").endsWith("\tTest\t\t\ton\n"));
	}

	@Test
	public void anExceptionOffersAMailedReport() throws Exception {
		App.start();
		Debug.exception(this, new IllegalStateException("broken"), true);
		// Runs what was posted to the main looper before looking for the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("An error occurred. Do you want to send the report to the developer?", shadowOf(App.dialog()).getMessage());
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent as EXTRA_INTENT; the mail text begins with the
		// exception's class name, its message and the stack, separated by |.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("IllegalStateException | broken | stack:"));
	}

	@Test
	public void theScreenAndTheLogAreMailed() throws Exception {
		App.start();
		Debug.sendDebugScreen();
		// sendDebugScreen leaves exactly one file in the debug folder.
		assertEquals(1, new File(Config.appDir, "debug").list().length);
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		MainApplication.hThis.config.setSetting("settDebug", true);
		Debug.log("Test", "line", true);
		Debug.sendDebugLog(false);
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Biblical Greek debug email", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void thePanelShowsInItsParentWithEntriesAndClearsThem() throws Exception {
		MainActivity main = App.start();
		FrameLayout parent = new FrameLayout(main);
		DebugActivity panel = new DebugActivity(main, parent);
		// The constructor puts the panel's content into parent as its first child.
		View content = parent.getChildAt(0);
		ListView list = content.findViewById(R.id.idDebugList);

		panel.add("entry", "Tag");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tag", App.text(row, R.id.idDebugTag));
		assertEquals("entry", App.text(row, R.id.idDebugLog));
		Thread adder = new Thread(() -> {
			panel.add("one", "Tag");
			panel.add("two", "Tag");
		});
		// The thread is joined and the looper is run, so entries added off the main thread are
		// checked only after that; finding "one" at index 1 shows the order is kept.
		adder.start();
		adder.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one", App.text(list.getAdapter().getView(1, null, list), R.id.idDebugLog));

		content.findViewById(R.id.idDebugActionClear).performClick();
		// Clear asks for confirmation first; the list is empty only after Yes.
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void thePanelMailsAndViewsTheLogAndTheDatabase() throws Exception {
		MainActivity main = App.start();
		MainApplication.hThis.config.setSetting("settDebug", true);
		Debug.log("Test", "line", true);
		FrameLayout parent = new FrameLayout(main);
		new DebugActivity(main, parent);
		parent.findViewById(R.id.idDebugActionEmail).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		parent.findViewById(R.id.idDebugActionViewLogfile).performClick();
		// View log file starts an intent whose data is the file URI of log.txt.
		assertEquals(Uri.fromFile(new File(Config.appDir, "log.txt")), nextStarted().getData());
		parent.findViewById(R.id.idDebugActionViewDatabase).performClick();
		Intent viewer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// View database opens data.dat with ACTION_VIEW.
		assertEquals(Uri.fromFile(new File(Config.appDir, "data.dat")), viewer.getData());
	}
}
