/*
 * Lets the user start a morphology exercise: it lists the morphology modules in a spinner and,
 * when the start button is pressed, passes the chosen module's id and every filter field as intent
 * extras to MorphologyExerciseActivity. When there are no such modules, a message box closes the
 * screen. ini() must run before checkMorphologies(), because the check reads the list that ini()
 * fills.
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

import java.util.ArrayList;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.ui.controls.SpinnerEx;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.DialogBoxes;

public class MorphologyActivity extends ActivityEx {
	private SpinnerEx spMorphologies;
	/**
	 * Holds only morphology-type modules, in the order getItemsByType returns them; spinner
	 * entries are added in the same order.
	 */
	private ArrayList<Module> modules;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morphology);
		// getActionBar only exists from Honeycomb on, hence the SDK check; older devices get no up
		// arrow.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		ini();
		checkMorphologies();
	}

	private void ini() {
		modules = MainApplication.hThis.modules.getItemsByType(Config.MODULE_TYPE_MORPHOLOGY);
		// The spinner lists only morphology modules, using the title as the label and the Module as
		// the value.
		spMorphologies = new SpinnerEx(this, findViewById(R.id.idVocabularyDictionaries));
		for (int i=0; i<modules.size(); i++){
			spMorphologies.add(modules.get(i).title, modules.get(i));
		}
	    spMorphologies.setOnItemListener(new SpinnerEx.OnSpinnerExItemSelectedListener() {
			@Override
			public void onItemSelected(int position, Object item) {
				
			}
		});
	    findViewById(R.id.idMorphologyStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}
	private void checkMorphologies() {
		// With an empty list, the box's OK button finishes the activity; until then the screen
		// stays behind the box.
		if (modules.size()==0){
			DialogBoxes.box(getString(R.string.MorphologyNoDictionaryTitle), getString(R.string.MorphologyNoDictionaryText), this, new DialogBoxes.OnBoxListener() {
				@Override
				public void onOKClick() {
					finish();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
	        // The up arrow enabled in onCreate closes the screen.
	        case android.R.id.home:
	            finish();
	            break;
	        default:
	            // Any other item goes to the base class, which supplies the result.
	            result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

	private void start() {
		Intent intent = new Intent(this, MorphologyExerciseActivity.class);
		SpinnerEx.SpinnerExData selected = spMorphologies.getSelectedItem();
		// With no selection, for example an empty spinner, it returns without starting the
		// exercise.
		if (selected == null) return;
		intent.putExtra("moduleid", ((Module)selected.value).id);
		// The count and frequency bounds are passed as raw, unparsed text, so any number parsing
		// happens on the receiving side.
		intent.putExtra("count", ((EditText)findViewById(R.id.idMorphologyCount)).getText().toString());
		intent.putExtra("frequency_max", ((EditText)findViewById(R.id.idMorphologyFrequencyMax)).getText().toString());
		intent.putExtra("frequency_min", ((EditText)findViewById(R.id.idMorphologyFrequencyMin)).getText().toString());
		
		// Each checkbox becomes a boolean extra under a plain string key; the receiving activity
		// must read the same key strings.
		intent.putExtra("orderbyoccurrence", ((CheckBox)findViewById(R.id.idMorphologyOrderOccurrence)).isChecked());
		intent.putExtra("aspiration", ((CheckBox)findViewById(R.id.idMorphologyAspiration)).isChecked());
		intent.putExtra("notlearned", ((CheckBox)findViewById(R.id.idMorphologyNotlearned)).isChecked());
		intent.putExtra("learned", ((CheckBox)findViewById(R.id.idMorphologyLearned)).isChecked());
		
		intent.putExtra("nouns", ((CheckBox)findViewById(R.id.idMorphologyPOSNouns)).isChecked());
		intent.putExtra("adjectives", ((CheckBox)findViewById(R.id.idMorphologyPOSAdjectives)).isChecked());
		intent.putExtra("verbs", ((CheckBox)findViewById(R.id.idMorphologyPOSVerbs)).isChecked());
		
		intent.putExtra("present", ((CheckBox)findViewById(R.id.idMorphologyTensesPresent)).isChecked());
		intent.putExtra("future", ((CheckBox)findViewById(R.id.idMorphologyTensesFuture)).isChecked());
		intent.putExtra("imperfect", ((CheckBox)findViewById(R.id.idMorphologyTensesImperfect)).isChecked());
		intent.putExtra("aorist", ((CheckBox)findViewById(R.id.idMorphologyTensesAorist)).isChecked());
		intent.putExtra("perfect", ((CheckBox)findViewById(R.id.idMorphologyTensesPerfect)).isChecked());
		intent.putExtra("plusquamperfect", ((CheckBox)findViewById(R.id.idMorphologyTensesPlusquamperfect)).isChecked());
		startActivity(intent);
	}
}
