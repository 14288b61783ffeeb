/*
 * Runs a vocabulary quiz over one module's word table. ini() reads the launching intent's extras,
 * finds and wires the views, then adds filters, an order and a row limit to the module's query
 * builder in iniData. LoadingItemsTask then runs the query off the UI thread and calls get().
 * get() shows the cursor's current row, rebuilds the answer views and fills the choices. A tap or
 * the Check button leads to checkAnswer, which updates the tallies and either advances with
 * getNext or waits for Continue. The cursor in items, position, the parallel tabs/answers
 * structures and the isLoading and canAnswer flags are shared by all of these steps.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.db.DBSdCard;
import ms.biblical.greek.modules.Bible;
import ms.biblical.greek.modules.Book;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.Utils;

/**
 * The quiz only starts when ini() is called after onCreate, because ini() needs the inflater and
 * the layout that onCreate sets up.
 */
public class Exercise extends ActivityEx {
	
	/**
	 * Shared store taken from the application config; it holds the per-module learned marks that
	 * the checkbox reads and writes.
	 */
	protected DBSdCard dbData = null;
	/**
	 * The module's own query builder. iniData and getAnswers add conditions to it, and
	 * getItems("data") runs it.
	 */
	protected DBSdCard db = null;
	/**
	 * The current round's rows; the current row is the word on screen. It is null before loading
	 * finishes or when the query returned no cursor.
	 */
	protected Cursor items = null;
	/**
	 * Set only through setLoading. While it is true, get, getNext and getPrev return without
	 * acting.
	 */
	protected boolean isLoading = false;
	
	protected TextView tvCounter;
	protected TextView tvScore;
	
	protected ProgressBar pbProgress;
	
	protected Button btCheck;
	protected Button btContinue;
	protected Button btRestart;
	
	protected RelativeLayout llProceedLayout;
	protected RelativeLayout llActionsLayout;
	
	protected LayoutInflater inflater;
	
	protected ProgressBar pbWordProgress;
	protected RelativeLayout rlWordLayout;
	protected LinearLayout llAnswersStack;	
	protected RelativeLayout rlAnswersLayout;
	
	protected RelativeLayout rlStatusbarLayout;
	protected LinearLayout llAnswersTabsStack;
	protected TextView tvWord;	
	protected TextView tvTransliteration;
	protected TextView tvOccurreces;
	protected TextView tvResult;
	
	/**
	 * Cleared once the current word has been checked and set again by get for each new word;
	 * answersAnswerSelect ignores taps while it is false.
	 */
	protected boolean canAnswer = true;
	/**
	 * Number of choices per tab. The "answers_count" extra may override it, and iniAnswersLayout
	 * then forces it to 1 in learning or writing mode and to at least 2 otherwise.
	 */
	protected int answersCount = 3;
	/**
	 * Holds one Answer array per tab, at the same index as tabs; displayAnswers rebuilds it for
	 * every word.
	 */
	protected ArrayList<Answer[]> answers;
	/**
	 * Floats because a wrong check in multiple choice adds a share of 1/tabs.length per tab;
	 * checkAnswer rounds both to one decimal.
	 */
	protected float correct = 0;
	protected float wrong = 0;
	
	/**
	 * 1-based index of the shown row. Loading sets it to 1, and getNext and getPrev move it in
	 * step with the cursor.
	 */
	protected int position = 0;
	protected float score = 0;
	/**
	 * Starts as the limit from the "count" extra and is replaced by the real row count once
	 * loading ends.
	 */
	protected int count;
	protected boolean bLearned;
	protected boolean bNotLearned;
	protected boolean bLearningmode = false;
	protected boolean bWritingmode = false;
	/**
	 * When true, a tap only selects a choice and moves to the next tab, displayAnswers builds no
	 * answer views, and the Check button is shown instead.
	 */
	protected boolean bCustomAnswers = false;

	protected CheckBox cbLearned;
	protected String passage;
	protected TextView tvCorrect;
	protected TextView tvWrong;
	
	protected Button btWordlist;
	/**
	 * Built anew by iniAnswersTabs for each word; here it always holds the single tab titled
	 * "Answers".
	 */
	protected Tab[] tabs = null;
	/**
	 * Index of the tab whose answers are visible; answersAnswerSelect uses it to choose which
	 * Answer array to update.
	 */
	protected int tabsSelected = 0;
	/**
	 * Read from the "aspiration" extra. When true, word reads prefer the column with the
	 * "_accented" suffix.
	 */
	protected boolean bAccented = false;
	/**
	 * True shows the original word and asks for its translation; false shows the translation and
	 * asks for the original.
	 */
	protected boolean bTranslateoriginal = true;
	
	/**
	 * Column pair for the original word and its translation; "transliteration" and "_accented" are
	 * appended to these names to form other columns.
	 */
	protected String wordOriginalColumnName = "from";
	protected String wordTranslationColumnName = "to";
	protected Module module;
	private AlertDialog dlgCorrect;
	private AlertDialog dlgWrong;
	private ListView lvCorrect;
	private ListView lvWrong;
	private WordsAdapter lvWrongAdapter;
	private WordsAdapter lvCorrectAdapter;
	private AlertDialog dlgWordlist;
	private ListView lvWordlist;
	private WordsAdapter lvWordlistAdapter;
	private Animation animTvResultIn;
	private Animation animTvResultOut;
	private Animation animBtCheckIn;
	private Animation animBtCheckOut;
	private Animation animBtContinueIn;
	private Animation animBtContinueOut;
	private Animation animBtRestartIn;
	private Animation animBtRestartOut;
	private long time;
	
	/**
	 * Sets the layout, enables the home-up arrow on Honeycomb and later, and caches the inflater
	 * used for the tabs, answers and word lists.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   
    		
        setContentView(R.layout.activity_exercise);
        
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
        	ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	}
    
    /**
     * Returns true without adding items, so the menu is shown but empty, while the home arrow
     * still arrives in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * The home-up arrow closes this screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		return true;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * The order matters: iniModule must run first because the layouts read module.hFont and
     * iniData filters module.db, and iniData must finish before the task runs the query. Restart
     * calls this method again, which resets the tallies and starts a fresh load.
     */
    protected void ini() {
    	this.bTranslateoriginal = this.getIntent().getBooleanExtra("translateoriginal", true);
    	// Modes other than writing and learning are multiple choice.
    	int mode = this.getIntent().getIntExtra("mode", VocabularyActivity.VOCABULARY_MODE_ANSWER);
    	this.bLearningmode = (mode == VocabularyActivity.VOCABULARY_MODE_LEARNING);
    	this.bWritingmode = (mode == VocabularyActivity.VOCABULARY_MODE_WRITE);
		
		// The "aspiration" extra is what switches reads to the accented columns.
		this.bAccented = this.getIntent().getBooleanExtra("aspiration", false);
		
		// The count arrives as text; Integer.valueOf throws NumberFormatException if the text is
		// not a whole number.
		if (getIntent().getStringExtra("answers_count") != null) {
    		this.answersCount = Integer.valueOf(getIntent().getStringExtra("answers_count"));
    	}
    	
    	this.dbData = MainApplication.hThis.config.db;

    	// Looks up the module by the "moduleid" extra (default 0) and takes that module's db as
    	// the query the quiz runs.
    	this.iniModule();
    	
    	this.iniStatusbarLayout();
    	this.iniWordLayout();
    	this.iniAnswersLayout();
    	this.iniProceedLayout();
    	this.iniActionsLayout();
    	
    	// Runs after the layouts are built and before the load task starts, so every filter is in
    	// place when getItems runs.
    	this.iniData();
    	
    	new LoadingItemsTask().execute(); 
    }
    
    protected void iniModule() {
    	this.module = MainApplication.hThis.modules.getItemById(this.getIntent().getIntExtra("moduleid", 0));
    	
    	this.db = this.module.db;
    }
    
    /**
     * Builds the word query. Each chosen filter (learned state, passage, part of speech, tense,
     * frequency) is added to db through its own addWhere call, followed by the ordering and the
     * row limit.
     */
    protected void iniData() {
    	this.bNotLearned = this.getIntent().getBooleanExtra("notlearned", false);
    	this.bLearned = this.getIntent().getBooleanExtra("learned", false);
    	
    	// Show only learned words
    	if (bLearned) {
	    	// Queries the learned table by this module's identifier. The do/while reads a row
	    	// before it moves the cursor, so it requires the cursor to arrive positioned on its
	    	// first row, or null when there are no marks.
	    	Cursor c = this.dbData.getItemsById(this.module.identifier, "identifier", "learned");
	    	// The ids are joined with ", " into an SQL list; for example, ids 4 and 9 give "4, 9"
	    	// and the filter "id IN (4, 9)".
	    	String ids = "";
	    	if (c != null) {
	    		do {
	        		ids += (ids.length() > 0 ? ", " : "") + Utils.getCursorInt(c, "id_word");
	        	} while (c.moveToNext());
	    		c.close();
	    	}
	    	// With no learned word the empty list selects none.
	    	db.addWhere("id IN (" + ids + ")");
    	}
    	
    	// Show only not learned words
    	if (bNotLearned) {
	    	// If nothing is marked learned, no filter is added, so every word passes.
	    	Cursor c = this.dbData.getItemsById(this.module.identifier, "identifier", "learned");
	    	if (c != null) {
	    		String ids = "";
	    		do {
	        		ids += (ids.length() > 0 ? ", " : "") + Utils.getCursorInt(c, "id_word");
	        	} while (c.moveToNext());
	    		c.close();
	    		
	    		db.addWhere("id NOT IN (" + ids + ")");
	    	}
    	}
    	
    	// For a passage such as a book and chapter range, the text is turned into start and end
    	// positions in the "tr" module, the words in that range are searched, and the lexicon is
    	// restricted to those words.
    	this.passage = this.getIntent().getStringExtra("passage");
    	if (this.passage != null) {
    		Bible tr = new Bible(MainApplication.hThis.modules.getItemByIdentifier("tr"));
			Book.BookPassage bp = Book.getPositionFromPassageString(tr.module, this.passage);
	    	Cursor cWords = tr.search(null, bp.from, bp.to);
	    	if (cWords != null) {
	    		// Modules with Strong's numbers match "strong" on both sides; the others match the
	    		// Bible's "wordbase" against the lexicon's "from" column.
	    		String columnBible = (this.module.hasStrongs)?"strong":"wordbase";
	    		String columnLexicon = (this.module.hasStrongs)?"strong":"from";
	    		String wherein = "";
		    	do {
		    		wherein += (wherein.length() > 0 ? ", ":"") + this.db.q(Utils.getCursorString(cWords, columnBible));
		    	} while (cWords.moveToNext());
		    	cWords.close();
		    	
		    	// Each value is quoted through db.q before it goes into the IN list, and the
		    	// column name is wrapped in backticks.
		    	db.addWhere("`" + columnLexicon + "` IN (" + wherein + ")");
	    	}
    	}
    	
    	// The frequency texts are placed straight into the SQL conditions. The "count" extra must
    	// be present, because length() is called on it; empty text gives a limit of 0.
    	String frequencyMax = this.getIntent().getStringExtra("frequency_max");
    	String frequencyMin = this.getIntent().getStringExtra("frequency_min");
    	String count = this.getIntent().getStringExtra("count");
		this.count = (count.length() > 0)?Integer.valueOf(count):0;
    	
    	// Parts of Speeches
    	ArrayList<String> pos = new ArrayList<String>();
    	// Each checked part-of-speech extra adds one or more codes: pronouns add nine codes and
    	// particles add two.
    	if (this.getIntent().getBooleanExtra("nouns", false))
			pos.add("N");
    	if (this.getIntent().getBooleanExtra("pronouns", false)) {
    		pos.add("F");
    		pos.add("Q");
    		pos.add("R");
    		pos.add("S");
    		pos.add("K");
    		pos.add("I");
    		pos.add("D");
    		pos.add("C");
    		pos.add("P");
    	}
    	if (this.getIntent().getBooleanExtra("adjectives", false))
			pos.add("A");
    	if (this.getIntent().getBooleanExtra("verbs", false))
			pos.add("V");
    	if (this.getIntent().getBooleanExtra("adverbs", false))
			pos.add("ADV");
    	if (this.getIntent().getBooleanExtra("prepositions", false))
			pos.add("PREP");
    	if (this.getIntent().getBooleanExtra("conjuctions", false))
			pos.add("CONJ");
    	if (this.getIntent().getBooleanExtra("particles", false)) {
			pos.add("PRT");
    		pos.add("COND");
    	}
    	if (this.getIntent().getBooleanExtra("interjections", false))
			pos.add("INJ");
    	
    	// The codes are joined with OR; for nouns and verbs this gives two equality tests on
    	// partofspeech. The parentheses added below keep the OR inside this one filter.
    	String partofspeech = "";
		for(int i = 0; i < pos.size(); i++) {
			partofspeech += (partofspeech.length() > 0 ? " OR " : "") + "partofspeech = " + this.db.q(pos.get(i));
		}
		
		// With no part of speech checked, no filter is added and every part of speech is allowed.
		if (partofspeech.length() > 0) {
			db.addWhere("(" + partofspeech + ")");
		}
    	
    	// Tenses
    	ArrayList<String> tenses = new ArrayList<String>();
    	// Each tense adds a morphology prefix. Future, aorist, perfect and pluperfect also add
    	// their second-form codes, and a "%" is appended to each code so that LIKE matches it as a
    	// prefix.
    	if (this.getIntent().getBooleanExtra("present", false)) {
    		tenses.add("V-P");
    	}
    	if (this.getIntent().getBooleanExtra("future", false)) {
    		tenses.add("V-F");
    		tenses.add("V-2F");
    	}
    	if (this.getIntent().getBooleanExtra("imperfect", false)) {
    		tenses.add("V-I");
    	}
    	if (this.getIntent().getBooleanExtra("aorist", false)) {
    		tenses.add("V-A");
    		tenses.add("V-2A");
    	}
    	if (this.getIntent().getBooleanExtra("perfect", false)) {
    		tenses.add("V-R");
    		tenses.add("V-2R");
    	}
    	if (this.getIntent().getBooleanExtra("plusquamperfect", false)) {
    		tenses.add("V-L");
    		tenses.add("V-2L");
    	}
		
    	// Built the same way as the part-of-speech filter; for example, aorist alone gives two
    	// LIKE tests, one on the "V-A" prefix and one on "V-2A".
    	String morphology = "";
		for(int i = 0; i < tenses.size(); i++) {
			morphology += (morphology.length() > 0 ? " OR " : "") + "morphology LIKE " + this.db.q(tenses.get(i) + "%");
		}		
		if (morphology.length() > 0) {
			db.addWhere("(" + morphology + ")");
		}
		
		// The upper bound is optional and is added only when it is not empty; the lower bound is
		// always added.
		if (frequencyMax.length() > 0) {
			db.addWhere("occurrences <= " + frequencyMax);
		}
		db.addWhere("occurrences >= " + frequencyMin);
		
		// Only one ordering is applied: order by occurrences wins, then order by part of speech,
		// and otherwise the rows come in random order through RANDOM().
		if (this.getIntent().getBooleanExtra("orderbyoccurrence", false)) {
			db.addOrderBy("occurrences", "DESC");
		}
		else if (this.getIntent().getBooleanExtra("orderbypartofspeech", false)) {
			db.addOrderBy("partofspeech", "ASC");
		}
		else
		{
			db.addOrderBy("RANDOM()", "");
		}
		
		// Limits the rows to the requested count; LoadingItemsTask later replaces count with the
		// number of rows actually returned.
		db.setLimit(this.count);
    }
    
    /**
     * Finds the tally views, zeroes them, and builds the Correct and Wrong dialogs, each over its
     * own fresh list. New adapters on every call mean a restart empties both lists. Tapping either
     * a number or its title opens the matching dialog.
     */
    protected void iniStatusbarLayout() {
    	this.rlStatusbarLayout = (RelativeLayout)findViewById(R.id.idExerciseStatusbarLayout);
    	this.tvScore = (TextView)findViewById(R.id.idExerciseScore);
    	this.tvCorrect = (TextView)findViewById(R.id.idExerciseCorrect);
    	this.tvWrong = (TextView)findViewById(R.id.idExerciseWrong);
    	this.tvResult = (TextView)findViewById(R.id.idExerciseResult);
    	this.tvCounter = (TextView)findViewById(R.id.idExerciseCounter);
    	this.pbProgress = (ProgressBar)findViewById(R.id.idExerciseProgress);
    	
    	// Each round, Restart's too, starts the tallies and what they show from 0.
    	this.correct = this.wrong = this.score = 0;
    	this.tvScore.setText("0");
    	this.tvCorrect.setText("0");
    	this.tvWrong.setText("0");
    	
    	// Each dialog gets its own ListView, because a view can have only one parent.
    	this.lvCorrect = this.iniWordlist();
    	this.lvCorrectAdapter = this.iniWordlistAdapter(this.lvCorrect);
    	this.lvWrong = this.iniWordlist();
    	this.lvWrongAdapter = this.iniWordlistAdapter(this.lvWrong);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogBoxesCustom));
    	builder.setPositiveButton(getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	});
    	builder.setView(this.lvCorrect);
    	builder.setTitle(getString(R.string.ExerciseCorrect));
    	this.dlgCorrect = builder.create();
    	
    	OnClickListener ocCorrectListener = new OnClickListener() {
			public void onClick(View v) {
				dlgCorrect.show();
			}
		};
		this.tvCorrect.setOnClickListener(ocCorrectListener);
		TextView tvCorrectTitle = (TextView)findViewById(R.id.idExerciseCorrectTitle);
		tvCorrectTitle.setOnClickListener(ocCorrectListener);
		
		AlertDialog.Builder builderWrong = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogBoxesCustom));
		builderWrong.setPositiveButton(getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	});
		builderWrong.setView(this.lvWrong);
    	builderWrong.setTitle(getString(R.string.ExerciseWrong));
    	this.dlgWrong = builderWrong.create();
    	
    	OnClickListener ocWrongListener = new OnClickListener() {
			public void onClick(View v) {
				dlgWrong.show();
			}
		};
		this.tvWrong.setOnClickListener(ocWrongListener);
		TextView tvWrongTitle = (TextView)findViewById(R.id.idExerciseWrongTitle);
		tvWrongTitle.setOnClickListener(ocWrongListener);
		
    	// The fade-in makes the banner visible when it starts so the animation can be seen; the
    	// fade-out hides it only when it ends.
    	animTvResultIn = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadein);
    	animTvResultIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				tvResult.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
    	
    	animTvResultOut = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadeout);
		animTvResultOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				tvResult.setVisibility(View.INVISIBLE);
			}
		});
    }
    
    /**
     * Finds the word views. The previous and next arrows appear only in learning mode, where
     * stepping is manual and no answer is checked.
     */
    protected void iniWordLayout() {
    	this.rlWordLayout = (RelativeLayout)findViewById(R.id.idExerciseWordLayout);
    	this.tvWord = (TextView)findViewById(R.id.idExerciseWord);
    	this.tvTransliteration = (TextView)findViewById(R.id.idExerciseWordTransliteration);
    	this.tvOccurreces = (TextView)findViewById(R.id.idExerciseWordOccurreces);
    	this.pbWordProgress = (ProgressBar)findViewById(R.id.idExerciseWordProgress);
    	
    	ImageView ivPrev = (ImageView)findViewById(R.id.idExercisePrev);
    	ImageView ivNext = (ImageView)findViewById(R.id.idExerciseNext);
    	
    	this.rlWordLayout.setVisibility(View.VISIBLE);
		
    	if (!this.bLearningmode) {
    		ivPrev.setVisibility(View.GONE);
    		ivNext.setVisibility(View.GONE);
    	}
    	
		ivPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getPrev();
			}
		});
		ivNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getNext();
			}
		});
    	
    	// The module's font is applied only when the shown word is in the original language; a
    	// shown translation is set to 18sp instead.
    	if (this.module.hFont != null && this.bTranslateoriginal) {
    		this.tvWord.setTypeface(this.module.hFont);
    	}
    	if (!this.bTranslateoriginal)
    		this.tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }
    
    /**
     * Clamps answersCount for the mode. For example, an "answers_count" of "1" in multiple choice
     * becomes 2, and any value becomes 1 in learning or writing mode.
     */
    protected void iniAnswersLayout() {
    	this.rlAnswersLayout = (RelativeLayout)findViewById(R.id.idExerciseAnswersLayout);
    	this.llAnswersTabsStack = (LinearLayout)findViewById(R.id.idExerciseAnswersTabsStack);
    	this.llAnswersStack = (LinearLayout)findViewById(R.id.idExerciseAnswersStack);
    	this.rlAnswersLayout.setVisibility(View.VISIBLE);
    	
    	if (this.bLearningmode || this.bWritingmode) {
    		this.answersCount = 1;
    	}
    	else if (this.answersCount < 2) {
    		this.answersCount = 2;
    	}
    	
    	// Learning and writing mode use a single answer slot, so the tab strip is hidden but still
    	// takes up its space.
    	if (this.bLearningmode || this.bWritingmode) {
    		this.llAnswersTabsStack.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Creates the single tab and its empty Answer array; they share index 0 in tabs and answers.
     * displayAnswers must have recreated answers before this runs.
     */
    protected void iniAnswersTabs() {  	 	
    	this.tabs = new Tab[1];
    	this.tabs[0] = this.answersTabAdd("Answers");

    	// The array has answersCount empty slots, which displayAnswers fills unless bCustomAnswers
    	// is set.
    	this.answers.add(new Answer[this.answersCount]);
    }
    
    /**
     * Check, Continue and Restart all start hidden; fade-in listeners show them and fade-out
     * listeners hide them again. Restart re-runs ini(), which rebuilds the round and starts a new
     * load.
     */
    protected void iniProceedLayout() {
    	this.llProceedLayout = (RelativeLayout)findViewById(R.id.idExerciseProceedLayout);
    	this.btCheck = (Button)findViewById(R.id.idExerciseCheck);
    	this.btContinue = (Button)findViewById(R.id.idExerciseContinue);
    	this.btRestart = (Button)findViewById(R.id.idExerciseRestart);
    	
    	// check button
    	this.btCheck.setVisibility(View.GONE);
    	// The fade-out starts before checkAnswer, so the button disappears while the result is
    	// shown.
    	this.btCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btCheck.startAnimation(animBtCheckOut);
				checkAnswer();
			}
		});
    	
    	this.animBtCheckIn = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadein);
    	this.animBtCheckIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				btCheck.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
		
		this.animBtCheckOut = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadeout);
		this.animBtCheckOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				btCheck.setVisibility(View.GONE);
			}
		});
		
    	
    	// continue button
    	this.btContinue.setVisibility(View.GONE);
    	this.btContinue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btContinue.startAnimation(animBtContinueOut);
				getNext();
			}
		});
    	
    	// restart button
    	this.btRestart.setVisibility(View.GONE);
    	// The button is hidden at once, before its fade-out, so it cannot be tapped again while
    	// ini() reloads.
    	this.btRestart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btRestart.setVisibility(View.GONE);
				btRestart.startAnimation(animBtRestartOut);
				ini();
			}
		});
    	
    	this.animBtContinueIn = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadein);
    	this.animBtContinueIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				btContinue.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
		
		this.animBtContinueOut = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadeout);
		this.animBtContinueOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				btContinue.setVisibility(View.GONE);
			}
		});
		
		this.animBtRestartIn = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadein);
		this.animBtRestartIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				btRestart.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
		
		this.animBtRestartOut = AnimationUtils.loadAnimation(this, R.anim.opacity_transition_fadeout);
		this.animBtRestartOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				btRestart.setVisibility(View.GONE);
			}
		});
    }
    
    /**
     * Builds the dialog that lists every loaded word and wires the learned checkbox, which writes
     * the mark for the current row.
     */
    protected void iniActionsLayout() {
    	this.llActionsLayout = (RelativeLayout)findViewById(R.id.idExerciseActionsLayout);
    	this.cbLearned = (CheckBox)findViewById(R.id.idExerciseLearned);
    	this.btWordlist = (Button)findViewById(R.id.idExerciseWordlist);
    	
    	this.lvWordlist = this.iniWordlist();
    	this.lvWordlistAdapter = this.iniWordlistAdapter(this.lvWordlist);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogBoxesCustom));
    	builder.setPositiveButton(getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	});
    	builder.setView(this.lvWordlist);
    	builder.setTitle(getString(R.string.ExerciseWordlist));
    	this.dlgWordlist = builder.create();
    	
    	this.btWordlist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlgWordlist.show();
			}
		});
    	
    	this.cbLearned.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				boolean checked = cb.isChecked();
				
				// With no word loaded there is nothing to mark.
				if (items != null)
					markAsLearned(items.getInt(items.getColumnIndex("id")), checked);
			}
		});
    }
    
    /**
     * Counts a correct word as one point and moves on at once. A wrong word highlights the right
     * choice, adds to the wrong tally and shows Continue.
     */
    public void checkAnswer() {
    	// Returns early only when this word was already checked and no load is running.
    	if (!this.canAnswer && !this.isLoading) return;
    	
    	// Blocks any further selection until get prepares the next word.
    	this.canAnswer = false;
    	
    	boolean bCorrect = this.checkAnswerValue();
    	if (bCorrect) {
    		this.correct++;
    		
    		tvCorrect.setText("" + this.correct);
    		tvResult.setBackgroundColor(getResources().getColor(R.color.correctBg));
    		tvResult.setText(getString(R.string.ExerciseCorrect));
    		
    		tvResult.startAnimation(animTvResultIn);
    		
    		add2Wordlist(this.lvCorrectAdapter, this.items);
    		this.getNext();
    	}
    	else {
    		// On a wrong answer the word joins the Wrong list, and the user moves on by tapping
    		// Continue.
    		tvResult.setBackgroundColor(getResources().getColor(R.color.wrongBg));
    		tvResult.setText(getString(R.string.ExerciseWrong));
    		
    		tvResult.startAnimation(animTvResultIn);
    		
    		add2Wordlist(this.lvWrongAdapter, this.items);
    		
	    	// In multiple choice, the right choice on every tab is painted with the correct
	    	// colour, and a selected wrong choice with the wrong colour.
	    	Answer[] answers = null;
	    	if (!this.bWritingmode) {
	    		// Each tab is worth an equal share; with the single tab here, diff is 1. With two
	    		// tabs, one right and one wrong, correct and wrong would each gain 0.5.
	    		float diff = (float)1 / this.tabs.length;
		    	for(int i = 0; i < this.tabs.length; i++) {
		    		answers = this.answers.get(i);
		    		
		    		answers[this.tabs[i].correct].button.setBackgroundColor(getResources().getColor(R.color.correctBg));
		    		
		    		for(int a = 0; a < answers.length; a++) {
		    			if (answers[a].button.isSelected()) {
		    				if (this.tabs[i].correct != a) {
		    					this.wrong += diff;
		    					answers[a].button.setBackgroundColor(getResources().getColor(R.color.wrongBg));
		    				}
		    				else
		    					this.correct += diff;
		    			}
		    		}
		    	}
	    	}
	    	else {
	    		// In writing mode the input turns red and the expected text is appended after " x
	    		// ", so the user can compare the two; the word counts as one full wrong.
	    		if (this.answers != null && this.answers.get(0).length > 0) {
	    			this.answers.get(0)[0].button.setBackgroundColor(getResources().getColor(R.color.wrongBg));
	    			this.answers.get(0)[0].input.setText(this.answers.get(0)[0].input.getText().toString() + " x " + items.getString(items.getColumnIndex((this.bTranslateoriginal ? "to" : "from"))));
	    		}
	    		
	    		this.wrong += 1;
	    	}
	    	
	    	// Rounds to one decimal; for example, 0.333 becomes 3.33 after multiplying by 10,
	    	// rounds to 3, and ends as 0.3.
	    	this.wrong = Math.round(this.wrong * 10.0f);
			this.wrong /= 10.0f;
			this.correct = Math.round(this.correct * 10.0f);
			this.correct /= 10.0f;
	    	
	    	this.tvWrong.setText("" + this.wrong);
	    	this.tvCorrect.setText("" + this.correct);
    		
    		this.btContinue.startAnimation(this.animBtContinueIn);
    	}
    	
    	// The score follows the correct tally, floored at 0 and rounded to one decimal.
    	this.score = this.correct;
    	if (this.score < 0) {
    		this.score = 0;
    	}
    	else {
    		this.score = Math.round(this.score * 10.0f);
    		this.score /= 10.0f;
    	}
    	
    	this.tvScore.setText(String.valueOf(this.score));
    }
    
    /**
     * In multiple choice, a word counts as correct only if the right choice is selected on every
     * tab. In writing mode, the lowercased input must be non-empty and found inside the expected
     * text.
     */
    protected boolean checkAnswerValue() {
    	boolean iscorrect = true;
    	if (!this.bWritingmode) {
    		for(int i = 0; i < this.tabs.length; i++) {
    			if (!this.answers.get(i)[this.tabs[i].correct].button.isSelected())
    				iscorrect = false;
    		}
    	}
    	else {
    		// The match uses contains(), so any part of the expected text is accepted; "love"
    		// matches "love, affection", and so does "lo".
    		String value = this.answers.get(0)[0].input.getText().toString().toLowerCase();
    		String word = items.getString(items.getColumnIndex((this.bTranslateoriginal ? "to" : "from"))).toLowerCase();
    		
    		// The second test only matters when the original word is asked for: then the input may
    		// also match the word's transliteration, compared without lowercasing.
    		if (value.equals(""))
    			iscorrect = false;
    		else
    			if (!word.contains(value) && !items.getString(items.getColumnIndex((this.bTranslateoriginal ? "to" : "fromtransliteration"))).contains(value))
    				iscorrect = false;
    	}
    	
    	return iscorrect;
    }
	
	/**
	 * Inflates a tab header, labels it, adds it unselected to the tab strip and returns it so the
	 * caller can store it in tabs.
	 */
	public Tab answersTabAdd(String title) {
		Tab tab = new Tab();
		tab.title = title;
		tab.layout = (RelativeLayout)inflater.inflate(R.layout.activity_exercise_answers_tab, null);
		TextView tvLabel = (TextView)tab.layout.findViewById(R.id.idExerciseAnswerTabTitle);
		tvLabel.setText(tab.title);
		tab.layout.setSelected(false);
		this.llAnswersTabsStack.addView(tab.layout);
		
		return tab;
	}
    
    /**
     * Maps a tapped header view back to its Tab by identity.
     */
    public void answersTabSelect(View tab) {
    	for(int i = 0; i < this.tabs.length; i++) {
    		if (tab == this.tabs[i].layout) {
    			this.answersTabSelect(this.tabs[i]);
    			
    			break;
    		}
    	}
    }
    
    /**
     * Ignored while tabs is still null, that is, before the first word has been displayed.
     */
    public void answersTabSelect(int tab) {
    	if (this.tabs != null) {this.answersTabSelect(this.tabs[tab]);}
    }

    /**
     * Shows only the chosen tab's answers and records its index. This relies on answers holding
     * one array per tab, in the same order as tabs.
     */
    public void answersTabSelect(Tab tab) {
    	tab.layout.setSelected(true);    	
    	
    	for(int i = 0; i < this.tabs.length; i++) {
    		Answer[] answers = this.answers.get(i);
    		
    		if (tab != this.tabs[i]) {
        		this.tabs[i].layout.setSelected(false);
    			
    			for(int a = 0; a < answers.length; a++) {
    				answers[a].layout.setVisibility(View.GONE);
    			}
    		}
    		else {
    			this.tabsSelected = i;
    			for(int a = 0; a < answers.length; a++) {
    				answers[a].layout.setVisibility(View.VISIBLE);
    			}
    		}
    	}    
    }
	
	/**
	 * Builds one choice view and adds it, hidden, to the answer stack; answersTabSelect makes it
	 * visible. The title is empty at build time, and getAnswers fills in the text later.
	 */
	public Answer answersAnswerAdd(Tab tab, int id, String title, String value) {
		Answer answer = new Answer();
		answer.tab = tab;
		answer.id = id;
		answer.value = value;
		// Writing mode inflates a text input instead of a tappable item.
		answer.layout = (RelativeLayout)inflater.inflate(this.bWritingmode ? R.layout.activity_exercise_answers_input : R.layout.activity_exercise_answers_item, null);
		answer.layout.setId(answer.id);
		String text = this.clearWord(title);
		
		if (this.bWritingmode) {
			answer.input = (EditText)answer.layout.findViewById(R.id.idExerciseAnswerInput);
			// The input stands in as button, so the checking code can colour it and read its
			// selected state the same way in every mode.
			answer.button = answer.input;
			// enter key submits the written answer
			answer.input.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter hides the keyboard and checks the typed answer; all other keys go on
					// to the input.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Utils.hideKeyboard((EditText)v);
						checkAnswer();
						return true;
					}
					
					return false;
				}
			});
		}
		else {
			answer.button = answer.layout.findViewById(R.id.idExerciseAnswerText);
			answer.text = (TextView)answer.layout.findViewById(R.id.idExerciseAnswerText);
			answer.text.setText(text);
			answer.button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// In learning mode the choices only show the word and cannot be tapped.
					if (bLearningmode) return;
					
					answersAnswerSelect(v);
					// Without custom answers a tap both selects and checks; with them, it moves to
					// the next tab until the last one.
					if (!bCustomAnswers)
						checkAnswer();
					else if (tabsSelected + 1 < tabs.length)
						answersTabSelect(++tabsSelected);
				}
			});
			
			if (!this.bWritingmode && !this.bLearningmode) {
				TextView tvNumber = (TextView)answer.layout.findViewById(R.id.idExerciseAnswerNumber);
				tvNumber.setText(id + ".");
			}
			if (this.bLearningmode) {
				answer.layout.findViewById(R.id.idExerciseAnswerNumber).setVisibility(View.GONE);
			}
		}
		
		answer.layout.setVisibility(View.GONE);
		this.llAnswersStack.addView(answer.layout);
		
		return answer;
	}
	
	/**
	 * Finds the tapped view among the visible tab's answers and selects that answer.
	 */
	public void answersAnswerSelect(View answer) {
		Answer[] answers = this.answers.get(this.tabsSelected);
		for(int i = 0; i < answers.length; i++) {
    		if (answer == answers[i].button) {
    			this.answersAnswerSelect(answers[i]);
    			
    			break;
    		}
    	}
	}
	
	/**
	 * Leaves exactly one selected choice on the visible tab; after a check, taps are ignored.
	 */
	public void answersAnswerSelect(Answer answer) {
		if (!this.canAnswer) return;
		
		answer.button.setSelected(true);
		
		Answer[] answers = this.answers.get(this.tabsSelected);
		for(int i = 0; i < answers.length; i++) {
    		if (answer != answers[i]) {
    			answers[i].button.setSelected(false);
    		}
    	}
	}
	
	/**
	 * Throws away last word's tabs and choices and builds them anew, so the answer arrays always
	 * match answersCount for the current mode.
	 */
	public void displayAnswers() {
		this.llAnswersStack.removeAllViews();
		this.llAnswersTabsStack.removeAllViews();
		this.answers = new ArrayList<Answer[]>();
		
		// Must follow the clearing above, because it appends to the new answers list and to the
		// emptied tab strip.
		this.iniAnswersTabs();
		
		if (this.tabs.length > 0) {
			for(int i = 0; i < this.tabs.length; i++) {
				this.tabs[i].layout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						answersTabSelect(v);
					}
				});
			}
			
			if (!this.bCustomAnswers) {
	    		for(int i = 0; i < this.tabs.length; i++) {
	    			Answer[] answers = this.answers.get(i);
	    			for(int a = 0; a < this.answersCount; a++) {
	    				answers[a] = this.answersAnswerAdd(this.tabs[i], a + 1, "", null);
	    				
	    				if (!this.bWritingmode) {
	    					// When the choices are in the original language, they use the module's
	    					// font at 19sp.
	    					if (this.module.hFont != null && !this.bTranslateoriginal) {
	        	    			answers[a].text.setTypeface(this.module.hFont);
	        	    		}
	        	    		if (!this.bTranslateoriginal)
	        	    			answers[a].text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
	    				}
	    			}
	    		}
			}
			
			// Selecting tab 0 is what makes the new, still hidden choices visible.
			this.answersTabSelect(0);
		}
		
		// Only writing mode and custom answers need the Check button; a multiple-choice tap checks
		// by itself.
		if (this.bCustomAnswers || this.bWritingmode)
			this.btCheck.startAnimation(this.animBtCheckIn);
	}
	
	/**
	 * Moves to the next row and shows it. At the end, the cursor is put back on the last row and,
	 * outside learning mode, the finish screen appears.
	 */
	public void getNext() {
		if (this.items == null || this.isLoading) return;
		
		if (this.items.moveToNext()) {
			this.position++;
			this.get();
		}
		else {
			// The failed move left the cursor past the last row.
			this.items.moveToLast();
			// In learning mode the last word simply stays on screen.
			if (!this.bLearningmode)
				this.displayFinished();
		}
	}
	
	/**
	 * Moves back one row; on the first row the cursor is put back on it and nothing changes.
	 */
	public void getPrev() {
		if (this.items == null || this.isLoading) return;
		
		if (this.items.moveToPrevious()) {
			this.position--;
			this.get();
		}
		else {
			this.items.moveToFirst();
		}
	}
	
	/**
	 * Shows the cursor's current row. It must run after the cursor has moved, because every read
	 * below uses the current row.
	 */
	private void get() {
		if (this.items == null || this.isLoading) return;
		
		// reset flags
		this.canAnswer = true;
		
		// Hides the result banner of the previous word.
		this.tvResult.startAnimation(animTvResultOut);
		
		// Marks loading while the answers are rebuilt, so the answer stack is hidden until
		// setLoading(false) below.
		this.setLoading(true);
		
		this.displayAnswers();
		
		this.pbProgress.setProgress(this.position);
		this.tvCounter.setText(String.format("%s/%s", this.position, this.count));
		// The shown word comes from the original or the translation column, with the accented
		// variant preferred when enabled.
		String wordColumnName = this.bTranslateoriginal ? this.wordOriginalColumnName : this.wordTranslationColumnName;
		String columnName = wordColumnName + (this.bAccented ? "_accented" : "");
		// The accented value is used only when it is neither null nor empty; for example, an empty
		// "from_accented" falls back to "from".
		String word = (items.getString(items.getColumnIndex(columnName)) != null ? (items.getString(items.getColumnIndex(columnName)).equals("") ? items.getString(items.getColumnIndex(wordColumnName)) : items.getString(items.getColumnIndex(columnName))) : items.getString(items.getColumnIndex(wordColumnName)));
		word = this.clearWord(word);
		this.tvWord.setText(word);
		// The transliteration belongs to the original word, so it is filled only when that word is
		// shown.
		if (this.bTranslateoriginal)
			this.tvTransliteration.setText(items.getString(items.getColumnIndex(this.wordOriginalColumnName + "transliteration")));
		// Occurrences are shown with an "x" suffix, and only when the query returned that column.
		if (items.getColumnIndex("occurrences") != -1)
			this.tvOccurreces.setText(items.getString(items.getColumnIndex("occurrences")) + "x");
		
		// Writing mode has no choices to fill; the expected text is read only when the answer is
		// checked.
		if (!this.bWritingmode)
			this.getAnswers();
		
		// The learned query is limited to this module's identifier; any row found for this word id
		// means it is learned.
		int id = Utils.getCursorInt(items, "id");
		dbData.addWhere("identifier = " + this.db.q(this.module.identifier));
		Cursor c = dbData.getItemById(id, "id_word", "learned");
		if (c != null) {
			this.cbLearned.setChecked(true);
			c.close();
		}
		else {
			this.cbLearned.setChecked(false);
		}
		
		this.setLoading(false);
	}
	
	/**
	 * For each tab, one random slot gets the current row's translation and every other slot gets
	 * the translation of a random other row.
	 */
	protected void getAnswers() {
		String translationColumnName = this.bTranslateoriginal ? this.wordTranslationColumnName : this.wordOriginalColumnName;
		
		for(int i = 0; i < this.tabs.length; i++) {
			// The right slot is drawn from 0 to answersCount - 1; with 3 choices it is 0, 1 or 2,
			// and it is stored in the tab for checking.
			Random rnd = new Random();
			int correct = rnd.nextInt(this.answersCount);
    		this.tabs[i].correct = correct;
    		String answer = "-";
    		Answer[] answers = this.answers.get(i);
			for(int a = 0; a < answers.length; a++) {
				if (correct == a) {
					answer = Utils.getCursorString(items, translationColumnName + (this.bAccented ? "_accented" : ""), items.getString(items.getColumnIndex(translationColumnName)));
				}
				else {
					// Each distractor comes from its own one-row random query that only excludes
					// the current word, so two distractors can be the same word.
					this.db.addWhere("id != " + items.getString(items.getColumnIndex("id")));
					this.db.setLimit(1);
					this.db.addOrderBy("RANDOM()", "");
					Cursor cAnswer = this.db.getItems("data");
					// If the query returns no cursor, the slot keeps the previous text, which is
					// "-" for the first slot.
					if (cAnswer != null) {	
						answer = Utils.getCursorString(cAnswer, translationColumnName + (this.bAccented ? "_accented" : ""), cAnswer.getString(cAnswer.getColumnIndex(translationColumnName)));
						cAnswer.close();
					}
				}
    			
    			// Choice text goes through the same cleaning as the shown word.
    			answer = this.clearWord(answer);
    			answers[a].text.setText(answer);
    		}
		}
	}
	
	/**
	 * Ends the round: it hides the word and the choices, fades in Restart and shows a completion
	 * dialog.
	 */
	public void displayFinished() {
		this.rlAnswersLayout.setVisibility(View.GONE);
		this.rlWordLayout.setVisibility(View.INVISIBLE);
		this.btContinue.setVisibility(View.GONE);
		this.btCheck.setVisibility(View.GONE);
		this.btRestart.startAnimation(this.animBtRestartIn);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogBoxesCustom));
    	builder.setPositiveButton(getString(R.string.dialogBoxesOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	});
    	builder.setTitle(getString(R.string.ExerciseCompleted));
    	AlertDialog dlgFinished = builder.create();
		dlgFinished.show();
	}
	
	/**
	 * Fades the word out while loading and back in afterwards, and swaps the answer stack with the
	 * small progress spinner.
	 */
	public void setLoading(boolean loading) {
		this.isLoading = loading;

		Animation animation = AnimationUtils.loadAnimation(this, this.isLoading ? R.anim.opacity_transition_fadeout : R.anim.opacity_transition_fadein);
		this.rlWordLayout.startAnimation(animation);
		
    	this.llAnswersStack.setVisibility(this.isLoading ? View.INVISIBLE : View.VISIBLE);
		this.pbWordProgress.setVisibility(!this.isLoading ? View.INVISIBLE : View.VISIBLE);
	}
	
	
	/**
	 * Inflates a standalone list with fast scrolling, to be placed in a dialog.
	 */
	private ListView iniWordlist() {
		ListView lv = (ListView)inflater.inflate(R.layout.activity_exercise_wordlist, null);
		lv.setFastScrollEnabled(true);
		
		return lv;
	}
	
	private WordsAdapter iniWordlistAdapter(ListView lv) {
		return this.iniWordlistAdapter(lv, null);
	}
	
	/**
	 * The adapter keeps the given list, so the words added later appear once notifyDataSetChanged
	 * is called.
	 */
	private WordsAdapter iniWordlistAdapter(ListView lv, ArrayList<WordsAdapterItem> items) {
		if (items == null) items = new ArrayList<WordsAdapterItem>();
		
		WordsAdapter adapter = new WordsAdapter(items);
		lv.setAdapter(adapter);
		
		return adapter;
	}
	
	/**
	 * Appends the cursor's current row to a word list; a null cursor adds nothing.
	 */
	private void add2Wordlist(WordsAdapter adapter, Cursor item) {
		if (item != null) {
			String wordColumnName = this.bTranslateoriginal ? this.wordOriginalColumnName : this.wordTranslationColumnName;
			WordsAdapterItem data = new WordsAdapterItem();
			// The accented column is read with the plain column's value passed as the fallback
			// argument.
			data.word = Utils.getCursorString(item, wordColumnName + (this.bAccented ? "_accented" : ""), item.getString(item.getColumnIndex(wordColumnName)));
			data.id = item.getInt(item.getColumnIndex("id"));
			data.word = this.clearWord(data.word);
			
			adapter.add(data);
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts a learned mark only when none exists for this word and the box is now checked; every
	 * other case removes the word's mark.
	 */
	public void markAsLearned(int id, boolean checked) {
		dbData.addWhere("identifier = " + this.db.q(this.module.identifier));
		Cursor c = dbData.getItemById(id, "id_word", "learned");
		if (c == null && checked) {
			dbData.addValue("id_word", id);
			dbData.addValue("identifier", this.module.identifier);
			dbData.insert("learned");
		}
		else {
			dbData.removeById(id, "id_word", "learned");
		}
		if (c != null) c.close();
	}
	
	/**
	 * Cleans display text: it drops parenthesised notes, turns a literal backslash-n into a line
	 * break and removes stray backslashes. If nothing is left, the original text is returned.
	 */
	private String clearWord(String word) {
		String tmp = word;
		
		// Greedy: everything from the first "(" to the last ")" goes, so "x (a) y (b)" becomes "x
		// ", and "logos (word)" becomes "logos " with its space.
		word = word.replaceAll("\\(.*\\)", "");
		// A literal backslash followed by n, plus one optional space after it, becomes a real line
		// break.
		word = word.replaceAll("\\\\n {0,1}", "\n");
		// Any backslash still left is removed.
		word = word.replaceAll("\\\\", "");
		
		// Text that was only a note, such as "(see above)", is kept whole rather than shown as
		// blank.
		if (word.length() == 0) word = tmp;
		
		return word;
	}
	
	/**
	 * Loads the round. onPreExecute runs on the UI thread and shows loading, the query runs in the
	 * background, and onPostExecute fills the word list and shows the first word.
	 */
	public class LoadingItemsTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A restart's load replaces the last round's cursor.
			if (items != null) {
				items.close();
				items = null;
			}
			setLoading(true);
		}
		
		/**
		 * Only runs the query; the cursor is read on the UI thread in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... expression) {
			items = db.getItems("data");
			
			return null;
		}

		/**
		 * Walks every row into the word list dialog, then rewinds, because the walk leaves the
		 * cursor past the last row.
		 */
		@Override
		protected void onPostExecute(String arg) {
			// With no cursor, loading simply ends and no word is shown.
			if (items != null) {
				do {
					add2Wordlist(lvWordlistAdapter, items);
				} while (items.moveToNext());
				
				items.moveToFirst();
				position = 1;
				// The bar and the counter both use the real row count. For example, a limit of 50
				// with 12 matching rows shows "1/12".
				count = items.getCount();
				pbProgress.setMax(count);
				pbProgress.setProgress(0);
			}
				
			// Loading must be cleared before get(), because get() returns at once while isLoading
			// is true.
			setLoading(false);
			if (items != null)
				Exercise.this.get();
		}
	}
	
	/**
	 * One choice on a tab. Its button carries the selected state and the result colour, input is
	 * set only in writing mode, text only otherwise, and id is 1-based.
	 */
	public class Answer {
		public EditText input;
		public int id;
		public String value;
		public View button;
		public TextView text;
		public RelativeLayout layout;
		public Tab tab;
	}
	
	/**
	 * One answer tab. Its correct field is the index, within its Answer array, of the right
	 * choice, as set by getAnswers.
	 */
	public class Tab {
		public RelativeLayout layout;
		public int correct;
		public int id;
		public String title;
	}
	
	/**
	 * Shows word entries in the Correct, Wrong and word list dialogs, keeping its own reference to
	 * the backing list so it can read rows from it.
	 */
	private class WordsAdapter extends ArrayAdapter<WordsAdapterItem> {
		private ArrayList<WordsAdapterItem> items;

		public WordsAdapter(ArrayList<WordsAdapterItem> objects) {
			super(Exercise.this, R.layout.activity_exercise_wordlist, objects);
			this.items = objects;
		}
		
		/**
		 * Reuses a recycled row view when one is given, sets the word with the same font and size
		 * rules as the main word, and hides the item's action area.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				v = inflater.inflate(R.layout.activity_exercise_wordlist_item, null);
			}
			
			WordsAdapterItem item = items.get(position);
			if (item != null) {
				if (module.hFont != null && bTranslateoriginal) {
					((TextView)v.findViewById(R.id.idExerciseWordlistItemWord)).setTypeface(module.hFont);
	    		}
	    		if (!bTranslateoriginal)
	    			((TextView)v.findViewById(R.id.idExerciseWordlistItemWord)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				
				((TextView)v.findViewById(R.id.idExerciseWordlistItemWord)).setText(item.word);
				v.findViewById(R.id.idExerciseWordlistItemActionsLayout).setVisibility(View.GONE);
			}
			
			return v;
		}
		
		/**
		 * Reads from the same list passed to the constructor, so items added through add() are
		 * visible here.
		 */
		@Override
		public WordsAdapterItem getItem(int position) {
			return items.get(position);
		}
	}
	
	/**
	 * Entry for a word list: the cleaned word and the row id.
	 */
	private class WordsAdapterItem {
		public String word;
		public int id;
		public boolean learned = false;
		public boolean focused = false;
	}
	
}
