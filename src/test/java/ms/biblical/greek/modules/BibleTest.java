/*
 * Runs Bible.search, Module and the static Book helpers against a copy of the shipped tr.db, whose
 * hits here lie in John 1:1 to 1:5. The search helper turns a result cursor into "position word"
 * strings. A position packs book, chapter and verse, as 43001002 does for John 1:2.
 */
package ms.biblical.greek.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ms.biblical.greek.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bible search and passage text on the shipped tr module.
 */
@RunWith(RobolectricTestRunner.class)
public class BibleTest {

	private Module tr;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("modules").toFile();
		// Each test gets a fresh copy, so the test that rewrites info can't affect the others.
		Files.copy(new File("src/main/assets/modules/tr.db").toPath(), new File(dir, "tr.db").toPath());
		Config.appDir = dir.getPath() + File.separator;
		tr = new Module(new File(dir, "tr.db"));
	}

	private ArrayList<String> search(String expr, int from, int to) {
		ArrayList<String> found = new ArrayList<String>();
		Cursor c = new Bible(tr).search(expr, from, to);
		// search gives null when nothing matches, and otherwise a cursor already on its first row,
		// hence the do-while.
		if (c != null) {
			do {
				found.add(c.getInt(c.getColumnIndex("position")) + " " + c.getString(c.getColumnIndex("word")));
			} while (c.moveToNext());
			c.close();
		}
		return found;
	}

	@Test
	public void searchFindsWordsPatternsStrongsAndMorphology() {
		// Latin letters with * match ανθρωπων. A trailing or leading * makes a prefix or suffix
		// pattern, a bare number is a Strong's number, number@code adds morphology, and @code
		// alone matches morphology only. 0, 0 means no range.
		assertEquals("[43001001 λογος, 43001001 λογος, 43001001 λογος]", search("λογος", 0, 0).toString());
		assertEquals("[43001004 ανθρωπων]", search("anthr*", 0, 0).toString());
		assertEquals("[43001001 θεον, 43001001 θεος, 43001002 θεον]", search("2316", 0, 0).toString());
		assertEquals(3, search("3588@T-NSM", 0, 0).size());
		assertEquals("[43001004 η]", search("3588@T-NSF", 43001004, 43001004).toString());
		assertNull(new Bible(tr).search("ουρανος"));
		assertEquals("[43001003 εγενετο, 43001003 εγενετο]", search("εγεν*", 0, 0).toString());
		assertEquals("[43001001 λογος, 43001001 λογος, 43001001 λογος]", search("*ογος", 0, 0).toString());
		assertEquals("[43001003 εγενετο, 43001003 εγενετο, 43001005 κατελαβεν]", search("@V-2A", 0, 0).toString());
	}

	@Test
	public void aPhraseNeedsAdjacentWordsAndGivesOneRowAVerse() {
		// A phrase matches only in its word order and gives one row per verse, holding its first
		// word; extra spaces between the words don't count.
		assertEquals("[43001001 ο]", search("ο λογος", 0, 0).toString());
		assertEquals("[43001004 και, 43001005 και]", search("και η", 0, 0).toString());
		assertEquals("[]", search("λογος ο", 0, 0).toString());
		assertEquals("[43001001 ο]", search("ο  λογος", 0, 0).toString());
	}

	@Test
	public void alternativesAreJoinedAndARangeLimitsThem() {
		assertEquals(4, search("ζωη, φως", 0, 0).size());
		// Alternatives are split at commas and their hits are joined: the phrase's row plus both
		// ζωη rows.
		assertEquals("[43001001 ο, 43001004 ζωη, 43001004 ζωη]", search("ο λογος, ζωη", 0, 0).toString());
		assertEquals(5, search("εν", 0, 0).size());
		// The range 43001002 to 43001005 drops the one εν in verse 1, so 5 hits become 4.
		assertEquals(4, search("εν", 43001002, 43001005).size());
		assertEquals("[43001005 φως]", search("ζωη, φως", 43001005, 43001005).toString());
	}

	@Test
	public void passageContentJoinsTheWordsAndHighlightsMatches() {
		assertEquals("οὗτος ἦν ἐν ἀρχῇ πρὸς τὸν θεόν", Book.getPassageContent(tr, 43001002).content);
		// θεόν and θεὸς in verse 1 plus θεόν in verse 2 give 3 highlights.
		Book.BookPassageContent content = Book.getPassageContent(tr, 43001001, 43001002, "2316");
		assertEquals(3, content.highlightedCount);
		assertEquals("οὗτος ἦν ἐν ἀρχῇ πρὸς τὸν <font color='#c62828'>θεόν</font>", Book.getPassageContent(tr, 43001002, "θεος").content);
		assertEquals(0, Book.getPassageContent(tr, 43001002, "ζωη").highlightedCount);
		assertEquals("Ἐν ἀρχῇ ἦν ὁ L καὶ ὁ L ἦν πρὸς τὸν θεόν καὶ θεὸς ἦν ὁ L".replace("L", "<font color='#c62828'>λόγος</font>"),
				Book.getPassageContent(tr, 43001001, 43001001, "λογ").content);
		Book.BookPassageContent phrases = Book.getPassageContent(tr, 43001001, 43001001, "ho logos, theos");
		// ὁ λόγος occurs three times, giving 6 words, and θεόν and θεὸς add 2 more: 8.
		assertEquals(8, phrases.highlightedCount);
		assertTrue(phrases.content.startsWith("Ἐν ἀρχῇ ἦν <font color='#c62828'>ὁ</font> <font color='#c62828'>λόγος</font> καὶ "));
		assertEquals(1, Book.getPhraseCount("ὁ λόγος", "λόγος"));
		// The parenthesis is counted as a plain character.
		assertEquals(1, Book.getPhraseCount("a (b", "("));
	}

	@Test
	public void aMissingShortTitleIsMadeOfTheTitlesInitials() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(tr.file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE info SET titleshort = '', title = ?", new Object[] { " Textus  Receptus" });
		db.close();
		// With an empty short title, the initials of the title's words are used and extra spaces
		// are ignored: " Textus  Receptus" gives TR.
		assertEquals("TR", new Module(tr.file).titleShort);
	}

	@Test
	public void passageStringsGivePositionRanges() {
		Book.BookPassage verse = Book.getPositionFromPassageString(tr, "John 1:1");
		assertEquals(43001001, verse.from);
		assertEquals(43001001, verse.to);
		Book.BookPassage chapter = Book.getPositionFromPassageString(tr, "John 1");
		// A whole chapter spans from its 000 position to the 000 position of the next chapter.
		assertEquals(43001000, chapter.from);
		assertEquals(43002000, chapter.to);
		Book.BookPassage range = Book.getPositionFromPassageString(tr, "John 1:1 - John 1:3");
		assertEquals(43001001, range.from);
		assertEquals(43001003, range.to);
		// A book name can be looked up without a module.
		assertEquals("Matthew", Book.getBookName(null, 39));
	}
}
