/*
 * Runs the startup update check, the module list screen and the download screen against the module
 * server that App starts, after copying module files from stubs/modules into the app folder.
 * Helpers install a lexicon under an older version, open the download screen and wait for its
 * list, tap the first lexicon, and answer the question about older versions. Results arrive later
 * than the taps, so waits go through App.waitFor, which runs the main looper until each expected
 * state is reached.
 */
package ms.biblical.greek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import ms.biblical.greek.App;
import ms.biblical.greek.Config;
import ms.biblical.greek.MainActivity;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.modules.ModuleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The update check at start, the module list and the module download,
 * with the module server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

	private static void tapDialogItem(int position) {
		// The options dialog lists its choices in idContextMenuItems, and a click by position
		// picks one: 0 checks for updates, 1 deletes.
		ListView items = App.dialog().findViewById(R.id.idContextMenuItems);
		items.performItemClick(null, position, 0);
	}

	/** Installs the server's lexicon as an older version, under the name a download gives it. */
	private static File installLexicon(String version) throws Exception {
		// The file gets a download's name, such as grlexicon_v1.0.db, and its info.version is set
		// to match.
		File file = new File(App.dir(), "grlexicon_v" + version + ".db");
		// renameTo moves the copy that install made.
		App.install("grlexicon.db").renameTo(file);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE info SET version = ?", new Object[] { version });
		db.close();
		return file;
	}

	@Test
	public void anOlderInstalledModuleOffersTheDownloadScreen() throws Exception {
		installLexicon("1.0");
		App.start();

		// The server offers grlexicon 2.0, so an installed 1.0 makes start ask this question.
		assertEquals("Updates of your modules were found. Open the download?", shadowOf(App.dialog()).getTitle());
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		ModuleDownloadActivity download = App.next();
		// The startup question passes action 1; the module list's update option passes 2.
		assertEquals(1, download.getIntent().getIntExtra("action", 0));
		ExpandableListView view = download.findViewById(R.id.idListModuleDownload);
		App.waitFor(() -> view.getExpandableListAdapter() != null);
		ExpandableListAdapter list = view.getExpandableListAdapter();
		// In the full list the second group holds one module, but here only the out-of-date
		// lexicon is listed.
		assertEquals(1, list.getChildrenCount(0));
		assertEquals(0, list.getChildrenCount(1));
	}

	@Test
	public void upToDateModulesGiveTheNoUpdatesToast() throws Exception {
		App.install("grlexicon.db");
		App.start();

		// The installed lexicon has the server's version, so start finds nothing and shows a toast
		// instead of a dialog.
		assertEquals("No updates", ShadowToast.getTextOfLatestToast());
		assertTrue(MainApplication.hThis.modules.getItemsOutOfDate().isEmpty());
	}

	@Test
	public void theListGroupsModulesAndItsOptionsDeleteOrCheckForUpdates() throws Exception {
		File lexicon = App.install("grlexicon.db");
		App.install("grmorphology.db");
		MainActivity main = App.start();
		ModuleList modules = MainApplication.hThis.modules;
		assertEquals(1, modules.getItemsByTypeInclude(1, null, null, null).size());
		assertEquals(0, modules.getItemsByTestament(1, modules.getItemByIdentifier("tr"), new String[] { "grlexicon" }).size());
		// Menu button 3 is Modules.
		ModuleListActivity screen = App.menu(main, 3);
		ExpandableListView view = screen.findViewById(R.id.idListModulesList);
		ExpandableListAdapter list = view.getExpandableListAdapter();

		// Two groups, Lexicons and Morphology, with one module each; the morphology row shows a
		// word count of 18.
		assertEquals(2, list.getGroupCount());
		View group = list.getGroupView(0, false, null, view);
		assertEquals("Lexicons", App.text(group, R.id.idListModulesGroupTitle));
		assertEquals("Greek words with their meanings", App.text(group, R.id.idListModulesGroupDescription));
		assertEquals("1", App.text(group, R.id.idListModulesGroupCount));
		assertEquals("Morphology", App.text(list.getGroupView(1, false, null, view), R.id.idListModulesGroupTitle));
		View row = list.getChildView(1, 0, true, null, view);
		assertEquals("Greek Morphology (sample)", App.text(row, R.id.idListModulesRowTitle));
		assertEquals("18", App.text(row, R.id.idListModulesRowWordcount));

		row = list.getChildView(0, 0, true, null, view);
		row.findViewById(R.id.idListModulesRowOptions).performClick();
		// Option 0 opens the download screen with action 2 for this module's identifier.
		tapDialogItem(0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModuleDownloadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("action", 0));
		assertEquals("grlexicon", intent.getStringExtra("identifier"));

		row.findViewById(R.id.idListModulesRowOptions).performClick();
		// Option 1 is delete, which asks first.
		tapDialogItem(1);
		assertEquals("Delete this module?", shadowOf(App.dialog()).getTitle());
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Deletion completes after the tap returns; the count falls to 2 with the lexicon gone.
		App.waitFor(() -> modules.count() == 2);
		assertFalse(lexicon.exists());
		// The lexicon group stays, now empty, and the morphology group keeps its row.
		assertEquals(0, view.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(1));
	}

	/** Menu 4, once the module list is shown. */
	private static ModuleDownloadActivity downloadScreen() throws Exception {
		return downloadScreen(App.start()).get();
	}

	private static ActivityController<ModuleDownloadActivity> downloadScreen(MainActivity main) throws Exception {
		// Button 4 is Download modules.
		main.findViewById(4).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup runs create, start and resume; the list arrives later, hence the wait for an
		// adapter.
		ActivityController<ModuleDownloadActivity> screen = Robolectric.buildActivity(ModuleDownloadActivity.class, intent).setup();
		ExpandableListView view = screen.get().findViewById(R.id.idListModuleDownload);
		App.waitFor(() -> view.getExpandableListAdapter() != null);
		return screen;
	}

	/** Taps the first lexicon of the download list: the server's grlexicon 2.0. */
	private static void downloadLexicon(ModuleDownloadActivity screen) {
		ExpandableListView view = screen.findViewById(R.id.idListModuleDownload);
		view.expandGroup(0);
		// With group 0 expanded, flat position 1 is its first child, because position 0 is the
		// group header.
		view.performItemClick(null, 1, 0);
	}

	/** Waits for the question on older versions, answers Yes and waits for the reloaded list. */
	private static void deleteOlderVersions() throws Exception {
		// The question comes only after the download finishes, so the test waits for it.
		App.waitFor(() -> App.dialog() != null && "Delete older versions?".equals(shadowOf(App.dialog()).getTitle()));
		App.tap(App.dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		ModuleList modules = MainApplication.hThis.modules;
		// Waits until the reloaded list holds the lexicon again, now at 2.0, next to tr.
		App.waitFor(() -> modules.getItemByIdentifier("grlexicon") != null);
		assertEquals("2.0", modules.getItemByIdentifier("grlexicon").version);
		assertEquals(2, modules.count());
	}

	@Test
	public void downloadingListsTheServersModulesAndInstallsATappedOne() throws Exception {
		ModuleDownloadActivity screen = downloadScreen();
		ExpandableListView view = screen.findViewById(R.id.idListModuleDownload);
		ExpandableListAdapter list = view.getExpandableListAdapter();
		assertEquals("Lexicons", App.text(list.getGroupView(0, false, null, view), R.id.idListModuleDownloadGroupTitle));
		assertEquals("1", App.text(list.getGroupView(1, false, null, view), R.id.idListModuleDownloadGroupCount));
		// A row title adds the short title in parentheses.
		assertEquals("Greek-English Lexicon (sample) (GEL)", App.text(list.getChildView(0, 0, true, null, view), R.id.idListModuleDownloadRowTitle));

		downloadLexicon(screen);
		ModuleList modules = MainApplication.hThis.modules;
		App.waitFor(() -> modules.getItemByIdentifier("grlexicon") != null);
		// The download is saved as grlexicon_v2.0.db in the app folder.
		assertTrue(new File(Config.appDir + "grlexicon_v2.0.db").exists());
		assertEquals("Downloaded", App.text(list.getChildView(0, 0, true, null, view), R.id.idListModuleDownloadRowDownloaded));
		// A second tap on a downloaded row only shows a toast saying so.
		view.performItemClick(null, 1, 0);
		assertEquals("Greek-English Lexicon (sample) is already downloaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yesDeletesEveryOlderVersionOfADownloadedModule() throws Exception {
		File older = installLexicon("1.0");
		File old = installLexicon("1.5");
		// Two older versions are installed, and Yes removes both, not just one.
		downloadLexicon(downloadScreen());
		deleteOlderVersions();
		assertFalse(older.exists());
		assertFalse(old.exists());
	}

	@Test
	public void backDuringAnUpdateAsksOnTheMainScreen() throws Exception {
		File older = installLexicon("1.0");
		MainActivity main = App.start();
		ActivityController<ModuleDownloadActivity> screen = downloadScreen(main);
		downloadLexicon(screen.get());
		// Back is pressed while the update runs and the screen is then destroyed; the question
		// appears on the main screen once that screen resumes.
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// Resumes main by hand, as returning to it would.
		new Instrumentation().callActivityOnResume(main);
		deleteOlderVersions();
		assertFalse(older.exists());
	}

	@Test
	public void aFailedListShowsTheErrorAndARetryThatFetchesItAgain() throws Exception {
		ModuleDownloadActivity screen = downloadScreen();
		ExpandableListView view = screen.findViewById(R.id.idListModuleDownload);
		// The server is stopped so the refresh fails; finally restarts it even if an assert fails,
		// so later tests still find a server.
		App.stopServer();
		try {
			screen.findViewById(R.id.idListModuleOptionsRefresh).performClick();
			View retry = screen.findViewById(R.id.idListModuleRefresh);
			// The retry button appears once the failed fetch has come back.
			App.waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals("Download error", shadowOf(App.dialog()).getTitle());
			assertEquals("The module list could not be downloaded.", App.text(screen.getWindow().getDecorView(), R.id.idListModuleStatus));
			// The list is hidden while the error text shows.
			assertEquals(View.INVISIBLE, view.getVisibility());
		} finally {
			App.startServer();
		}
		// Retry fetches the list again from the restarted server, and the list reappears with both
		// groups.
		screen.findViewById(R.id.idListModuleRefresh).performClick();
		App.waitFor(() -> view.getVisibility() == View.VISIBLE);
		assertNotNull(view.getExpandableListAdapter());
		assertEquals(2, view.getExpandableListAdapter().getGroupCount());
		assertEquals(1, view.getExpandableListAdapter().getChildrenCount(1));
	}
}
