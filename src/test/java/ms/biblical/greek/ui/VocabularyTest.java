/*
 * Drives the vocabulary form and its drill on the sample lexicon installed from grlexicon.db. The
 * form helper installs the lexicon and starts the main screen once per test, then opens the form
 * with a mode and a word count; start presses Start and waits for the first word. The tests use
 * mode 0 for multiple choice, 1 for writing and 2 for learning. They also cover the learned flag
 * stored in the database, a missing accented form, the passage selector and the HTML export.
 */
package ms.biblical.greek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
 * The vocabulary form and drill on the sample lexicon. With "order by occurrence"
 * and the form's frequency range 30 to 5000 the drill runs ἐν, εἰμί, οὗτος, θεός, ...
 */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {

	/**
	 * JUnit makes a new instance for each test, so this is null at the start of every test and
	 * form() installs the lexicon once per test. A test that sets it first, as the fallback test
	 * does, keeps its own database.
	 */
	private MainActivity main;

	private VocabularyActivity form(int mode, String count) throws Exception {
		if (main == null) {
			App.install("grlexicon.db");
			main = App.start();
		}
		// Menu item 2 of the main screen opens the vocabulary form.
		VocabularyActivity form = App.menu(main, 2);
		((Spinner) form.findViewById(R.id.idVocabularyMode)).setSelection(mode);
		((EditText) form.findViewById(R.id.idVocabularyCount)).setText(count);
		((CheckBox) form.findViewById(R.id.idVocabularyOrderOccurrence)).setChecked(true);
		return form;
	}

	private static VocabularyExerciseActivity start(VocabularyActivity form) throws Exception {
		form.findViewById(R.id.idVocabularyStart).performClick();
		VocabularyExerciseActivity drill = App.next();
		// Words load asynchronously; the drill is returned only once the first word is shown.
		App.waitFor(() -> App.text(drill, R.id.idExerciseWord).length() > 0);
		return drill;
	}

	/**
	 * With equal true this returns the first answer whose text is exactly text; with equal false
	 * it returns the first whose text differs. It throws an AssertionError naming text when no
	 * answer fits.
	 */
	private static View answer(VocabularyExerciseActivity drill, String text, boolean equal) {
		ViewGroup stack = drill.findViewById(R.id.idExerciseAnswersStack);
		for (int i = 0; i < stack.getChildCount(); i++) {
			View answer = stack.getChildAt(i).findViewById(R.id.idExerciseAnswerText);
			if (App.text(answer, R.id.idExerciseAnswerText).equals(text) == equal) return answer;
		}
		throw new AssertionError(text);
	}

	private static int color(View view) {
		// The cast throws if the background is not a plain colour.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theFormRestoresWhatItSavedAndHandsItOn() throws Exception {
		VocabularyActivity form = form(1, "7");
		((CheckBox) form.findViewById(R.id.idVocabularyPOSNouns)).setChecked(true);
		form.findViewById(R.id.idVocabularyStart).performClick();
		// The next started intent is read without launching the drill, to check the extras the
		// form passes on.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("mode", 0));
		assertEquals("7", intent.getStringExtra("count"));
		assertTrue(intent.getBooleanExtra("nouns", false));

		// Reopening the form shows the values saved when Start was pressed.
		form = App.menu(main, 2);
		assertEquals(1, ((Spinner) form.findViewById(R.id.idVocabularyMode)).getSelectedItemPosition());
		assertEquals("7", App.text(form, R.id.idVocabularyCount));
		// The answer count was never set here, so 4 is the value the form keeps on its own.
		assertEquals("4", App.text(form, R.id.idVocabularyAnswersCount));
		assertTrue(((CheckBox) form.findViewById(R.id.idVocabularyPOSNouns)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.idVocabularyOrderOccurrence)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.idVocabularyPOSVerbs)).isChecked());
	}

	@Test
	public void withoutALexiconTheFormSaysSoAndCloses() throws Exception {
		// Nothing is installed, so the form has no lexicon.
		VocabularyActivity form = App.menu(App.start(), 2);
		AlertDialog box = App.dialog();
		assertEquals("No lexicon", shadowOf(box).getTitle());
		App.tap(box.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(form.isFinishing());
	}

	@Test
	public void multipleChoiceScoresTapsAndFinishes() throws Exception {
		// A count of 2 limits the drill to ἐν and εἰμί.
		VocabularyExerciseActivity drill = start(form(0, "2"));
		assertEquals("ἐν", App.text(drill, R.id.idExerciseWord));
		assertEquals("en", App.text(drill, R.id.idExerciseWordTransliteration));
		assertEquals("2752x", App.text(drill, R.id.idExerciseWordOccurreces));
		// Multiple choice offers four answers, the right one among them.
		assertEquals(4, ((ViewGroup) drill.findViewById(R.id.idExerciseAnswersStack)).getChildCount());
		App.tap(answer(drill, "in", true));
		assertEquals("1.0", App.text(drill, R.id.idExerciseCorrect));

		assertEquals("εἰμί", App.text(drill, R.id.idExerciseWord));
		View right = answer(drill, "to be", true);
		// This is the first answer that is not "to be", so it is one of the wrong ones.
		View wrong = answer(drill, "to be", false);
		App.tap(wrong);
		assertEquals("1.0", App.text(drill, R.id.idExerciseWrong));
		// The score stays 1.0 after the wrong tap, while Wrong rises to 1.0.
		assertEquals("1.0", App.text(drill, R.id.idExerciseScore));
		assertEquals(drill.getResources().getColor(R.color.wrongBg), color(wrong));
		// After a wrong tap, the tapped answer turns wrongBg and the right one correctBg.
		assertEquals(drill.getResources().getColor(R.color.correctBg), color(right));
		assertEquals(View.VISIBLE, drill.findViewById(R.id.idExerciseContinue).getVisibility());

		// Continue after the last of the two words ends the drill with the completion dialog.
		App.tap(drill.findViewById(R.id.idExerciseContinue));
		assertEquals("Exercise completed", shadowOf(App.dialog()).getTitle());
		View restart = drill.findViewById(R.id.idExerciseRestart);
		assertEquals(View.VISIBLE, restart.getVisibility());
		App.tap(restart);
		App.waitFor(() -> App.text(drill, R.id.idExerciseWord).equals("ἐν"));
		// Restart goes back to word 1 of 2, and all three score fields go back to "0".
		assertEquals("1/2", App.text(drill, R.id.idExerciseCounter));
		for (int id : new int[] { R.id.idExerciseScore, R.id.idExerciseCorrect, R.id.idExerciseWrong }) {
			assertEquals("0", App.text(drill, id));
		}
		App.tap(answer(drill, "in", true));
		assertEquals("1.0", App.text(drill, R.id.idExerciseScore));
	}

	@Test
	public void writingChecksTheTypedMeaning() throws Exception {
		// Writing mode with three words: ἐν, εἰμί, οὗτος.
		VocabularyExerciseActivity drill = start(form(1, "3"));
		EditText input = drill.findViewById(R.id.idExerciseAnswerInput);
		input.setText("in");
		// Enter in the input submits like Check; idling the looper runs the work it posts.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0", App.text(drill, R.id.idExerciseCorrect));

		input = drill.findViewById(R.id.idExerciseAnswerInput);
		input.setText("abc");
		App.tap(drill.findViewById(R.id.idExerciseCheck));
		assertEquals("1.0", App.text(drill, R.id.idExerciseWrong));
		// A wrong typed answer is rewritten as the typed text, " x ", then the right meaning.
		assertEquals("abc x to be", input.getText().toString());

		App.tap(drill.findViewById(R.id.idExerciseContinue));
		assertEquals("οὗτος", App.text(drill, R.id.idExerciseWord));
		// Checking with the input left empty also counts as wrong, so Wrong goes from 1.0 to 2.0.
		App.tap(drill.findViewById(R.id.idExerciseCheck));
		assertEquals("2.0", App.text(drill, R.id.idExerciseWrong));
	}

	@Test
	public void learningWalksTheWordsAndStopsAtTheEnds() throws Exception {
		VocabularyExerciseActivity drill = start(form(2, "2"));
		// Learning mode shows the meaning at once.
		assertEquals("in", App.text(drill, R.id.idExerciseAnswerText));
		// Prev on the first word does nothing, so the following Next lands on word 2 of 2.
		App.tap(drill.findViewById(R.id.idExercisePrev));
		App.tap(drill.findViewById(R.id.idExerciseNext));
		assertEquals("εἰμί", App.text(drill, R.id.idExerciseWord));
		assertEquals("to be", App.text(drill, R.id.idExerciseAnswerText));
		assertEquals("2/2", App.text(drill, R.id.idExerciseCounter));
		// Next on the last word stays there, so the following Prev returns to word 1.
		App.tap(drill.findViewById(R.id.idExerciseNext));
		App.tap(drill.findViewById(R.id.idExercisePrev));
		assertEquals("ἐν", App.text(drill, R.id.idExerciseWord));
		assertEquals("1/2", App.text(drill, R.id.idExerciseCounter));
	}

	@Test
	public void theLearnedBoxMarksTheWordAndTheFiltersSelectOnIt() throws Exception {
		VocabularyExerciseActivity drill = start(form(2, ""));
		// εἰμί (id 3) first, so that the row of ἐν (id 1) is not the first row of the table
		App.tap(drill.findViewById(R.id.idExerciseNext));
		// Both words get marked, εἰμί first and then ἐν.
		App.tap(drill.findViewById(R.id.idExerciseLearned));
		App.tap(drill.findViewById(R.id.idExercisePrev));
		App.tap(drill.findViewById(R.id.idExerciseLearned));
		// Each marked word is a row of the learned table, keyed by the module identifier.
		Cursor learned = MainApplication.hThis.config.db.getItemsById("grlexicon", "identifier", "learned");
		assertEquals(2, learned.getCount());
		// The first row belongs to εἰμί (id 3), the word marked first.
		assertEquals(3, learned.getInt(learned.getColumnIndex("id_word")));

		VocabularyActivity form = form(2, "");
		((CheckBox) form.findViewById(R.id.idVocabularyLearned)).setChecked(true);
		drill = start(form);
		assertEquals("ἐν", App.text(drill, R.id.idExerciseWord));
		assertEquals("1/2", App.text(drill, R.id.idExerciseCounter));
		assertTrue(((CheckBox) drill.findViewById(R.id.idExerciseLearned)).isChecked());

		form = App.menu(main, 2);
		((CheckBox) form.findViewById(R.id.idVocabularyLearned)).setChecked(false);
		((CheckBox) form.findViewById(R.id.idVocabularyNotlearned)).setChecked(true);
		drill = start(form);
		// The not-learned filter leaves the other fourteen words, none of them ticked.
		assertEquals("1/14", App.text(drill, R.id.idExerciseCounter));
		assertFalse(((CheckBox) drill.findViewById(R.id.idExerciseLearned)).isChecked());
	}

	@Test
	public void onlyLearnedWordsWithNoneLearnedGiveNoWord() throws Exception {
		// Nothing is marked in this fresh test, so a learned-only drill has no words.
		VocabularyActivity form = form(2, "");
		((CheckBox) form.findViewById(R.id.idVocabularyLearned)).setChecked(true);
		form.findViewById(R.id.idVocabularyStart).performClick();
		VocabularyExerciseActivity drill = App.next();
		// The word field stays empty here, so the wait is on isLoading rather than on the word.
		App.waitFor(() -> !drill.isLoading);
		assertEquals("", App.text(drill, R.id.idExerciseWord));
		// Ticking the box with no word shown adds no row, and the lookup still returns null.
		App.tap(drill.findViewById(R.id.idExerciseLearned));
		assertEquals(null, MainApplication.hThis.config.db.getItemsById("grlexicon", "identifier", "learned"));
	}

	@Test
	public void anAccentedFormThatIsMissingFallsBackToThePlainOne() throws Exception {
		// The database file is changed before App.start, so the app reads the altered row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.install("grlexicon.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Row 1 is ἐν; only its accented columns are cleared.
		db.execSQL("UPDATE data SET from_accented = NULL, to_accented = NULL WHERE id = 1");
		db.close();
		// Setting main here keeps form() from installing a fresh lexicon over the change.
		main = App.start();
		VocabularyActivity form = form(2, "2");
		((CheckBox) form.findViewById(R.id.idVocabularyAspiration)).setChecked(true);
		VocabularyExerciseActivity drill = start(form);
		// With accents on, the meaning still shows, taken from the plain columns.
		assertEquals("in", App.text(drill, R.id.idExerciseAnswerText));
	}

	@Test
	public void thePassageSelectorTakesPassagesThatDoNotFitItsBooks() throws Exception {
		PassageSelector selector = new PassageSelector(App.start(), MainApplication.hThis.modules.getItemByIdentifier("tr"));
		// An abbreviation that matches no book leaves the start book at -1.
		selector.setPassage("Jn 1");
		assertEquals(-1, selector.from.book);
		// A chapter the book lacks, a plain chapter and a bare book name are all taken without an
		// exception; the bare name comes back unchanged.
		selector.setPassage("John 22,1");
		selector.setPassage("John 1,5");
		selector.setPassage("John");
		assertEquals("John", selector.getPassage());
	}

	@Test
	public void aPassageLimitsTheWordsAndTheListIsExported() throws Exception {
		VocabularyActivity form = form(2, "100");
		App.tap(form.findViewById(R.id.idVocabularySelectPassage));
		AlertDialog selector = App.dialog();
		// Each row names a grid, then the positions to click in it, in order. The positions are
		// zero-based, so 3, 0, 2 picks the fourth book, chapter 1, verse 3, shown as John 1,3.
		int[][] picks = { { R.id.idPassageSelectorPassagesGridFrom, 3, 0, 0 }, { R.id.idPassageSelectorPassagesGridTo, 3, 0, 2 } };
		for (int[] pick : picks) {
			AdapterView<?> grid = selector.findViewById(pick[0]);
			for (int i = 1; i < 4; i++) grid.performItemClick(null, pick[i], 0);
		}
		App.tap(selector.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("John 1,1 - John 1,3", App.text(form, R.id.idVocabularyPassage));

		VocabularyExerciseActivity drill = start(form);
		// The passage limits the drill to ten words although the count is 100.
		assertEquals("1/10", App.text(drill, R.id.idExerciseCounter));
		String words = "";
		for (int i = 0; i < 10; i++) {
			words += App.text(drill, R.id.idExerciseWord) + " ";
			// Next on the tenth word stays there, so ten taps are enough.
			App.tap(drill.findViewById(R.id.idExerciseNext));
		}
		assertEquals("ἐν εἰμί οὗτος θεός πᾶς πρός γίνομαι διά λόγος ἀρχή ", words);

		shadowOf(drill).clickMenuItem(R.id.idMenuVocabularyExerciseExport);
		shadowOf(drill).clickMenuItem(R.id.idMenuVocabularyExerciseExport);
		// The export file is named after the passage text and written in Config.appDir.
		String html = new String(Files.readAllBytes(new File(Config.appDir, "John 1,1 - John 1,3.html").toPath()), "UTF-8");
		// Splitting on "<tr>" yields one piece more than there are rows, so 11 pieces mean ten
		// rows, one per word.
		assertEquals(11, html.split("<tr>").length);
		assertTrue(html.contains("<strong>ἀρχή</strong></td><td style=\"width: 45%\">beginning</td><td style=\"width: 10%\">746</td>"));
		// The export then opens a chooser around a mail intent that attaches the file as
		// EXTRA_STREAM.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertNotEquals(null, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
