/*
 * Checks the settings screen, the exit paths of the main screen, and the ongoing notification that
 * keeps the app in the task bar. Settings are changed in the preference screen and take effect
 * when the screen is left with Back. Tests that need the task-bar entry store the preference
 * before starting the app. Notifications are read through Robolectric's shadow of the system
 * NotificationManager, looked up by one fixed id.
 */
package ms.biblical.greek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;

import ms.biblical.greek.App;
import ms.biblical.greek.MainActivity;
import ms.biblical.greek.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Settings, exit and the app in the task bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every lookup uses this id, so it has to equal the id the app posts its task-bar entry under;
	 * otherwise getNotification returns null.
	 */
	private static final int TASK_BAR = 1796417;

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static MainActivity startInTaskBar() throws Exception {
		// commit writes synchronously, so the setting is stored before App.start runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("settAppInTaskBar", true).commit();
		return App.start();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsAreReadOnLeavingAndALongPressTogglesDeveloperMode() throws Exception {
		// Menu item 5 of the main screen opens the settings.
		SettingsActivity settings = App.menu(App.start(), 5);
		// Runs the posted main-looper work so the preference screen is complete before
		// findPreference is called.
		shadowOf(Looper.getMainLooper()).idle();
		for (String key : new String[] { "settDebug", "settDebugExceptionSend", "settAppBasePath", "settKeepDisplayOn", "settModulesCheckUpdates" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		((CheckBoxPreference) settings.findPreference("settAppInTaskBar")).setChecked(true);
		// Checking the box alone posts nothing; the entry appears only after the screen is left.
		assertNull(notifications().getNotification(TASK_BAR));

		ListView list = settings.getListView();
		int debug = 0;
		while (!"settDebug".equals(((Preference) list.getAdapter().getItem(debug)).getKey())) debug++;
		// The first long press turns developer mode on. Each assertion passes the opposite default
		// to getSetting, so a missing value cannot make it pass.
		list.getOnItemLongClickListener().onItemLongClick(list, null, debug, 0);
		assertTrue(MainApplication.hThis.config.getSetting("settDeveloper", false));
		list.getOnItemLongClickListener().onItemLongClick(list, null, debug, 0);
		assertFalse(MainApplication.hThis.config.getSetting("settDeveloper", true));

		// Back finishes the screen and applies the changed settings, which is when the ongoing
		// notification is posted.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		Notification notification = notifications().getNotification(TASK_BAR);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void aNewModuleFolderIsCreatedAtTheNextStart() throws Exception {
		SettingsActivity settings = App.menu(App.start(), 5);
		File folder = new File(Environment.getExternalStorageDirectory(), "greek");
		((EditTextPreference) settings.findPreference("settAppBasePath")).setText(folder.getPath() + "/");
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// the next start: a new process builds Config and the module list again
		MainApplication.hThis.config = null;
		MainApplication.hThis.modules = null;
		MainActivity main = App.start();
		// data.dat in the new folder shows the folder was created and filled at start.
		assertTrue(new File(folder, "data.dat").exists());
		// View id 6 is the exit control clicked in the next test.
		assertNotNull(main.findViewById(6));
	}

	@Test
	public void exitFinishesTheMainScreen() throws Exception {
		MainActivity main = App.start();
		main.findViewById(6).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeExitingAndCancelsTheTaskBarEntry() throws Exception {
		MainActivity main = startInTaskBar();
		assertNotNull(notifications().getNotification(TASK_BAR));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Back on the main screen asks first.
		assertEquals("Do you really want to close Biblical Greek?", shadowOf(App.dialog()).getTitle());
		// The negative button keeps the app open.
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		// Confirming the exit also removes the task-bar entry.
		assertNull(notifications().getNotification(TASK_BAR));
	}

	@Test
	public void theTaskBarEntryOpensNotificationActivityWhichCloses() throws Exception {
		startInTaskBar();
		// The saved intent of the notification's PendingIntent shows which activity a tap would
		// open.
		Intent intent = shadowOf(notifications().getNotification(TASK_BAR).contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
		// NotificationActivity is already finishing right after create.
		assertTrue(Robolectric.buildActivity(NotificationActivity.class, intent).create().get().isFinishing());
	}
}
