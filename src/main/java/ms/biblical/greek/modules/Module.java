/*
 * Wraps one module database file: the constructor opens it through DBSdCard, reads the first row
 * of its "info" table into the public fields, then derives typeId, the identity and language
 * flags, a Greek or Hebrew typeface, the only-NT/only-OT flags and a short title. The comparison
 * methods check identifiers and version strings against another Module or a
 * ModuleList.DownloadModule. db is created by reloadDB and released by close or clear. The clone
 * methods build new Modules from the same file, so they reopen the database and reread its info
 * rather than copying fields.
 */
package ms.biblical.greek.modules;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.db.DBSdCard;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.utils.Utils;

public class Module {
	
	/**
	 * Stays 0 when the info table cannot be read or has no row; otherwise taken from the shared
	 * Config.MODULE_ID_COUNTER, which is incremented for each module loaded, clones included.
	 */
	public int id = 0;
	
	public DBSdCard db;
	
	public String identifier;
	public String filename;
	public String type = null;
		/**
		 * Keeps 0 unless resolveTypeId sees a null type or one of the three known type strings.
		 */
		public int typeId = 0;
	public String title;
	public String titleShort;
	public String description;
	public int entries;
	public String language;
	public String version;
	public File file = null;
	
	public Typeface hFont = null;
	public String font = null;
	
	public boolean hasOt = false;
	public boolean hasApocrypha = false;
	public boolean hasNt = false;	
	public boolean hasStrongs = false;
	public boolean hasMorphology = false;
	public boolean hasNotes = false;
	public boolean isTranslation = false;	
		
		/**
		 * isOnlyNt is true only when hasNt is set and hasOt is not; isOnlyOt is the mirror case.
		 */
		public boolean isOnlyNt = false; //addon to hasNt
		public boolean isOnlyOt = false; //addon to hasOt		
	
	//language
	public boolean isGreek = false;
	public boolean isHebrew = false;
	public boolean isCzech = false;
	public boolean isEnglish = false;
	
	//other
	public boolean isUpToDate = true;
	
	//Module (bible)
	public boolean isTR = false;
	public boolean isSBL = false;
	public boolean isWH = false;
	public boolean isLXX = false;
	public boolean isBHS = false;
	public boolean isALP = false;
	public boolean isWLC = false;
	
	public boolean isKJV = false;
	public boolean isASV = false;
	public boolean isCSP = false;
	public boolean isBKR = false;
	
	//Module (lexicon)
	public boolean isBDB = false;
	public boolean isSTRONGHB = false;
	public boolean isFALCO = false;
		
	public boolean isABBRIDGEDCS = false;
	public boolean isTICHY = false;
	public boolean isSTRONGGR = false;
	
	public Module(File moduledbfile) {
		this.file = moduledbfile;
		this.filename = this.file.getName();
		
		// reloadDB is what creates db, so it has to run before db.isInitialized is called.
		this.reloadDB();				
		if (db.isInitialized()) {
			Cursor cursor = null;
			
			// Exceptions are disabled only around the info query and re-enabled right after, so
			// later queries on db run with them on again.
			db.setEnabledExceptions(false);
			try {
				cursor = db.getItems("info");
			} catch (Exception e) {				
				if (Config.isDebug)
					Debug.exception(this,e,true,"Module: "+filename+", in: "+this.file.getAbsolutePath(),false);				
			}			
			db.setEnabledExceptions(true);
			
			// A null cursor means the query threw; every field then keeps its default, including a
			// null identifier and version.
			if (cursor == null) {
				Debug.log("Module " + filename,"Cannot load info",true);
			} else { 					
				// Only the first row is used; an empty table leaves the defaults, and the cursor
				// is still closed below.
				if (cursor.moveToFirst()) {
					this.id = Config.MODULE_ID_COUNTER++;
					this.identifier = Utils.getCursorString(cursor, "identifier", "");				
					this.type = Utils.getCursorString(cursor, "type", "");

					this.title = Utils.getCursorString(cursor, "title", "");
					this.titleShort = Utils.getCursorString(cursor, "titleshort", "");

					this.description = Utils.getCursorString(cursor, "description", "");
					this.entries = Utils.getCursorInt(cursor, "entries");
					this.language = Utils.getCursorString(cursor, "language", "");

					this.hasOt = Utils.getCursorBoolean(cursor, "hasot");	
					this.hasApocrypha = Utils.getCursorBoolean(cursor, "hasapocrypha");
					this.hasNt = Utils.getCursorBoolean(cursor, "hasnt");
					this.hasStrongs = Utils.getCursorBoolean(cursor, "hasstrongs");
					this.hasMorphology = Utils.getCursorBoolean(cursor, "hasmorphology");
					this.hasNotes = Utils.getCursorBoolean(cursor, "hasnotes");					
					this.isTranslation = Utils.getCursorBoolean(cursor, "istranslation");

					this.version = Utils.getCursorString(cursor, "version", "");
                                        
                                        // Read after title so that a non-empty title_bg replaces
                                        // it, and the derived titleShort below is built from the
                                        // replacement.
                                        String titlebg = Utils.getCursorString(cursor, "title_bg", "");
                                        if (titlebg != null && titlebg.length() != 0)
                                            this.title = titlebg;
                                        
					// Order matters: identifyModule reads identifier, identifyLanguage reads
					// language, and the font choice below depends on the language flags it sets.
					this.resolveTypeId();
					this.identifyModule();
					this.identifyLanguage();
					
						if (this.isGreek || isHebrew) {							
							// Fonts are loaded from assets only above Eclair MR1; older platforms keep
							// hFont null.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){								
								if (this.isGreek) font = "sbl-greek.ttf";
									// identifyLanguage compares against distinct strings, so
									// isGreek and isHebrew are never both true here and font gets
									// exactly one name.
									if (this.isHebrew) font = "sil-hebrew-ezra.ttf";
								
								// Loads the chosen file from the app's assets under "fonts/".
								hFont = Typeface.createFromAsset(MainApplication.hThis.getAssets(), "fonts/" + font);
							} else {							
								hFont = null;							
							}
						} else { hFont = null; }												
					
					// Example: hasNt true, hasOt false gives isOnlyNt true and isOnlyOt false;
					// with both true, both only-flags are false.
					if (hasNt) {
						if (hasOt)
							this.isOnlyNt = false;
						else
							this.isOnlyNt = true;
					} else {
						this.isOnlyNt = false;
					}
					
					if (hasOt) {
						if (hasNt)
							this.isOnlyOt = false;
						else
							this.isOnlyOt = true;
					} else {
						this.isOnlyOt = false;
					}

					// Initials of the title's space-separated words, e.g. "Strong Greek
					// Dictionary" gives "SGD". Empty parts, from a leading or doubled space, give none.
					if (this.titleShort.length() == 0) {
						this.titleShort = "";						
						String[] tmpTitleParts = this.title.split(" ");
						
						for (int i = 0; i < tmpTitleParts.length; i++) {
							if (tmpTitleParts[i].length() > 0)
								this.titleShort += tmpTitleParts[i].toUpperCase().charAt(0);							
						}						
					}
				}

				// Reached whether or not a row was found, so the cursor is closed in both cases.
				cursor.close();
			}			
		} else {
			Debug.log("Module " + filename,"Cannot open database",true);
		}
	}
		
	/**
	 * A null type counts as lexicon; an unrecognised string leaves typeId as it was.
	 */
	private void resolveTypeId() {
		if (this.type != null) {		
			if (this.type.equals("lexicon"))
				this.typeId = Config.MODULE_TYPE_LEXICON;			
			else if (this.type.equals("bible"))
				this.typeId = Config.MODULE_TYPE_BIBLE;
			else if (this.type.equals("morphology"))
				this.typeId = Config.MODULE_TYPE_MORPHOLOGY;
		} else {
			this.typeId = Config.MODULE_TYPE_LEXICON;
		}
	}	
	
	/**
	 * True only for bible, lexicon or morphology modules whose whole version is "1." plus one
	 * digit: "1.5" is deprecated, "1.10" and "2.0" are not.
	 */
	public boolean isDeprecated() {
		switch (this.typeId) {
		case Config.MODULE_TYPE_BIBLE:
		case Config.MODULE_TYPE_LEXICON:
		case Config.MODULE_TYPE_MORPHOLOGY:
			if (this.version.matches("1\\.[0-9]{1}"))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Plain lexicographic String.compareTo, so equal versions count as newer, and "1.10" counts as
	 * older than "1.9" because '1' sorts before '9'.
	 */
	public boolean isNewerThen(Module mDb) {
		if (this.version.compareTo(mDb.version) >= 0)			
			return true;					
		
		return false;		
	}	
	
	public boolean isNewerThen(ModuleList.DownloadModule mDb) {
		if (this.version.compareTo(mDb.version) >= 0)			
			return true;					
		
		return false;		
	}
	
	/**
	 * Gives the same result as isNewerThen: true when the versions are equal or this one sorts
	 * after the other.
	 */
	public boolean isUpToDate(Module mDb) {
		if (this.version.compareTo(mDb.version) ==   0 ||
			this.version.compareTo(mDb.version) >    0)
			return true;
		
		return false;		
	}
	
	public boolean isUpToDate(ModuleList.DownloadModule mDb) {
		if (this.version.compareTo(mDb.version) ==   0 ||
			this.version.compareTo(mDb.version) >    0)
			return true;
		
		return false;		
	}
	
	/**
	 * Case-sensitive match of identifiers only; versions are ignored.
	 */
	public boolean isSameAs(Module mDb) {
		if (this.identifier.equals(mDb.identifier))
			return true;
		
		return false;		
	}
	
	public boolean isSameAs(ModuleList.DownloadModule mDb) {
		if (this.identifier.equals(mDb.identifier))
			return true;
		
		return false;		
	}
	
	/**
	 * Exact string equality, so "1.0" and "1.00" differ.
	 */
	public boolean isSameVersionAs(Module mDb) {
		if (this.version.equals(mDb.version))
			return true;
		
		return false;
	}

	public boolean isSameVersionAs(ModuleList.DownloadModule mDb) {
		if (this.version.equals(mDb.version))
			return true;
		
		return false;
	}
	
	/**
	 * Each condition assigns its flag and returns on the first match, so at most one flag becomes
	 * true and the others keep false; "hbbdb" and "bdb" both set isBDB, since the second
	 * assignment runs only when the first one gave false.
	 */
	public void identifyModule() {
                //Bible
		if ((this.isTR	= this.identifier.equals("tr")))	{ return; }
		if ((this.isSBL = this.identifier.equals("sbl"))){ return; }
		if ((this.isWH	= this.identifier.equals("wh"))) { return; }
		if ((this.isLXX = this.identifier.equals("lxx"))){ return; }
		if ((this.isBHS = this.identifier.equals("bhs"))){ return; }
		if ((this.isALP = this.identifier.equals("alp"))){ return; }
                if ((this.isWLC = this.identifier.equals("wlc"))){ return; }
		if ((this.isKJV = this.identifier.equals("kjv"))){ return; }
                if ((this.isASV = this.identifier.equals("asv"))){ return; }
                if ((this.isCSP = this.identifier.equals("csp"))){ return; }
                if ((this.isBKR = this.identifier.equals("bkr"))){ return; }
                
                //Lexicons
                
                if ((this.isBDB = this.identifier.equals("hbbdb")) ||
                    (this.isBDB = this.identifier.equals("bdb"))) { return; }
                if ((this.isSTRONGHB = this.identifier.equals("hbstrong"))){ return; }
                if ((this.isFALCO = this.identifier.equals("hbfalco"))){ return; }
                
                if ((this.isABBRIDGEDCS = this.identifier.equals("grabridgedcs"))){ return; }
                if ((this.isTICHY = this.identifier.equals("grtichy"))){ return; }
                if ((this.isSTRONGGR = this.identifier.equals("grstrong"))){ return; }
	}
	
	/**
	 * Exact, case-sensitive comparisons against distinct strings, so at most one flag is set, and
	 * an unknown language sets none; flags set earlier are never cleared.
	 */
	public void identifyLanguage() {
		if (this.language.equals("greek")){
			this.isGreek = true;
		}
		
		if (this.language.equals("hebrew")){
			this.isHebrew = true;
		}
		
		if (this.language.equals("czech")){
			this.isCzech = true;
		}
		
		if (this.language.equals("english")){
			this.isEnglish = true;
		}		
	}
	
	/**
	 * Closes the previous database only when it was initialized, then always opens a new DBSdCard
	 * for filename inside Config.appDir.
	 */
	public void reloadDB() {
		//close database
		if (db != null && db.isInitialized()) db.close();			
		db = new DBSdCard(MainApplication.hThis, new File(Config.appDir), this.filename, false, true);		
	}
	
	/**
	 * db is never null after construction, because the constructor always calls reloadDB.
	 */
	public void close() {		
		db.close();
		Debug.log("Module","db `"+this.titleShort+"` closed",true);
	}
	
	/**
	 * A null list is ignored; each module's database is closed before the list is emptied.
	 */
	public static void clear(ArrayList<Module> mList) {
		if (mList != null) {
			Iterator<Module> i = mList.iterator();
			while (i.hasNext()) i.next().close();			
			mList.clear();			
		}
	}
	
	/**
	 * Each copy reopens its file and takes a new id from the counter, while the originals stay
	 * open.
	 */
	public static ArrayList<Module> clone(ArrayList<Module> mList) {
		if (mList != null) {
			ArrayList<Module> list = new ArrayList<Module>();
			
			for (Module mDb : mList) list.add(new Module(mDb.file));
			
			return list;
		} else
			return null;
	}
	
	/**
	 * Returns a freshly loaded Module for the same file, or null for a null argument.
	 */
	public static Module clone(Module mDb) {
		if (mDb != null) {
			return new Module(mDb.file);
		} else
			return null;
	}
}
