/*
 * Tests DBHandler through a DBSdCard on a fresh temporary file in each test, filled with four rows
 * of the learned table. Each test pins down one rule of the query builder: what getItems returns,
 * how pending parts combine and are cleared, id lookups, deletes, quoting, and the exception
 * switch.
 */
package ms.biblical.greek.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	private File dir;
	private DBSdCard db;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("db").toFile();
		db = new DBSdCard(RuntimeEnvironment.getApplication(), dir, "data.dat", true);
		db.create("learned", "id INTEGER PRIMARY KEY, id_word INTEGER, identifier TEXT");
		db.createIndex("identifier", "learned");
		// INTEGER PRIMARY KEY numbers these rows 1 to 4 in order; ids 1 and 4 share id_word 1.
		String[][] rows = { { "1", "a" }, { "2", "a" }, { "3", "b" }, { "1", "it's" } };
		for (String[] row : rows) {
			db.addValue("id_word", row[0]);
			db.addValue("identifier", row[1]);
			db.insert("learned");
		}
	}

	@Test
	public void openingCreatesOnlyWhenAsked() {
		assertTrue(db.isInitialized());
		assertTrue(db.isTable("learned"));
		assertFalse(db.isTable("missing"));
		// Opening a missing file read-only and without create leaves the handler uninitialized,
		// and no file appears.
		assertFalse(new DBSdCard(RuntimeEnvironment.getApplication(), dir, "none.db", false, true).isInitialized());
		assertFalse(new File(dir, "none.db").exists());
	}

	@Test
	public void getItemsGivesTheFirstRowOrNull() {
		db.addOrderBy("id", "DESC");
		Cursor c = db.getItems("learned");
		// The cursor comes back on row 0, here id 4 because of DESC, and still holds all four
		// rows.
		assertEquals(0, c.getPosition());
		assertEquals(4, c.getInt(c.getColumnIndex("id")));
		assertEquals(4, c.getCount());
		db.addWhere("id_word = 9");
		assertNull(db.getItems("learned"));
	}

	@Test
	public void conditionsAreJoinedWithAndAndAParenthesisSpansTwoCalls() {
		db.addWhere("(`id` >= 2");
		// The two halves make one parenthesized range, ids 2 and 3; adding identifier a leaves
		// only id 2.
		db.addWhere("`id` <= 3)");
		db.addWhere("identifier = 'a'");
		Cursor c = db.getItems("learned");
		assertEquals("SELECT * FROM `learned` WHERE (`id` >= 2 AND `id` <= 3) AND identifier = 'a'", db.getLastQuery());
		assertEquals(1, c.getCount());
		assertEquals(2, c.getInt(c.getColumnIndex("id")));
	}

	@Test
	public void pendingPartsAreClearedByTheQuery() {
		db.addWhere("id_word = 1");
		db.addOrderBy("RANDOM()", "");
		db.addGroupBy("identifier");
		db.setLimit(1);
		assertEquals("SELECT * FROM `learned` WHERE id_word = 1 GROUP BY identifier ORDER BY RANDOM() LIMIT 1", db.getItemsQuery("learned"));
		// Everything set before the first call was used up by it.
		assertEquals("SELECT * FROM `learned`", db.getItemsQuery("learned"));
		// Setting 0 restores the default, so getItems returns all four rows.
		db.setLimit(0);
		assertEquals(4, db.getItems("learned").getCount());
	}

	@Test
	public void subQueriesReplaceTheTableAndGiveTheColumnsOfTheFirst() {
		db.setNoBaseTable(true);
		db.addTableSubQuery("w1", "SELECT * FROM `learned` WHERE identifier = 'a'");
		db.addTableSubQuery("w2", "SELECT * FROM `learned` WHERE identifier = 'b'");
		db.addWhere("w1.id_word < w2.id_word");
		// w1 holds ids 1 and 2 (id_word 1 and 2) and w2 holds id 3 (id_word 3); both w1 rows pass
		// the condition, giving 2 rows with w1's three columns.
		Cursor c = db.getItems("learned");
		assertEquals(3, c.getColumnCount());
		assertEquals(2, c.getCount());
		assertEquals("a", c.getString(c.getColumnIndex("identifier")));
	}

	@Test
	public void anIdLookupKeepsThePendingCondition() {
		db.addWhere("identifier = " + db.q("a"));
		// The pending identifier = 'a' keeps only id 1 of the two id_word 1 rows; the next call,
		// without that condition, finds ids 1 and 4.
		Cursor c = db.getItemById(1, "id_word", "learned");
		assertEquals(1, c.getCount());
		assertEquals(1, c.getInt(c.getColumnIndex("id")));
		assertEquals(2, db.getItemsById(1, "id_word", "learned").getCount());
		// Column index 2 is identifier.
		assertEquals("b", db.getItemById(3, "learned").getString(2));
	}

	@Test
	public void removeDeletesByColumn() {
		// Ids 1 and 4 are removed and two rows stay.
		assertEquals(2, db.removeById(1, "id_word", "learned"));
		assertNull(db.getItemsById(1, "id_word", "learned"));
		assertEquals(2, db.getItems("learned").getCount());
	}

	@Test
	public void aQuoteInAValueIsDoubled() {
		assertEquals("'it''s'", db.q("it's"));
		assertEquals("NULL", db.q(null));
		db.addWhere("identifier = " + db.q("it's"));
		// Column 0 is id, and the only row whose identifier is it's has id 4.
		assertEquals(4, db.getItems("learned").getInt(0));
	}

	@Test
	public void exceptionsThrowWhenOnAndGiveNullWhenOff() {
		try {
			db.getItems("missing");
			fail();
		} catch (SQLiteException e) {
			// on by default
		}
		db.setEnabledExceptions(false);
		assertNull(db.getItems("missing"));
		// This condition is dropped along with the failed query, so the next query counts all four
		// rows.
		db.addWhere("id = 1");
		assertNull(db.getItems("missing"));
		db.setEnabledExceptions(true);
		assertEquals(4, db.getItems("learned").getCount());
	}
}
