/*
 * Builds the app's shared configuration when constructed. It resolves the default data directory
 * under external storage, reads the module type names from resources and opens the default shared
 * preferences. It then records the first-start flags, applies stored settings through loadConfig
 * and opens the data database. The order matters: settings must be assigned before any getSetting
 * or setSetting call, and loadConfig must set appDir before iniDataDB opens the database there.
 * The typed setSetting and getSetting overloads wrap SharedPreferences, and changes are logged
 * only in debug mode.
 */
package ms.biblical.greek;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import ms.biblical.greek.db.DBSdCard;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.utils.Utils;

import org.json.JSONObject;

public class Config {

	public SharedPreferences	settings;

	public DBSdCard db = null;

	public static JSONObject books;

	public static boolean		isDebug 			= false;
	public static String		appName 			= "";
	public static final String	appIdentifier 		= "biblicalgreek";
	public static final String	appYear 			= "2013";
	public static final String	appDeveloper 		= "John Doe";
	public static final String	appAuthor 			= "John Doe";
	public static String		appEmail 			= "developer"+"@"+"mail.example";
	public static final String	appVersion 			= "1.4.1";
	public static String		appDir 				= "";
	public static String		appDirDef			= "";
	public static final String	appWeb 				= "http://lexicon-app.example/biblicalgreek";
	public static String		downloadUrl			= "http://lexicon-app.example/downloads?file=modules"+"-bg"+".json";

	public static boolean		isFirstStart		= true;
	public static boolean		isFirstUpdateStart	= true;

	public boolean bCheckUpdatesDone;
	public static boolean		isFullscreen 		= false;

	public static final String	SETT_FIRSTSTART		= "settFirstStart";
	/**
	 * The key includes appVersion, so version 1.4.1 uses "settFirstUpdateStart1.4.1"; a new
	 * version reads a missing key, which defaults to true, so this flag is true once per version.
	 */
	public static final String	SETT_FIRSTUPDATESTART = "settFirstUpdateStart"+appVersion;

	public static final int MODULE_TYPE_OTHER = 0;
	public static final int MODULE_TYPE_LEXICON = 1;
	public static final int MODULE_TYPE_BIBLE = 2;
	public static final int MODULE_TYPE_MORPHOLOGY = 9;

	public static int MODULE_ID_COUNTER = 1;

	public static final String DB_VOCABULARY = "vocabulary";

	public Config()
	{
		appName = MainApplication.hThis.getString(R.string.appName);

		appDirDef = Environment.getExternalStorageDirectory() + File.separator + appIdentifier + File.separator;

		File fBase = new File(appDirDef);
		if(!fBase.exists())
		{
			// mkdir creates only the final path element; if it fails, the failure is logged and
			// construction continues.
			if(!fBase.mkdir())
			{
				Debug.log("Config", "Base path `"+appDirDef+"` can not be created.", true);
			}
		}

		// get module types
		moduleTypesStr = MainApplication.hThis.getResources().getStringArray(R.array.modulesNames);
		moduleTypesDesc = MainApplication.hThis.getResources().getStringArray(R.array.modulesDescs);

		// load settings
		settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.hThis);

		// check if this is first start of app (1st run app ever OR run app after clear data)
		isFirstStart = getSetting(SETT_FIRSTSTART, true);
		// The flag is read and then cleared, so it is true only on the first construction after
		// install or after app data is cleared; the static field keeps the value that was read.
		if(isFirstStart == true) setSetting(SETT_FIRSTSTART, false);

		isFirstUpdateStart = getSetting(SETT_FIRSTUPDATESTART, true);
		if(isFirstUpdateStart == true) setSetting(SETT_FIRSTUPDATESTART, false);

		// load app config
		loadConfig();

		// show dev mode info
		if(getSetting("settDeveloper", false) == true) Toast.makeText(MainApplication.hThis, "Developer mode on", Toast.LENGTH_SHORT).show();

		iniDataDB();
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadConfig()
	{
		// isDebug mode
		if(getSetting("settDeveloper", false) == true) isDebug = true;

		// paths to directories
		String appDir = getSetting("settAppBasePath", Config.appDirDef);
		// A stored empty path falls back to the default directory; the local variable shadows the
		// static field, which is assigned on the next line.
		if(appDir.length() == 0) appDir = Config.appDirDef;
		Config.appDir = appDir;

		Utils.toggleScreenTurnOn(getSetting("settKeepDisplayOn", false));
		Utils.toggleAppInTaskBar(getSetting("settAppInTaskBar", false));

		Debug.log("Config loaded", false);
	}



	public void setSetting(String key, boolean sett)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, sett);
		// commit writes synchronously and returns whether the write succeeded; that result is only
		// logged.
		logSetting(key, String.valueOf(sett), edit.commit());
	}

	public void setSetting(String key, int sett)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, sett);
		logSetting(key, String.valueOf(sett), edit.commit());
	}

	public void setSetting(String key, long sett)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(key, sett);
		logSetting(key, String.valueOf(sett), edit.commit());
	}

	public void setSetting(String key, float sett)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putFloat(key, sett);
		logSetting(key, String.valueOf(sett), edit.commit());
	}

	public void setSetting(String key, String sett)
	{
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, sett);
		// A null value is logged as "null", because String.valueOf takes it as an Object.
		logSetting(key, String.valueOf(sett), edit.commit());
	}

	private void logSetting(String key, String sett, boolean result)
	{
		if(isDebug)
		{
			Debug.log("Config change", key + ": " + sett + " (result: "+result+")", true);
		}
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a value of a different type, so
	 * each key must always be read and written with the same overload.
	 */
	public boolean getSetting(String key, boolean def)
	{
		return settings.getBoolean(key, def);
	}

	public int getSetting(String key, int def)
	{
		return settings.getInt(key, def);
	}

	public long getSetting(String key, long def)
	{
		return settings.getLong(key, def);
	}

	public float getSetting(String key, float def)
	{
		return settings.getFloat(key, def);
	}

	public String getSetting(String key, String def)
	{
		return settings.getString(key, def);
	}

	private void iniDataDB()
	{
		// The database file data.dat lives in appDir, so loadConfig must already have run.
		db = new DBSdCard(MainApplication.hThis, new File(appDir), "data.dat", true);

		// vocabulary table
		{
			final String tVocabulary = "learned";
			// The table and its identifier index are created only when the table is missing, so
			// existing data survives restarts.
			if(!db.isTable(tVocabulary))
			{
				String columns = "id INTEGER PRIMARY KEY,"+
								 "id_word INTEGER,"+
								 "identifier TEXT";

				db.create(tVocabulary, columns);
				db.createIndex("identifier", tVocabulary);
			}
		}
	}

	// type of installed modules
	public static String[] moduleTypesStr;
	public static String[] moduleTypesDesc;
	/**
	 * Only the lexicon (1) and morphology (9) types are listed here; the bible and other constants
	 * are not included.
	 */
	public static int[] moduleTypes 				= {MODULE_TYPE_LEXICON, MODULE_TYPE_MORPHOLOGY};
	public static String[] moduleDownloadLanguages	= {"", "greek", "english", "czech"};
}
