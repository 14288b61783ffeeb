/*
 * Starts the app and checks the main menu, the version line and that startup created the learned
 * table in data.dat.
 */
package ms.biblical.greek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheMenuAndTheVersionAndCreatesTheLearnedTable() throws Exception {
		MainActivity activity = App.start();

		ViewGroup menu = activity.findViewById(R.id.idMainActivityMainmenuLayout);
		String[] labels = { "Morphology", "Vocabulary", "Modules", "Download modules", "Settings", "Exit" };
		assertEquals(6, menu.getChildCount());
		for (int i = 0; i < 6; i++) {
			Button button = (Button) menu.getChildAt(i);
			assertEquals(labels[i], button.getText().toString());
			// Button ids run 1 to 6 in menu order; App.menu(main, 3) and the click on id 4 in
			// ModulesTest rely on this.
			assertEquals(i + 1, button.getId());
		}
		assertEquals("Biblical Greek 1.4.1", ((TextView) activity.findViewById(R.id.idMainActivityVersion)).getText().toString());

		File data = new File(Config.appDir, "data.dat");
		// Opened separately and read-only, so the check sees what the app wrote to disk.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(data.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertTrue(db.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = 'learned'", null).moveToFirst());
		db.close();
	}
}
