/*
 * Lists downloadable modules grouped by type and lets the user download or cancel them one row at
 * a time. onCreate builds a filter list of Module entries from the intent extras, binds the views
 * and starts fetching the download list; onDownloadDone fills the working cache of the shared
 * ModuleList and onFinish calls refreshList to show it. Tapping a row starts or cancels a per-item
 * Downloader whose listener updates the DownloadModule fields and notifies whatever adapter
 * setAdapterToItems linked to that item. After a successful download the user may be asked to
 * delete older versions of the same module, then the module list and adapter are refreshed.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.modules.ModuleList;
import ms.biblical.greek.modules.ModuleList.DownloadModule;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.BaseExpandableListAdapterEx;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.Downloader;
import ms.biblical.greek.utils.Downloader.DownloaderListener;
import ms.biblical.greek.utils.Utils;

public class ModuleDownloadActivity extends ActivityEx {

	/**
	 * Intent extra key for the filter choice; a missing extra reads as 0, which matches no case in
	 * onCreate and leaves the filter empty.
	 */
	public final static String FILTER_ACTION = "action";
	public final static int 	FILTER_GETOUTOFDATE		= 0x01;
	public final static int 	FILTER_GETITEM			= 0x02;
	public final static int 	FILTER_GETITEMS			= 0x03;
	/**
	 * Holds one identifier string for FILTER_GETITEM and a string array for FILTER_GETITEMS.
	 */
	public final static String FILTER_ITEMIDENTIFIER = "identifier";
	
	/**
	 * Same object as this, kept for the adapter and the delete question, which need the activity
	 * as a Context.
	 */
	private Activity context;
	private ModuleList modules;
	private ModuleDownloadAdapter lvAdapter;
	private ArrayList<Module> filter;
	/**
	 * Also read by the adapter, which hides group headers when a single item was asked for.
	 */
	private int action;
	/**
	 * When set, rows of another language are dimmed and left out of the group counts.
	 */
	private String optionsLanguage = null;
	private boolean optionsNotDownloaded = false;
	
	/**
	 * Result of the last list fetch; refreshList uses it to choose between the empty message and
	 * the error message with its retry button.
	 */
	private boolean isDownloadListDownloaded;
	
	/* LAYOUT */
	private ExpandableListView list;
	private ImageView btRefresh;
	private TextView tvStatus;
	private ProgressBar pbProgress;
	private Button btStatusRefresh;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moduledownload);
		setTitle(R.string.moduledownloadTitle);
		
		// The application-wide module list, so download entries and their states outlive this
		// screen.
		modules = MainApplication.hThis.modules;
		
		context = this;
		isDownloadListDownloaded = false;
		
		filter = new ArrayList<Module>();
		action = getIntent().getIntExtra(FILTER_ACTION, 0);
		switch (action) {
			case FILTER_GETITEM:
				filter.add(modules.getItemByIdentifier(getIntent().getStringExtra(FILTER_ITEMIDENTIFIER)));
				break;
			case FILTER_GETOUTOFDATE:
				filter = modules.getItemsOutOfDate();
				break;
			case FILTER_GETITEMS:
				filter = modules.getItems(getIntent().getStringArrayExtra(FILTER_ITEMIDENTIFIER));
				break;
		}
		
		// bindLayout must run first, since iniLayout and the download callbacks use the view
		// fields it fills.
		bindLayout();
		iniLayout();
		
		downloadList();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches every download from the adapter, so running downloads stop notifying the dead
		// list and onDownloadFinished asks its question on another activity.
		setAdapterToItems(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean r = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
	    	default:
	    		r = super.onOptionsItemSelected(item);
	    		break;
		}
    	return r;
	}
	
	private void bindLayout() {
		list			= (ExpandableListView) 	findViewById(R.id.idListModuleDownload);
		btRefresh		= (ImageView) 			findViewById(R.id.idListModuleOptionsRefresh);
		tvStatus		= (TextView) 			findViewById(R.id.idListModuleStatus);
		pbProgress		= (ProgressBar)			findViewById(R.id.idListModuleProgress);
		btStatusRefresh	= (Button)				findViewById(R.id.idListModuleRefresh);
	}

	private void iniLayout() {
		btRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while any download runs; otherwise both caches are cleared, which makes
				// the next onDownloadDone take the parse branch instead of reusing old entries.
				if (!modules.isDownloading()) {
					modules.clearDownloads();
					modules.clearDownloadsWorkingCache();
					downloadList();
				}
			}
		});
		// The retry button stays hidden until refreshList reports a failed fetch.
		btStatusRefresh.setVisibility(View.GONE);
		btStatusRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!modules.isDownloading()) {
					modules.clearDownloads();
					modules.clearDownloadsWorkingCache();
					downloadList();
				}
			}
		});
	}
	
	public void refreshList() {
    	list.setGroupIndicator(null);
		// A new adapter is made on each refresh, and its constructor relinks every download to it.
		if (!modules.isDownloadsWorkingCacheEmpty()) {
			list.setVisibility(View.VISIBLE);
			list.setAdapter(lvAdapter = new ModuleDownloadAdapter(this));
			list.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					DownloadModule selected = (DownloadModule) lvAdapter.getChildItem(groupPosition, childPosition);
					onDownloadItemClick(selected);
					return true;
				}
			});
		} else {
			list.setVisibility(View.INVISIBLE);
			tvStatus.setVisibility(View.VISIBLE);
			// An empty cache after a successful fetch means nothing matched; after a failed fetch
			// the retry button is offered.
			if (isDownloadListDownloaded) {
				tvStatus.setText(getString(R.string.moduledownloadStatusEmpty));
			} else {
				btStatusRefresh.setVisibility(View.VISIBLE);
				tvStatus.setText(getString(R.string.moduledownloadStatusError));
			}
		}
	}
	
	/**
	 * Sets the adapter field of every cached download; passing null detaches them all.
	 */
	private void setAdapterToItems(ModuleDownloadAdapter adapter) {
		if (modules != null) {
			ArrayList<DownloadModule> tmp = modules.getDownloads();
			for (int i = 0; i < tmp.size(); i++) {
				tmp.get(i).adapter = adapter;
			}
		}
	}
	
	/**
	 * A zero-length animation from alpha to alpha with fillAfter keeps the view drawn at that
	 * opacity, which acts as setting its alpha.
	 */
	private void setAlphaForView (View v, float alpha) {
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void downloadList() {
		Downloader d = new Downloader(this);
		d.setNotificationTitle(Config.downloadUrl);
		d.setDownloaderListener(new DownloaderListener() {
			@Override
			public void onStart (Downloader d) {
				btRefresh.setVisibility(View.INVISIBLE);
				btStatusRefresh.setVisibility(View.GONE);
				list.setVisibility(View.INVISIBLE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(getString(R.string.moduledownloadStatusLoading));
				pbProgress.setVisibility(View.VISIBLE);
				isDownloadListDownloaded = false;
			}
			@Override
			public void onDownloadDone (Downloader d, boolean success, String streamString) {
				// download list is parsed and saved to cache
				if (modules.isDownloadsEmpty()) {
					modules.setDownloadsWorkingCache(modules.getParsedDownloadList(streamString, filter));
				} else {
					// A cached download is kept for each filter entry it isSameAs, unless that
					// entry isNewerThen it.
					if (0 < filter.size()) {
						// keep only the downloads matching the filter
						ArrayList<DownloadModule> items = new ArrayList<DownloadModule>();
						for(int i = 0; i < modules.downloads.size(); i++) {
							DownloadModule dwItem = modules.downloads.get(i);
							for(int f = 0; f < filter.size(); f++) {
								Module item = filter.get(f);
								if (item.isSameAs(dwItem)) {
									if (!item.isNewerThen(dwItem))
										items.add(dwItem);
								}
							}
						}
						modules.setDownloadsWorkingCache(items);
					} else {
						// With no filter, the working cache is given modules.downloads itself.
						modules.setDownloadsWorkingCache(modules.downloads);
					}
				}
				
				
			}
			@Override
			public void onProgress(Downloader d, int percent, long downloaded, long total) {
			}
			@Override
			public void onFinish (Downloader d, boolean success, String streamString) {
				pbProgress.setVisibility(View.GONE);
				tvStatus.setVisibility(View.GONE);
				btRefresh.setVisibility(View.VISIBLE);
				isDownloadListDownloaded = success;
				refreshList();
			}
			@Override
			public void onError (int id) {
				// no connection closes the screen
				if (Downloader.ERROR_CONNECTION == id) {
					finish();
				}
			}
		});
		d.getStream(Config.downloadUrl, true);
	}
	
	private void onDownloadItemClick (DownloadModule item) {
		// Tapping a row that is downloading cancels it and redraws the row at once.
		if (item.isDownloading) {
			item.downloader.cancel();
			item.isDownloading = false;
			lvAdapter.notifyDataSetChanged();
		} else {
			if (!item.isDownloaded) {
				// The item is passed as params, so each callback gets it back through getParams.
				item.downloader = new Downloader(this, true);
				item.downloader.setParams(item);
				item.downloader.setNotificationTitle(item.title);
				item.downloader.setDownloaderListener(new DownloaderListener () {
					@Override
					public void onStart(Downloader d) {
						// The adapter may be null when this screen is gone, so each notify is
						// guarded.
						DownloadModule item = (DownloadModule) d.getParams();
						item.isDownloading = true;
						item.percent = 0;
						item.downloaded = 0;
						if (item.adapter != null) {
							item.adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onDownloadDone(Downloader d, boolean success, String streamString) {
					}
					@Override
					public void onProgress(Downloader d, int percent, long downloaded, long total) {
						DownloadModule item = (DownloadModule) d.getParams();
						item.percent = percent;
						item.downloaded = downloaded;
						if (item.adapter != null) {
							item.adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onFinish(Downloader d, boolean success, String streamString) {
						DownloadModule item = (DownloadModule) d.getParams();
						// On failure the item only drops its downloading state; on success the
						// follow-up runs in onDownloadFinished.
						item.isDownloaded = success;
						item.isDownloading = false;
						item.downloader = null;
						if (success) {
							onDownloadFinished(item);
						}
					}
					@Override
					public void onError(int id) {
					}
				});
				// The file name joins identifier, version and ".db"; for identifier X and version
				// 3 it is X_v3.db in Config.appDir.
				item.downloader.getFile(item.url, Config.appDir + item.identifier + "_v" + item.version + ".db", true);
			} else {
				// The {module} placeholder in the message is replaced by the item title.
				Toast.makeText(this, getString(R.string.moduledownloadDownloadAlreadyDownloaded).replace("{module}",
						item.title), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sets the finished state again, so the method does not depend on the caller having done it.
	 */
	private void onDownloadFinished (final DownloadModule item) {
		item.isDownloaded = true;
		item.isDownloading = false;
		item.downloader = null;
		boolean olders = false;
		ArrayList<Module> items = modules.getItems();
		// olders becomes true at the first listed module that isSameAs the download but is not
		// isUpToDate with it.
		for (int i = 0; i < items.size(); i++) {
			Module module = items.get(i);
			if (module.isSameAs(item)) {
				if (!module.isUpToDate(item)) {
					olders = true;
					break;
				}
			}
		}
		// Once this screen is gone, the question is asked on the screen that is shown, if any.
		Activity shown = item.adapter == null ? MainApplication.getActivity() : context;
		// With no activity to ask on, the question is skipped and only the refresh runs.
		if (olders && shown != null) {
			DialogBoxes.question(
				getString(R.string.moduledownloadDeleteOldModulesTitle),
				getString(R.string.moduledownloadDeleteOldModulesText).replace("{module}", item.title),
				new DialogBoxes.OnQuestionListener () {
					@Override
					public void onYesClick() {
						// A copy, because delete removes from the list that getItems returns.
						ArrayList<Module> items = new ArrayList<Module>(modules.getItems());
						for (int i = 0; i < items.size(); i++) {
							Module module = items.get(i);
							if (module.isSameAs(item)) {
								if (!module.isUpToDate(item)) {
									modules.delete(module);
								}
							}
						}
						// Both answers end with the same refresh, so the list shows the new
						// download either way.
						refreshAfterDownload();
					}
					@Override
					public void onNoClick() {
						refreshAfterDownload();
					}
				},
				shown
			);
		} else {
			refreshAfterDownload();
		}
	}
	
	/**
	 * lvAdapter is set by refreshList before any row can be clicked.
	 */
	private void refreshAfterDownload() {
		modules.refresh();
		lvAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Groups are the type names, matched by index to Config.moduleTypes; rows of group i come from
	 * getDownloadsByType of that type.
	 */
	public class ModuleDownloadAdapter extends BaseExpandableListAdapterEx {

		/**
		 * Read once when the adapter is built.
		 */
		ArrayList<String> modulesNames = modules.getTypeNames();
		
		public ModuleDownloadAdapter(Context ctx) {
			super(ctx, R.layout.moduledownload_group, R.layout.moduledownload_row);
			setAdapterToItems(this);
		}
		
		@Override public View getGroupLayout (View v, int i) {
			// For a single requested item the header is replaced by an empty frame and the group
			// is expanded, so only its rows show.
			if (action == ModuleDownloadActivity.FILTER_GETITEM) {
				v = new FrameLayout (context);
				list.expandGroup (i);
			} else {
				String item = modulesNames.get(i);
				TextView tvTitle = (TextView) v.findViewById(R.id.idListModuleDownloadGroupTitle);
				tvTitle.setText(item);
				TextView tvCount = (TextView) v.findViewById(R.id.idListModuleDownloadGroupCount);
				// The count starts at all rows and drops by one for each hidden row; with 5
				// downloads, 2 of them downloaded and optionsNotDownloaded on, it shows 3.
				int count = getChildrenCount(i);
				if (optionsNotDownloaded || null != optionsLanguage) {
					ArrayList<DownloadModule> mods = modules.getDownloadsByType(Config.moduleTypes[i]);
					for (int g = 0; g < mods.size(); g++) {
						DownloadModule mod = mods.get(g);
						if (optionsNotDownloaded && mod.isDownloaded) {
							count--;
						}
						else if (null != optionsLanguage && !mod.language.equals(optionsLanguage))
							count--;
					}
				}
				tvCount.setText(String.valueOf(count));
			}
			return (v);
		}
		@Override public Object getGroupItem (int i)  {
			return (modulesNames.get(i));
		}
		@Override public int getGroupCount () {
			return (modulesNames.size());
		}
		
		@Override public View getChildLayout (View v, int group, int row) {
			ArrayList<DownloadModule> downloads = modules.getDownloadsByType(Config.moduleTypes[group]);
			if (downloads != null) {
				if (downloads.size() > row) {
					DownloadModule item = downloads.get(row);
					if (item != null) {
						ViewHolder holder = (ViewHolder) v.getTag();
						
						// A row shows either its details or its progress panel, never both.
						holder.vRowLayout.setVisibility( !item.isDownloading ? View.VISIBLE : View.GONE);
						holder.vProgressLayout.setVisibility(item.isDownloading ? View.VISIBLE : View.GONE);
						
						if (item.isDownloading) {
							holder.tvProgressTitle.setText(item.title);
							holder.pbProgressBar.setProgress(item.percent);
							// Zero percent shows the prepared message instead of "0%".
							holder.tvProgressPercent.setText(item.percent == 0 ?
									getString(R.string.moduledownloadPreparedForDownload) : item.percent + "%");
							holder.tvProgressSize.setText(Utils.getBytedSize(item.downloaded, true) +
									" / " + Utils.getBytedSize(item.size, true));
						} else {
							if (item.title != null) {
								// The short title is appended in parentheses only when non-empty:
								// title T with short title S shows "T (S)".
								holder.tvTitle.setText(item.title + (item.titleShort.length() > 0 ? " (" + item.titleShort + ")" : ""));
							}
							holder.tvSize.setText(Utils.getBytedSize(item.size, true));
							if (item.version != null) {
								holder.tvVersion.setText("v" + item.version);
							}
							
							// The language label is shown only in groups of bibles.
							if (Config.moduleTypes[group] == Config.MODULE_TYPE_BIBLE) {
								holder.tvLanguage.setVisibility(View.VISIBLE);
								holder.tvLanguage.setText(item.language);
							} else {
								holder.tvLanguage.setVisibility(View.GONE);
							}
							
							holder.vDevelopment.setVisibility(item.isDevelopment ? View.VISIBLE : View.GONE);
							holder.tvDownloaded.setText(item.isDownloaded ? "Downloaded" : "");
							// The development tint wins over the downloaded tint; other rows get a
							// transparent background.
							if (item.isDevelopment) {
								v.setBackgroundColor(0x204086DC);
							} else if (item.isDownloaded) {
								v.setBackgroundColor(0x20C5E26D);
							} else {
								v.setBackgroundColor(0x00FFFFFF);
							}
							// Both branches set the alpha, so a view drawn earlier for a dimmed
							// row does not keep 0.2.
							if ((optionsNotDownloaded && item.isDownloaded) || (null != optionsLanguage && !item.language.equals(optionsLanguage))) {
								setAlphaForView(v, 0.2f);
							} else
								setAlphaForView(v, 1f);
						}
					}
				}
			}
			return (v);
		}
		@Override public Object getChildItem (int group, int row) {
			// The group index picks the type from Config.moduleTypes, the same mapping
			// getChildLayout uses.
			ArrayList<DownloadModule> downloads = modules.getDownloadsByType(Config.moduleTypes[group]);
			return (downloads.get(row));
		}
		@Override public int getChildCount (int group) {
			ArrayList<DownloadModule> downloads = modules.getDownloadsByType(Config.moduleTypes[group]);
			return (downloads.size());
		}

		@Override
		public void getChildHolderView(View v) {
			// ini stores the holder as the view's tag, which getChildLayout reads back.
			new ViewHolder (v);
		}
		
		private class ViewHolder extends BaseExpandableListAdapterViewHolder {
			public TextView tvTitle;
			public TextView tvSize;
			public TextView tvVersion;
			public TextView tvLanguage;
			public View vDevelopment;
			public View vRowLayout;
			public View vProgressLayout;
			public ImageView ivProgressCancel;
			public TextView tvProgressTitle;
			public ProgressBar pbProgressBar;
			public TextView tvProgressPercent;
			public TextView tvProgressSize;
			public TextView tvDownloaded;
			
			public ViewHolder (View v) {
				super (v);
			}

			@Override
			public void ini(View v) {
				tvTitle 			= (TextView) 		v.findViewById(R.id.idListModuleDownloadRowTitle);
				tvSize				= (TextView) 		v.findViewById(R.id.idListModuleDownloadRowSize);
				tvVersion			= (TextView) 		v.findViewById(R.id.idListModuleDownloadRowVersion);
				tvLanguage			= (TextView) 		v.findViewById(R.id.idListModuleDownloadRowLanguage);
				vDevelopment		= 					v.findViewById(R.id.idListModuleDownloadRowDevelopment);
				vRowLayout			= 					v.findViewById(R.id.idListModuleDownloadRowLayout);
				vProgressLayout		= 					v.findViewById(R.id.idListModuleDownloadProgressLayout);
				ivProgressCancel	= (ImageView) 		v.findViewById(R.id.idListModuleDownloadProgressCancel);
				tvProgressTitle		= (TextView) 		v.findViewById(R.id.idListModuleDownloadProgressTitle);
				pbProgressBar		= (ProgressBar)		v.findViewById(R.id.idListModuleDownloadProgressBar);
				tvProgressPercent	= (TextView)		v.findViewById(R.id.idListModuleDownloadProgressPercent);
				tvProgressSize		= (TextView)		v.findViewById(R.id.idListModuleDownloadProgressSize);
				tvDownloaded		= (TextView)		v.findViewById(R.id.idListModuleDownloadRowDownloaded);
				v.setTag(this);
			}
		}

	}
}
