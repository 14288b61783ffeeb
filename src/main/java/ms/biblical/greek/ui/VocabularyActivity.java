/*
 * Builds the settings form for a vocabulary exercise and launches the exercise with those
 * settings. onCreate takes the shared Config, then ini fills two spinners (lexicon modules and
 * exercise mode) and restores every field from its stored setting. checkLexicons must run after
 * ini, because ini assigns the modules list it reads; with no lexicons the screen closes once the
 * user confirms the dialog. Pressing Start calls start, which copies each widget value into Intent
 * extras for VocabularyExerciseActivity, then calls saveSettings so the same values are restored
 * the next time this screen opens.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.ui.controls.SpinnerEx;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.DialogBoxes;

public class VocabularyActivity extends ActivityEx
{
	/**
	 * Config keys, each paired with one widget that ini reads and saveSettings writes; changing a
	 * key's string means getSetting no longer finds the value stored under the old key and falls
	 * back to the default passed in ini.
	 */
	public static final String SETT_VOCABULARY_MODULE = "settVocabularyModule";
	public static final String SETT_VOCABULARY_MODE = "settVocabularyMode";
	public static final String SETT_VOCABULARY_ANSWERSCOUNT = "settVocabularyAnswersCount";
	public static final String SETT_VOCABULARY_COUNT = "settVocabularyCount";
	public static final String SETT_VOCABULARY_PASSAGE = "settVocabularyPassage";
	public static final String SETT_VOCABULARY_TRANSLATEORIGINAL = "settVocabularyTranslateoriginal";
	public static final String SETT_VOCABULARY_FREQMIN = "settVocabularyFrequencyMin";
	public static final String SETT_VOCABULARY_FREQMAX = "settVocabularyFrequencyMax";
	public static final String SETT_VOCABULARY_ORDEROCCURRENCE = "settVocabularyOrderOccurrence";
	public static final String SETT_VOCABULARY_ORDERPARTOFSPEECH = "settVocabularyOrderPartofspeech";
	public static final String SETT_VOCABULARY_ASPIRATION = "settVocabularyAspiration";
	public static final String SETT_VOCABULARY_NOTLEARNED = "settVocabularyNotlearned";
	public static final String SETT_VOCABULARY_LEARNED = "settVocabularyLearned";
	public static final String SETT_VOCABULARY_POSNOUNS = "settVocabularyPOSNouns";
	public static final String SETT_VOCABULARY_POSPRONOUNS = "settVocabularyPOSPronouns";
	public static final String SETT_VOCABULARY_POSADJECTIVES = "settVocabularyPOSAdjectives";
	public static final String SETT_VOCABULARY_POSVERBS = "settVocabularyPOSVerbs";
	public static final String SETT_VOCABULARY_POSADVERBS = "settVocabularyPOSAdverbs";
	public static final String SETT_VOCABULARY_POSPREPOSITIONS = "settVocabularyPOSPrepositions";
	public static final String SETT_VOCABULARY_POSCONJUCTIONS = "settVocabularyPOSConjuctions";
	public static final String SETT_VOCABULARY_POSPARTICLES = "settVocabularyPOSParticles";
	public static final String SETT_VOCABULARY_POSINTERJECTIONS = "settVocabularyPOSInterjections";
	
	public static final String SETT_VOCABULARY_LEARNINGMODE = "settVocabularyLearningmode";
	public static final String SETT_VOCABULARY_WRITINGMODE = "settVocabularyWritingmode";
	
	/**
	 * These values are the item values of the mode spinner, and ini adds them in index order (0,
	 * 1, 2), so a stored mode doubles as a spinner position; the strModes labels must stay in this
	 * same order.
	 */
	public static final int VOCABULARY_MODE_ANSWER = 0;
	public static final int VOCABULARY_MODE_WRITE = 1;
	public static final int VOCABULARY_MODE_LEARNING = 2;
	
	/**
	 * Both spinners are read again in start and saveSettings, so they are kept as fields rather
	 * than locals.
	 */
	private SpinnerEx spDictionaries;
	private SpinnerEx spModes;
	private Config config;
	/**
	 * Stays null when the module with identifier "tr" is absent; start, saveSettings and the end
	 * of ini all check for that.
	 */
	private PassageSelector passageselector;
	/**
	 * Lexicon modules shown in spDictionaries, in the same order, so a list index equals a spinner
	 * position.
	 */
	private ArrayList<Module> modules;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vocabulary);
		
		// The action bar only exists from API 11, so the up arrow is enabled only there; the
		// TargetApi annotation covers the call for lint, and the home item it produces is handled
		// in onOptionsItemSelected.
		if(Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		config = MainApplication.hThis.config;		
		
		// ini must come first because it fills modules, which checkLexicons tests for size.
		ini();
		checkLexicons();
	}

	private void ini()
	{
		String selectedModule = config.getSetting(SETT_VOCABULARY_MODULE, null);
		
		int idx;
		modules = MainApplication.hThis.modules.getItemsByType(Config.MODULE_TYPE_LEXICON);
		
		//Dictionary selector
		spDictionaries = new SpinnerEx(VocabularyActivity.this, findViewById(R.id.idVocabularyDictionaries));		
		// setPosition is called on every module whose identifier equals the saved one, so with
		// duplicates the last match wins; if nothing matches, the spinner keeps its own default
		// position.
		for(idx = 0; idx<modules.size(); idx++)
		{			
			spDictionaries.add(modules.get(idx).title, modules.get(idx));			
			if(selectedModule != null && selectedModule.equals(modules.get(idx).identifier)){spDictionaries.setPosition(idx);}
		}
		// No-op listener: the chosen item is read later in start and saveSettings instead of being
		// tracked on change.
		spDictionaries.setOnItemListener(new SpinnerEx.OnSpinnerExItemSelectedListener()
		{
			@Override public void onItemSelected(int position, Object value) {}
		});
		
		//Mode-selector
		int mode = config.getSetting(SETT_VOCABULARY_MODE, VocabularyActivity.VOCABULARY_MODE_ANSWER);
		spModes = new SpinnerEx(VocabularyActivity.this, findViewById(R.id.idVocabularyMode));
		String strModes[] = {getString(R.string.VocabularyFormModeAnswers), getString(R.string.VocabularyFormModeWrite), getString(R.string.VocabularyFormModeLearning)};
		for(idx = 0; idx<strModes.length; idx++)
		{
			spModes.add(strModes[idx], idx);
		}
		// The stored int is used directly as a position, e.g. a saved 2 selects the third label,
		// the learning mode.
		spModes.setPosition(mode);
		spModes.setOnItemListener(new SpinnerEx.OnSpinnerExItemSelectedListener()
		{
			@Override public void onItemSelected(int position, Object value) {}
		});
		
		//Start-button
		findViewById(R.id.idVocabularyStart).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){start();}
		});
		
		//Passage/Book selector
		passageselector = null;
		// Without this module the passage button gets no click listener and the label shows a
		// message instead of a passage.
		Module module = MainApplication.hThis.modules.getItemByIdentifier("tr");
		if(module == null)
		{
			((TextView)findViewById(R.id.idVocabularyPassage)).setText("U must have TR instaled");
		}
		else
		{
			passageselector = new PassageSelector(VocabularyActivity.this, module);
			// The chosen passage is only shown in the label here; start and saveSettings take it
			// from passageselector.getPassage().
			passageselector.setOnSubmitListener(new PassageSelector.OnSubmitListener()
			{
				@Override
				public void onClick(String passage)
				{
					((TextView)findViewById(R.id.idVocabularyPassage)).setText(passage);				
				}
			});
			findViewById(R.id.idVocabularySelectPassage).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					passageselector.show();
				}
			});
		}
				
		//Number of answers
		((EditText)findViewById(R.id.idVocabularyAnswersCount)).setText(config.getSetting(SETT_VOCABULARY_ANSWERSCOUNT, "4"));
		
		//Number of items to show
		((EditText)findViewById(R.id.idVocabularyCount)).setText(config.getSetting(SETT_VOCABULARY_COUNT, "100"));
		
		//Translate original
		((CheckBox)findViewById(R.id.idVocabularyTranslateoriginal)).setChecked(config.getSetting(SETT_VOCABULARY_TRANSLATEORIGINAL, true));
		
		//Miminum frequency to show
		((EditText)findViewById(R.id.idVocabularyFrequencyMin)).setText(config.getSetting(SETT_VOCABULARY_FREQMIN, "30"));
				
		//Maximum frequency to show
		((EditText)findViewById(R.id.idVocabularyFrequencyMax)).setText(config.getSetting(SETT_VOCABULARY_FREQMAX, "5000"));
		
		//Order words by occurance
		((CheckBox)findViewById(R.id.idVocabularyOrderOccurrence)).setChecked(config.getSetting(SETT_VOCABULARY_ORDEROCCURRENCE, false));
		
		//Order words by part of speech
		((CheckBox)findViewById(R.id.idVocabularyOrderPartofspeech)).setChecked(config.getSetting(SETT_VOCABULARY_ORDERPARTOFSPEECH, false));
		
		//Aspiration
		((CheckBox)findViewById(R.id.idVocabularyAspiration)).setChecked(config.getSetting(SETT_VOCABULARY_ASPIRATION, true));
		
		//Words Not Learned
		((CheckBox)findViewById(R.id.idVocabularyNotlearned)).setChecked(config.getSetting(SETT_VOCABULARY_NOTLEARNED, false));

		//Words Learned
		((CheckBox)findViewById(R.id.idVocabularyLearned)).setChecked(config.getSetting(SETT_VOCABULARY_LEARNED, false));
		
		//POS-Nouns
		((CheckBox)findViewById(R.id.idVocabularyPOSNouns)).setChecked(config.getSetting(SETT_VOCABULARY_POSNOUNS, false));

		//POS-Pronouns
		((CheckBox)findViewById(R.id.idVocabularyPOSPronouns)).setChecked(config.getSetting(SETT_VOCABULARY_POSPRONOUNS, false));
		
		//POS-Adjectives
		((CheckBox)findViewById(R.id.idVocabularyPOSAdjectives)).setChecked(config.getSetting(SETT_VOCABULARY_POSADJECTIVES, false));
		
		//POS-Verbs
		((CheckBox)findViewById(R.id.idVocabularyPOSVerbs)).setChecked(config.getSetting(SETT_VOCABULARY_POSVERBS, false));
		
		//POS-Adverbs
		((CheckBox)findViewById(R.id.idVocabularyPOSAdverbs)).setChecked(config.getSetting(SETT_VOCABULARY_POSADVERBS, false));
		
		//POS-Prepositions
		((CheckBox)findViewById(R.id.idVocabularyPOSPrepositions)).setChecked(config.getSetting(SETT_VOCABULARY_POSPREPOSITIONS, false));
		
		//POS-Conjuctions
		((CheckBox)findViewById(R.id.idVocabularyPOSConjuctions)).setChecked(config.getSetting(SETT_VOCABULARY_POSCONJUCTIONS, false));
		
		//POS-Particles
		((CheckBox)findViewById(R.id.idVocabularyPOSParticles)).setChecked(config.getSetting(SETT_VOCABULARY_POSPARTICLES, false));
		
		//POS-Interjections
		((CheckBox)findViewById(R.id.idVocabularyPOSInterjections)).setChecked(config.getSetting(SETT_VOCABULARY_POSINTERJECTIONS, false));
		
		// Both the selector and the label are set from the saved passage, so they agree when the
		// screen opens; the default is an empty string.
		if(passageselector != null)
		{
			passageselector.setPassage(config.getSetting(SETT_VOCABULARY_PASSAGE, ""));
			((TextView)findViewById(R.id.idVocabularyPassage)).setText(config.getSetting(SETT_VOCABULARY_PASSAGE, ""));
		}
	}

	private void checkLexicons()
	{
		// With an empty lexicon list the form cannot start anything, because start does nothing
		// without a selected dictionary; OK in the dialog finishes the activity.
		if(modules.size() == 0)
		{
			DialogBoxes.box(getString(R.string.VocabularyNoLexiconsTitle), getString(R.string.VocabularyNoLexiconsText), VocabularyActivity.this, new DialogBoxes.OnBoxListener()
			{
				@Override public void onOKClick(){finish();}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating a menu, so only the action-bar home item reaches
		// onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Up simply finishes this activity and goes back to the previous screen, rather
				// than building a parent intent.
				finish();
				return true;
			default: return super.onOptionsItemSelected(item);
		}
	}

	private void start()
	{
		Intent intent = new Intent(VocabularyActivity.this, VocabularyExerciseActivity.class);
		
		SpinnerEx.SpinnerExData selected = spDictionaries.getSelectedItem();
		// With no dictionary selected, for example an empty lexicon list, the method does nothing
		// and no settings are saved.
		if(selected != null)
		{
			// The exercise gets the module's id, while saveSettings stores its identifier; these
			// are two different fields of Module.
			intent.putExtra("moduleid", ((Module)selected.value).id);
			// The cast matches ini, where each mode index was boxed into an Integer when added to
			// spModes.
			intent.putExtra("mode", (Integer) spModes.getSelectedItem().value);
			intent.putExtra("answers_count", ((EditText)findViewById(R.id.idVocabularyAnswersCount)).getText().toString());
			intent.putExtra("count", ((EditText)findViewById(R.id.idVocabularyCount)).getText().toString());
			intent.putExtra("translateoriginal", ((CheckBox)findViewById(R.id.idVocabularyTranslateoriginal)).isChecked());
			intent.putExtra("frequency_max", ((EditText)findViewById(R.id.idVocabularyFrequencyMax)).getText().toString());
			intent.putExtra("frequency_min", ((EditText)findViewById(R.id.idVocabularyFrequencyMin)).getText().toString());
			intent.putExtra("orderbyoccurrence", ((CheckBox)findViewById(R.id.idVocabularyOrderOccurrence)).isChecked());
			intent.putExtra("orderbypartofspeech", ((CheckBox)findViewById(R.id.idVocabularyOrderPartofspeech)).isChecked());
			intent.putExtra("aspiration", ((CheckBox)findViewById(R.id.idVocabularyAspiration)).isChecked());
			intent.putExtra("notlearned", ((CheckBox)findViewById(R.id.idVocabularyNotlearned)).isChecked());
			intent.putExtra("learned", ((CheckBox)findViewById(R.id.idVocabularyLearned)).isChecked());
			intent.putExtra("nouns", ((CheckBox)findViewById(R.id.idVocabularyPOSNouns)).isChecked());
			intent.putExtra("pronouns", ((CheckBox)findViewById(R.id.idVocabularyPOSPronouns)).isChecked());
			intent.putExtra("adjectives", ((CheckBox)findViewById(R.id.idVocabularyPOSAdjectives)).isChecked());
			intent.putExtra("verbs", ((CheckBox)findViewById(R.id.idVocabularyPOSVerbs)).isChecked());
			intent.putExtra("adverbs", ((CheckBox)findViewById(R.id.idVocabularyPOSAdverbs)).isChecked());
			intent.putExtra("prepositions", ((CheckBox)findViewById(R.id.idVocabularyPOSPrepositions)).isChecked());
			intent.putExtra("conjuctions", ((CheckBox)findViewById(R.id.idVocabularyPOSConjuctions)).isChecked());
			intent.putExtra("particles", ((CheckBox)findViewById(R.id.idVocabularyPOSParticles)).isChecked());
			intent.putExtra("interjections", ((CheckBox)findViewById(R.id.idVocabularyPOSInterjections)).isChecked());
			
			if(passageselector!=null){intent.putExtra("passage", passageselector.getPassage());}
			else {intent.putExtra("passage",  "");}
			
			// Saved before startActivity; saveSettings reads spDictionaries' selection with no
			// null check, so it relies on running only inside this branch.
			saveSettings();
			
			startActivity(intent);
		}
	}
	
	private void saveSettings()
	{
		// Stores identifier, not id, because ini matches the saved value against Module.identifier
		// when restoring the selection.
		Module module = (Module)spDictionaries.getSelectedItem().value;
		config.setSetting(SETT_VOCABULARY_MODULE, module.identifier);
		
		config.setSetting(SETT_VOCABULARY_MODE, ((Integer)spModes.getSelectedItem().value).intValue());
		config.setSetting(SETT_VOCABULARY_ANSWERSCOUNT, ((EditText)findViewById(R.id.idVocabularyAnswersCount)).getText().toString());
		config.setSetting(SETT_VOCABULARY_COUNT, ((EditText)findViewById(R.id.idVocabularyCount)).getText().toString());
		config.setSetting(SETT_VOCABULARY_TRANSLATEORIGINAL, ((CheckBox)findViewById(R.id.idVocabularyTranslateoriginal)).isChecked());
		config.setSetting(SETT_VOCABULARY_FREQMIN, ((EditText)findViewById(R.id.idVocabularyFrequencyMin)).getText().toString());
		config.setSetting(SETT_VOCABULARY_FREQMAX, ((EditText)findViewById(R.id.idVocabularyFrequencyMax)).getText().toString());
		config.setSetting(SETT_VOCABULARY_ORDEROCCURRENCE, ((CheckBox)findViewById(R.id.idVocabularyOrderOccurrence)).isChecked());
		config.setSetting(SETT_VOCABULARY_ORDERPARTOFSPEECH, ((CheckBox)findViewById(R.id.idVocabularyOrderPartofspeech)).isChecked());
		config.setSetting(SETT_VOCABULARY_ASPIRATION, ((CheckBox)findViewById(R.id.idVocabularyAspiration)).isChecked());
		config.setSetting(SETT_VOCABULARY_NOTLEARNED,((CheckBox)findViewById(R.id.idVocabularyNotlearned)).isChecked());
		config.setSetting(SETT_VOCABULARY_LEARNED,((CheckBox)findViewById(R.id.idVocabularyLearned)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSNOUNS, ((CheckBox)findViewById(R.id.idVocabularyPOSNouns)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSPRONOUNS, ((CheckBox)findViewById(R.id.idVocabularyPOSPronouns)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSADJECTIVES, ((CheckBox)findViewById(R.id.idVocabularyPOSAdjectives)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSVERBS, ((CheckBox)findViewById(R.id.idVocabularyPOSVerbs)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSADVERBS, ((CheckBox)findViewById(R.id.idVocabularyPOSAdverbs)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSPREPOSITIONS, ((CheckBox)findViewById(R.id.idVocabularyPOSPrepositions)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSCONJUCTIONS, ((CheckBox)findViewById(R.id.idVocabularyPOSConjuctions)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSPARTICLES, ((CheckBox)findViewById(R.id.idVocabularyPOSParticles)).isChecked());
		config.setSetting(SETT_VOCABULARY_POSINTERJECTIONS, ((CheckBox)findViewById(R.id.idVocabularyPOSInterjections)).isChecked());
		// Mirrors start: an empty passage is stored when there is no selector.
		config.setSetting(SETT_VOCABULARY_PASSAGE, passageselector != null ? passageselector.getPassage() : "");
	}
}
