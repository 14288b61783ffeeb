package ms.biblical.greek.modules;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;
import ms.biblical.greek.ui.ModuleDownloadActivity;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.Downloader;
import ms.biblical.greek.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is managing {@link Module}s
 */
public class ModuleList {

	private OnLoadingDoneListener listener = null;

	// module object list loaded from module dir
	private ArrayList<Module> items = new ArrayList<Module>();

	// module object list parsed from the download list
	public ArrayList<DownloadModule> downloads = new ArrayList<DownloadModule>();

	// module object list used for download
	public ArrayList<DownloadModule> downloadsWorkingCache = downloads;

	private boolean isDownloadListDownloading = false;

	private boolean isRefreshing = false;

	private ProgressDialog dlgProgress;

	/**
	 * Asset extraction runs synchronously on the thread that creates the list.
	 */
	public ModuleList() {
		// extract all modules from assets (predefined folder)
		extractFromAssets();
	}

	/**
	 * Listener interface for when the loading is done
	 */
	public interface OnLoadingDoneListener {
		public void onLoadingDone();
	}

	/**
	 * An AsyncTask class loading the modules from the module directory
	 */
	public class LoadingTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... expression) {
			// do the work in the background so that the UI thread isn't blocked
			loadModules();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// nothing to do
		}

		@Override
		protected void onPostExecute(String arg) {
			// onPostExecute runs on the UI thread, so showing a Toast here is allowed.
			if (items.size() == 0) {
				Debug.log("ModuleList", MainApplication.hThis.getString(R.string.modulelistModulesNoFound), true);
				Toast.makeText(MainApplication.hThis, MainApplication.hThis.getString(R.string.modulelistModulesNoFound), Toast.LENGTH_LONG)
						.show();
			}

			isRefreshing = false;
			// notify the registered listener
			if (listener != null) {
				listener.onLoadingDone();
			}
		}
	}

	/**
	 * Default refresh alias
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void refresh() {

		if (!isRefreshing) {

			// On any state other than mounted, no task starts and isRefreshing stays false.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
				Debug.log("ModuleList.refresh()", "No sdcard found", true);
				Toast.makeText(MainApplication.hThis, "No sdcard found", Toast.LENGTH_LONG).show();
			} else {
				// Set before the task starts so a second refresh() is ignored until onPostExecute
				// clears the flag. items is cleared here, on the calling thread, before the
				// background load fills it again.
				isRefreshing = true;
				// just to be sure, remove previous values
				items.clear();

				LoadingTask task = new LoadingTask();
				// On API 11 and later the default execute() runs tasks one at a time on a shared
				// serial executor, so the thread pool lets this load run beside other tasks.
				// @TargetApi lets this call compile while older devices take the else branch.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				else
					task.execute(new String[0]);
			}
		}
	}

	/**
	 * Load modules from module directory
	 */
	private void loadModules() {
		File moduledir = new File(Config.appDir);

		// create if not exists
		if (false == moduledir.exists()) {
			// mkdir creates only the last path level, which is why existence is checked again
			// below.
			moduledir.mkdir();
		}

		if (moduledir.exists() == false) {
			// dir not found
			Debug.log("ModuleList", MainApplication.hThis.getString(R.string.modulelistModulesNoDirFound)
					.replace("{dir}", moduledir.getAbsolutePath()), true);
		} else {
			File[] files = moduledir.listFiles(new ModuleFileFilter());
			if (files.length <= 0) {
				// no modules found
			} else {
				for (int i = 0; i < files.length; i++) {
					try {
						Module module = new Module(files[i]);
						// The id is the index in the filtered file array, taken before modules
						// without an identifier are skipped and before sorting. Ids can therefore
						// have gaps and differ from list positions, so use getItemById for ids and
						// getItemByPosition for indexes.
						module.id = i;
						// Modules without an identifier are never listed, so identifier is
						// non-null for every entry in items.
						if (module.identifier != null && module.identifier.length() > 0) {
							items.add(module);
						}
					} catch (Exception ex) {
						// One unreadable file is logged and skipped without stopping the others.
						Debug.exception(this, ex, true);
					}
				}

				if (items.isEmpty() == false) {
					sort();
					// This compares against the downloads parsed so far. If the download list has
					// not been fetched yet, the flags stay unchanged.
					checkAllUpToDate();
				}
			}
		}
	}

	/**
	 * Check for existence of modules
	 * 
	 * @return true if at least one module found
	 */
	public boolean hasModules() {
		return items.size() > 0;
	}

	/**
	 * @return module count
	 */
	public int count() {
		return items.size();
	}

	/**
	 * @param position
	 *            item position in list
	 * @return Module
	 */
	public Module getItemByPosition(int position) {
		return items.get(position);
	}

	/**
	 * @param id
	 *            module id
	 * @return Module
	 */
	public Module getItemById(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == id) {
				return items.get(i);
			}
		}
		return null;
	}

	/**
	 * @param identifier
	 * @return Module
	 */
	public Module getItemByIdentifier(String identifier) {
		if (identifier != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).identifier.equals(identifier)) {
					return items.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItems() {
		return items;
	}

	/**
	 * @param identifiers
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItems(String[] identifiers) {
		ArrayList<Module> tmp = new ArrayList<Module>();

		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			for (int j = 0; j < identifiers.length; j++) {
				// Each module is added at most once, and the result follows the order of items,
				// not of identifiers. Elements of identifiers must be non-null.
				if (identifiers[j].equals(item.identifier)) {
					tmp.add(item);
					break;
				}
			}
		}

		return tmp;
	}

	/**
	 * Fetch modules filtered by type, language, testament. This method also
	 * override excludes for inclusion list
	 * 
	 * @param typeId
	 * @param language
	 * @param testament
	 *            ('nt','ot')
	 * @param include
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItemsByTypeInclude(int typeId, String language, String testament, String[] include) {
		ArrayList<Module> tmp = new ArrayList<Module>();
		boolean exclude = false;

		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			if (item.typeId == typeId) {
				exclude = false;

				// apply language filter
				if (language != null && !language.equals(item.language)) {
					exclude = true;
				}

				// apply testament filter
				if (testament != null) {
					// exclude ot
					if (testament.equals("ot") && item.hasNt && !item.hasOt) {
						exclude = true;
					}

					// exclude nt
					if (testament.equals("nt") && item.hasOt && !item.hasNt) {
						exclude = true;
					}
				}

				// apply include filters
				if (include != null) {
					// turn off exclusion for included modules
					for (int e = 0; e < include.length; e++) {
						if (include[e].equals(item.identifier)) {
							exclude = false;
							break;
						}
					}
				}
				// add only non excluded
				if (exclude == false) {
					tmp.add(item);
				}
			}
		}

		return tmp;
	}

	/**
	 * Fetch modules filtered by type, language, testament
	 * 
	 * @param typeId
	 * @param language
	 * @param testament
	 *            ('nt','ot')
	 * @param exclude
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItemsByType(int typeId, String language, String testament, String[] exclude) {
		ArrayList<Module> tmp = new ArrayList<Module>();
		boolean include = false;

		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			if (item.typeId == typeId) {
				include = true;

				// apply language filter
				if (language != null && !language.equals(item.language)) {
					include = false;
				}

				// apply testament filter
				if (testament != null) {
					// exclude ot
					if (testament.equals("ot") && item.hasNt && !item.hasOt) {
						include = false;
					}

					// exclude nt
					if (testament.equals("nt") && item.hasOt && !item.hasNt) {
						include = false;
					}
				}

				// apply excludes
				if (exclude != null) {
					for (int e = 0; e < exclude.length; e++) {
						if (exclude[e].equals(item.identifier)) {
							include = false;
							break;
						}
					}
				}

				// add only allowed
				if (include) {
					tmp.add(item);
				}
			}
		}

		return tmp;
	}

	public ArrayList<Module> getItemsByType(int typeId) {
		return this.getItemsByType(typeId, null, null, null);
	}

	public ArrayList<Module> getItemsByType(int typeId, String language) {
		return this.getItemsByType(typeId, language, null, null);
	}

	public ArrayList<Module> getItemsByType(int typeId, String language, String testament) {
		return this.getItemsByType(typeId, language, testament, null);
	}

	public ArrayList<Module> getItemsByTestament(int typeId, Module relatedToModule, String[] exclude) {
		return this.getItemsByType(typeId, null, (relatedToModule.isOnlyNt ? "nt" : (relatedToModule.isOnlyOt ? "ot" : null)), exclude);
	}

	public ArrayList<Module> getItemsByTestament(int typeId, Module relatedToModule) {
		return this.getItemsByTestament(typeId, relatedToModule, null);
	}

	/**
	 * Fetch modules filtered by type and optionally by includes
	 * 
	 * @param typeId
	 * @param isTranslation
	 * @param include
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItemsByIsTranslation(int typeId, boolean isTranslation, String[] include) {

		ArrayList<Module> tmp = new ArrayList<Module>();
		boolean exclude = false;

		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			if (item.typeId == typeId) {
				// A module whose translation flag differs is still kept when its identifier is in
				// include.
				exclude = false;

				// exclude when the translation flag differs from the requested one
				if (item.isTranslation != isTranslation) {
					exclude = true;
				}

				// apply includes
				if (include != null) {
					for (int e = 0; e < include.length; e++) {
						if (include[e].equals(item.identifier)) {
							exclude = false;
							break;
						}
					}
				}

				// add only non excluded
				if (exclude == false) {
					tmp.add(item);
				}
			}
		}

		return tmp;
	}

	public ArrayList<Module> getItemsByIsTranslation(int typeId, boolean isTranslation) {
		return getItemsByIsTranslation(typeId, isTranslation, null);
	}

	/**
	 * Fetch all modules that are out-of-date
	 * 
	 * @return ArrayList<Module>
	 */
	public ArrayList<Module> getItemsOutOfDate() {
		ArrayList<Module> tmp = new ArrayList<Module>();
		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			if (item.isUpToDate == false) {
				tmp.add(items.get(i));
			}
		}
		return tmp;
	}

	/**
	 * Sort modules by name and version
	 */
	public void sort() {
		sort(null);
	}

	/**
	 * Sort specified modules by name and version
	 */
	public void sort(ArrayList<Module> modules) {
		// The comparator returns 0 whenever a title or version is null, so such modules keep their
		// relative order because Collections.sort is stable. Versions compare as strings, so
		// "1.10" sorts before "1.9".
		Collections.sort((modules == null ? items : modules), new Comparator<Module>() {
			public int compare(Module module, Module otherModule) {
				int ct = 0;
				if (module.title != null && otherModule.title != null && module.version != null && otherModule.version != null) {
					ct = module.title.compareTo(otherModule.title);
					if (ct == 0) {
						ct = module.version.compareTo(otherModule.version);
					}
				}
				return ct;
			}
		});
	}

	/**
	 * Delete module from list and disk
	 * 
	 * @param module
	 */
	public void delete(Module module) {
		// set downloadModule not downloaded
		for (int i = 0; i < downloads.size(); i++) {
			DownloadModule dwModule = downloads.get(i);
			// Only the download entry with the same identity and version is reset, so other
			// versions keep their downloaded flag.
			if (module.isSameAs(dwModule) && module.isSameVersionAs(dwModule)) {
				dwModule.isDownloaded = false;
			}
		}

		// delete from disk
		new File(module.db.getDBFile()).delete();
		// delete from internal list
		items.remove(module);

		Debug.log("Module `" + module.db.getDBFile() + "` deleted.", true);
		// now, module is not in the list and file removed. caller must draw the
		// changes..
	}

	/**
	 * Update internal module objects and define if they are outdated if
	 * exists any newer module fetched from downloads
	 */
	public void checkAllUpToDate() {
		for (int i = 0; i < downloads.size(); i++) {
			checkUpToDate(downloads.get(i));
		}
	}

	public boolean checkUpToDate(DownloadModule module) {
		for (int i = 0; i < items.size(); i++) {
			Module item = items.get(i);
			// Only the first installed module with the same identity is updated. The result is
			// false when no installed module matches.
			if (item.isSameAs(module)) {
				boolean isUpToDate = item.isUpToDate(module);
				item.isUpToDate = isUpToDate;
				return isUpToDate;
			}
		}
		return false;
	}

	/**
	 * Helper to keep convention of values outside of this class, keeping the
	 * ModuleList for itself ;)
	 * 
	 * @param type
	 * @return int
	 */
	public int getTypeId(String type) {
		// Unknown and null types both map to lexicon. "bible" is the type that getTypeName and
		// getTypeNames show with a localized label.
		int typeId = Config.MODULE_TYPE_LEXICON;

		if (type != null) {
			if (type.equals("bible")) {
				typeId = Config.MODULE_TYPE_BIBLE;
			} else if (type.equals("morphology")) {
				typeId = Config.MODULE_TYPE_MORPHOLOGY;
			}
		}

		return typeId;
	}

	/**
	 * @param type
	 *            typeId
	 * @return String type name
	 */
	public String getTypeName(int type) {
		// find name for typeid
		for (int i = 0; i < Config.moduleTypes.length; i++) {
			if (Config.moduleTypes[i] == type) {
				if (type == Config.MODULE_TYPE_BIBLE) {
					return MainApplication.hThis.getString(R.string.modulesNamesBibles);
				} else {
					return Config.moduleTypesStr[i];
				}
			}
		}

		// Returned for any id not listed in Config.moduleTypes.
		return "Other";
	}

	/**
	 * Get all module type names optionally excluding any
	 * 
	 * @param exclude
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getTypeNames(int[] exclude) {

		ArrayList<String> types = new ArrayList<String>();

		for (int i = 0; i < Config.moduleTypes.length; i++) {
			boolean bExclude = false;

			if (exclude != null) {
				for (int j = 0; j < exclude.length; j++) {
					if (exclude[j] == Config.moduleTypes[i]) {
						bExclude = true;
						break;
					}
				}
			}

			if (bExclude == false) {
				if (Config.moduleTypes[i] == Config.MODULE_TYPE_BIBLE) {
					types.add(MainApplication.hThis.getString(R.string.modulesNamesBibles));
				} else {
					types.add(Config.moduleTypesStr[i]);
				}
			}
		}

		return types;

	}

	public ArrayList<String> getTypeNames() {
		return getTypeNames(null);
	}

	/**
	 * An inner class, so every instance holds a reference to its ModuleList. downloaded and
	 * percent track progress while isDownloading is set.
	 */
	public class DownloadModule {
		public String url = null;
		public String identifier = null;
		public int typeId = 0;
		public String title = null;
		public String titleShort = null;
		public String version = null;
		public long size = 0;
		public String language = null;
		public boolean isDevelopment = false;
		public boolean isDownloaded = false;
		public boolean isDownloading = false;
		public Downloader downloader = null;
		public ModuleDownloadActivity.ModuleDownloadAdapter adapter = null;
		public long downloaded = 0;
		public int percent = 0;
	}

	/**
	 * Parse JSON list of available modules and optionally filter them
	 * 
	 * @param stream
	 * @param filter
	 * @return ArrayList<DownloadModule>
	 */
	public ArrayList<DownloadModule> getParsedDownloadList(String stream, ArrayList<Module> filter) {
		// This empties the shared list, and also the working cache while that still refers to the
		// same list. The returned list is the field itself, not a copy.
		downloads.clear();

		if (stream != null && stream.trim().length() > 0) {
			// parse json items
			JSONObject moduleslist = null;

			try {
				moduleslist = new JSONObject(stream);
			} catch (JSONException ex) {
				// On invalid JSON the list stays empty.
				Debug.exception(this, ex, true, stream, Config.isDebug);
			}

			if (moduleslist != null) {
				try {

					// This local variable hides the field items, so installed modules are not
					// affected here.
					JSONArray items = moduleslist.getJSONArray("items");

					for (int i = 0; i < items.length(); i++) {
						addDownloadModule(items.getJSONObject(i), filter);
					}

					// development modules are listed only in debug builds
					if (Config.isDebug) {
						// If "development" is missing, the JSONException is caught below and the
						// regular items already added are kept.
						items = moduleslist.getJSONArray("development");
						for (int i = 0; i < items.length(); i++) {
							addDownloadModule(items.getJSONObject(i), filter);
						}
					}

				} catch (JSONException ex) {
					Debug.exception(this, ex, true);
				}

				// sort list if needed
				if (downloads != null && downloads.size() > 1) {

					// sort by title,version. if title is equal, sort it newer
					// version first
					Collections.sort(downloads, new Comparator<DownloadModule>() {
						public int compare(DownloadModule module, DownloadModule otherModule) {
							// Titles are non-null here because getString throws on a missing key
							// and an empty title is replaced by the identifier. For equal titles
							// the version order is reversed, so "2.0" comes before "1.0".
							int ct = module.title.compareTo(otherModule.title);

							if (ct == 0) {
								int ct2 = module.version.compareTo(otherModule.version);

								if (ct2 > 0) {
									ct = -1;
								} else if (ct2 < 0) {
									ct = 1;
								} else {
									ct = 0;
								}
							}

							return ct;
						}
					});

				}
			}
		}

		return downloads;
	}

	public boolean getIsDownloadListDownloading() {
		return isDownloadListDownloading;
	}

	public void setIsDownloadListDownloading(boolean downloading) {
		isDownloadListDownloading = downloading;
	}

	/**
	 * Convert parsed JSONObject to internal DownloadModule and add to the
	 * list,optionally filtering by version of already installed modules
	 * 
	 * @param jItem
	 * @param filter
	 */
	private void addDownloadModule(JSONObject jItem, ArrayList<Module> filter) {
		// Any missing field throws a JSONException, and the whole entry is skipped.
		DownloadModule module = new DownloadModule();

		try {
			// map json object item to DownloadModule object
			module.identifier = jItem.getString("identifier");
			module.title = jItem.getString("title");
			module.titleShort = jItem.getString("titleshort");
			module.typeId = getTypeId(jItem.getString("type"));
			module.version = jItem.getString("version");
			module.url = jItem.getString("url");
			module.language = jItem.getString("language");
			module.size = jItem.getLong("size");

			// fix title length
			if (module.title.length() == 0)
				module.title = module.identifier;

			// mark module as already downloaded(when version is same)
			for (int i = 0; i < items.size(); i++) {
				Module item = items.get(i);
				if (item.isSameAs(module) && item.isSameVersionAs(module)) {
					module.isDownloaded = true;
				}
			}

			// filter must be non-null. An empty filter keeps every entry, while a non-empty one
			// keeps only entries whose installed counterpart is not newer.
			boolean exclude = (filter.size() > 0 ? true : false);
			// with a filter list, keep only modules matching a filtered
			// module that is not newer than the downloadable one
			for (int i = 0; i < filter.size(); i++) {
				Module item = filter.get(i);
				if (item.isSameAs(module) && item.isNewerThen(module) == false) {
					exclude = false;
					break;
				}
			}
			if (exclude == false) {
				// populate list
				downloads.add(module);
				// update the up-to-date state of the installed module
				checkUpToDate(module);
			}
		} catch (JSONException ex) {
			Debug.exception(this, ex, true);
		}
	}

	/**
	 * Check if any module is downloading
	 * 
	 * @return true if at least one module is downloading
	 */
	public boolean isDownloading() {
		// Returns true as soon as one entry is flagged, and false for an empty list.
		for (int i = 0; i < downloads.size(); i++) {
			if (downloads.get(i).isDownloading) {
				return true;
			}
		}
		return false;
	}

	public void clearDownloads() {
		downloads.clear();
	}

	/**
	 * Until setDownloadsWorkingCache supplies another list, the working cache is the same list as
	 * downloads, so this also empties downloads.
	 */
	public void clearDownloadsWorkingCache() {
		downloadsWorkingCache.clear();
	}

	public boolean isDownloadsEmpty() {
		return downloads.isEmpty();
	}

	public boolean isDownloadsWorkingCacheEmpty() {
		return downloadsWorkingCache.isEmpty();
	}

	public ArrayList<DownloadModule> getDownloads() {
		return downloads;
	}

	public void setDownloadsWorkingCache(ArrayList<DownloadModule> items) {
		this.downloadsWorkingCache = items;
	}

	public ArrayList<DownloadModule> getDownloadsByType(int typeId, String[] exclude) {
		ArrayList<DownloadModule> tmp = new ArrayList<DownloadModule>();
		boolean include = false;
		// This reads the working cache, whereas isDownloading and getDownloads use downloads.
		for (int i = 0; i < downloadsWorkingCache.size(); i++) {
			DownloadModule item = downloadsWorkingCache.get(i);
			if (item.typeId == typeId) {
				include = true;

				if (exclude != null) {
					for (int e = 0; e < exclude.length; e++) {
						if (exclude[e].equals(item.identifier)) {
							include = false;
							break;
						}
					}
				}

				if (include) {
					tmp.add(item);
				}
			}
		}

		return tmp;
	}

	public ArrayList<DownloadModule> getDownloadsByType(int typeId) {
		return getDownloadsByType(typeId, null);
	}

	/**
	 * Set listener to be notified when data is loaded
	 * 
	 * @param listener
	 */
	public void setOnLoadingDoneListener(OnLoadingDoneListener listener) {
		this.listener = listener;
	}

	/**
	 * Filter to select only visible .db files whose name does not contain
	 * "data"
	 */
	private class ModuleFileFilter implements FileFilter {
		private String[] extensions = { ".db" }; // allowed extensions

		@Override
		public boolean accept(File pathname) {
			// Directories and hidden files are never accepted.
			if (pathname.isDirectory() || pathname.isHidden()) {
				return false;
			}

			for (String ext : extensions) {
				// The extension is matched case-insensitively, so ".DB" passes, but the "data"
				// test is case-sensitive.
				if (pathname.getName().toLowerCase().endsWith(ext) && pathname.getName().contains("data") == false) {
					return true;
				}
			}

			return false;
		}
	}

	/*
	 * Copy module files from assets to the app directory if missing
	 */
	private void extractFromAssets() {

		AssetManager assetManager = MainApplication.hThis.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("modules");
		} catch (IOException ex) {
			Debug.exception(this, ex, true);
		}
		for (String filename : files) {
			File file = new File(Config.appDir + File.separator + filename);
			try {
				// Existing files are never overwritten, so a changed asset does not replace a copy
				// that is already there.
				if (file.exists() == false) {
					file.createNewFile();
					if (!Utils.copyFile(assetManager.open("modules/" + filename), new FileOutputStream(file))) {
						throw new IOException("Cannot copy modules/" + filename);
					}
				}
			} catch (final Exception ex) {
				// A partial copy is removed, so the next start copies the file again.
				file.delete();
				// The dialog is posted to the UI thread because this can run on any thread.
				// MainApplication.activity must be set by then.
				MainApplication.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogBoxes.box("Copy error", "Unable to copy database file to sdcard. Maybe there is not enought space", MainApplication.hThis);
					}
				});
				Debug.exception(this, ex, true, null, Config.isDebug);
			}
		}
	}
}
