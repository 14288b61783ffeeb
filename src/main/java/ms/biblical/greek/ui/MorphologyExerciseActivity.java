/*
 * Runs the Exercise base with custom answers for morphology. iniAnswersTabs splits the current
 * row's morphology code into an ordered category-to-letter map and builds one answer tab per
 * category. Each tab's choices come from the MorphologyCategories JSON resource, and the choice
 * whose value equals the code letter is marked correct. The column names and bCustomAnswers are
 * assigned before ini() runs.
 */
package ms.biblical.greek.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ms.biblical.greek.R;
import ms.biblical.greek.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorphologyExerciseActivity extends Exercise {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		wordOriginalColumnName = "word";
		wordTranslationColumnName = "transliteration";
		bCustomAnswers = true;
		ini();
	}
	/**
	 * Trace: "V-PAI-3S" splits to V, PAI, 3S and joins to "VPAI3S", giving Tense P, Voice A, Mood
	 * I, Person 3, Number S. "N-NSM" gives Case N, Number S, Gender M. A code with no hyphen
	 * returns an empty map. Digits are removed only from the second segment.
	 */
	private LinkedHashMap<String, String> morphology2Map(String morphology){
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		String[] tmp = morphology.split("-");
		if (tmp.length<=1) return result;
		boolean isverb = false, person = false;
		tmp[1] = tmp[1].replaceAll("[0-9]", "");
		String s = "";
		for (int i=0; i<tmp.length; i++){
			s += tmp[i];
		}
		// A first letter of V picks the verb layout; any other letter picks case, number and
		// gender at positions 1 to 3.
		if (s.charAt(0)=='V') isverb = true;
		char[] parts = s.toCharArray();
		if (isverb){
			result.put(getString(R.string.MorphologyCategoriesTense), "" + parts[1]);
			result.put(getString(R.string.MorphologyCategoriesVoice), "" + parts[2]);
			result.put(getString(R.string.MorphologyCategoriesMood), "" + parts[3]);
			if (parts.length > 4){
				// The letter after the mood decides: a case letter leads to case, number and
				// gender, anything else to person and number.
				person = isCase(parts[4]);
				if (person){
					result.put(getString(R.string.MorphologyCategoriesCase), "" + parts[4]);
					result.put(getString(R.string.MorphologyCategoriesNumber), "" + parts[5]);
					result.put(getString(R.string.MorphologyCategoriesGender), "" + parts[6]);
				} else {
					result.put(getString(R.string.MorphologyCategoriesPerson), "" + parts[4]);
					result.put(getString(R.string.MorphologyCategoriesNumber), "" + parts[5]);
				}
			}
		} else {
			result.put(getString(R.string.MorphologyCategoriesCase), "" + parts[1]);
			result.put(getString(R.string.MorphologyCategoriesNumber), "" + parts[2]);
			result.put(getString(R.string.MorphologyCategoriesGender), "" + parts[3]);
		}
		return result;
	}
	private boolean isCase(char c){
		// Only N, G, D, A and V count as case letters.
		switch (c){
		case 'N':
		case 'G':
		case 'D':
		case 'A':
		case 'V':
			return true;
		}
		return false;
	}
	@Override
	protected void getAnswers() {
	}
	@Override
	protected void iniAnswersTabs() {
		llAnswersTabsStack.removeAllViews();
		LinkedHashMap<String, String> map = morphology2Map(items.getString(items.getColumnIndex("morphology")));
		try {
			JSONObject categories = new JSONObject(getString(R.string.MorphologyCategories));
			ArrayList<String> tabnames = Utils.getMapKeys(map);
			ArrayList<String> tabvalues = Utils.getMapValues(map);
			// One tab per map entry, in the map's insertion order, so the tabs follow the order of
			// the code.
			tabs = new Tab[map.size()];
			for (int i=0; i<tabs.length; i++){
				tabs[i] = answersTabAdd(tabnames.get(i));
				// The category label must be a key in the JSON; if it is not, the JSONException is
				// caught below, and the tabs built before it remain.
				JSONObject category = categories.getJSONObject(tabnames.get(i));
				JSONArray names = category.names();
				Answer[] answs = new Answer[category.length()];
				for (int j=0; j<answs.length; j++){
					String answervalue = category.getString((String)names.get(j));
					answs[j] = answersAnswerAdd(tabs[i], j+1, (String)names.get(j), answervalue);
					// correct is the index of the choice whose value equals the code letter; if no
					// value matches, it is not set here.
					if (answervalue.equals(tabvalues.get(i))) tabs[i].correct = j; 
				}
				answers.add(answs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
