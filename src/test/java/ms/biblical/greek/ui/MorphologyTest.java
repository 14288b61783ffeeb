/*
 * Drives the morphology form and its drill on the sample module installed from grmorphology.db.
 * The drill helper fills the form, starts the drill and waits for its first word. The answer
 * helper then picks one option per tab and presses Check, so the score fields can be read
 * afterwards. The tests cover scoring per tab, accented words, the deponent voice, and the dialog
 * shown when no module is installed.
 */
package ms.biblical.greek.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ms.biblical.greek.App;
import ms.biblical.greek.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The morphology form and drill.
 */
@RunWith(RobolectricTestRunner.class)
public class MorphologyTest {

	/** The tab titles, then taps the named option of each tab in turn. */
	private static String answer(MorphologyExerciseActivity drill, String... options) {
		ViewGroup tabs = drill.findViewById(R.id.idExerciseAnswersTabsStack);
		ViewGroup stack = drill.findViewById(R.id.idExerciseAnswersStack);
		String titles = "";
		// Options are matched to tabs by position, so the caller passes one per tab in tab order;
		// passing fewer options than there are tabs throws an ArrayIndexOutOfBoundsException.
		for (int t = 0; t < tabs.getChildCount(); t++) {
			titles += App.text(tabs.getChildAt(t), R.id.idExerciseAnswerTabTitle) + " ";
			for (int a = 0; a < stack.getChildCount(); a++) {
				View answer = stack.getChildAt(a);
				// Hidden children of the stack are skipped, so only options the drill currently
				// shows are compared. The break stops at the first match, so a duplicate text is
				// tapped once.
				if (answer.getVisibility() == View.VISIBLE && App.text(answer, R.id.idExerciseAnswerText).equals(options[t])) {
					answer.findViewById(R.id.idExerciseAnswerText).performClick();
					break;
				}
			}
		}
		// Check is pressed once, after every tab has an option, so one word is scored as a whole.
		App.tap(drill.findViewById(R.id.idExerciseCheck));
		// Each title is followed by a space, so the trim drops only the last one, giving "Case
		// Number Gender" for three tabs.
		return titles.trim();
	}

	/** The form, ordered by occurrence, with the Accents box and the highest frequency given. */
	private static MorphologyExerciseActivity drill(boolean accents, String frequencyMax) throws Exception {
		App.install("grmorphology.db");
		// Menu item 1 of the main screen opens the morphology form.
		MorphologyActivity form = App.menu(App.start(), 1);
		Spinner modules = form.findViewById(R.id.idVocabularyDictionaries);
		// The sample module must be the only one, or the spinner's selection could point
		// elsewhere.
		assertEquals(1, modules.getCount());
		assertEquals("Greek Morphology (sample)", App.text(modules.getSelectedView(), R.id.text1));
		((CheckBox) form.findViewById(R.id.idMorphologyOrderOccurrence)).setChecked(true);
		((CheckBox) form.findViewById(R.id.idMorphologyAspiration)).setChecked(accents);
		((EditText) form.findViewById(R.id.idMorphologyFrequencyMax)).setText(frequencyMax);
		form.findViewById(R.id.idMorphologyStart).performClick();
		MorphologyExerciseActivity drill = App.next();
		// The drill loads its words asynchronously, so the helper waits until the word field is
		// filled before handing the drill on.
		App.waitFor(() -> App.text(drill, R.id.idExerciseWord).length() > 0);
		return drill;
	}

	@Test
	public void theFormStartsADrillThatScoresEachTab() throws Exception {
		// With an empty maximum frequency and occurrence order, the first word is θεου.
		MorphologyExerciseActivity drill = drill(false, "");

		// θεου N-GSM: case, number and gender; the case tab offers the five cases
		assertEquals("θεου", App.text(drill, R.id.idExerciseWord));
		// The stack holds ten answer views even though the case tab offers five cases.
		assertEquals(10, ((ViewGroup) drill.findViewById(R.id.idExerciseAnswersStack)).getChildCount());
		assertEquals("Case Number Gender", answer(drill, "Genitive", "Singular", "Masculine"));
		// A word with every tab right adds a whole 1.0 to Correct.
		assertEquals("1.0", App.text(drill, R.id.idExerciseCorrect));

		// εἶπεν V-2AAI-3S, answered with the wrong tense
		assertEquals("ειπεν", App.text(drill, R.id.idExerciseWord));
		// Only the tense is wrong here, one tab out of five.
		assertEquals("Tense Voice Mood Person Number", answer(drill, "Present", "Active", "Indicative", "Third", "Singular"));
		// One wrong tab out of five adds 1/5 = 0.2 to Wrong.
		assertEquals("0.2", App.text(drill, R.id.idExerciseWrong));
		// The four right tabs add 0.8, so Correct goes from 1.0 to 1.8.
		assertEquals("1.8", App.text(drill, R.id.idExerciseCorrect));
		// After a wrong answer the drill waits on Continue instead of moving on by itself.
		assertEquals(View.VISIBLE, drill.findViewById(R.id.idExerciseContinue).getVisibility());
		drill.findViewById(R.id.idExerciseContinue).performClick();
		assertEquals("λεγει", App.text(drill, R.id.idExerciseWord));
	}

	@Test
	public void theAccentsBoxShowsAccentedWordsFromTheFirst() throws Exception {
		// With the Accents box checked, the same first word keeps its accents, θεοῦ instead of
		// θεου.
		assertEquals("θεοῦ", App.text(drill(true, ""), R.id.idExerciseWord));
	}

	@Test
	public void aDeponentVoiceIsOfferedAndActiveIsWrongForIt() throws Exception {
		// ἐγένετο V-2ADI-3S: voice D
		MorphologyExerciseActivity drill = drill(false, "203");
		// A maximum frequency of 203 makes εγενετο the first word.
		assertEquals("εγενετο", App.text(drill, R.id.idExerciseWord));
		// Active is the one wrong pick, so Wrong is 0.2 as in the first test.
		answer(drill, "Aorist", "Active", "Indicative", "Third", "Singular");
		assertEquals("0.2", App.text(drill, R.id.idExerciseWrong));
		ViewGroup stack = drill.findViewById(R.id.idExerciseAnswersStack);
		String right = "";
		for (int a = 0; a < stack.getChildCount(); a++) {
			View answer = stack.getChildAt(a).findViewById(R.id.idExerciseAnswerText);
			Drawable background = answer.getBackground();
			// Right options are recognised by their correctBg colour; a background that is not a
			// ColorDrawable is skipped rather than cast.
			if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == drill.getResources().getColor(R.color.correctBg)) {
				right += App.text(answer, R.id.idExerciseAnswerText) + " ";
			}
		}
		// The string is not trimmed, so the trailing space stays. The voice marked right is
		// "Middle deponent", not Active.
		assertEquals("Aorist Middle deponent Indicative Third Singular ", right);
	}

	@Test
	public void withoutAMorphologyModuleTheFormSaysSoAndCloses() throws Exception {
		// Nothing is installed here, so the form finds no module.
		MorphologyActivity form = App.menu(App.start(), 1);
		AlertDialog box = App.dialog();
		assertEquals("No morphology module", shadowOf(box).getTitle());
		App.tap(box.getButton(AlertDialog.BUTTON_POSITIVE));
		// Confirming the dialog finishes the form.
		assertTrue(form.isFinishing());
	}
}
