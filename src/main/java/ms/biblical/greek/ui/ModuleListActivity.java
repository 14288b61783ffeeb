/*
 * Shows the installed modules in an expandable list with one group per module type, a count and an
 * out-of-date count per group, and per row an update button and an options menu. ini() takes the
 * shared config and module list from MainApplication.hThis; it must run before iniList(), because
 * every adapter call reads that list. Row actions either open ModuleDownloadActivity for one
 * module or delete the module and reload the list. checkUpdates downloads the remote module list
 * once, then offers to open the download screen for the modules that are out of date.
 */
package ms.biblical.greek.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.modules.Module;
import ms.biblical.greek.modules.ModuleList;
import ms.biblical.greek.ui.controls.ContextMenu;
import ms.biblical.greek.utils.ActivityEx;
import ms.biblical.greek.utils.DialogBoxes;
import ms.biblical.greek.utils.Downloader;

/**
 * Lists installed modules in one group per entry of Config.moduleTypes; a group index selects from
 * moduleTypes, moduleTypesStr and moduleTypesDesc, so the arrays must match in order and length.
 */
public class ModuleListActivity extends ActivityEx {
	/**
	 * Activity context used to build the adapter, for toasts and for the options menu; setContext
	 * can replace it after onCreate.
	 */
	private Context context;
	private ModuleListAdapter adapter;
	private ExpandableListView list;
	/**
	 * Module picked for deletion in the options menu; the confirmation dialog's yes handler reads
	 * it after the menu callback has returned.
	 */
	private Module selectedCMenuModule;
	/**
	 * Shared module list that the adapter reads on every call; it is null until ini() runs.
	 */
	private ModuleList modules;
	private Config config;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modules);
		setTitle(this.getString(R.string.modulelistTitle));
        // Set before iniList(), because the adapter constructor gets its inflater from this
        // context.
        this.context = this;
		
		ini();
		
		iniList();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * initialization
	 */
	public void ini(){
		// Both fields refer to the application-wide objects, so deletions made through
		// MainApplication.hThis.modules show up here as well.
		this.config = MainApplication.hThis.config;
		this.modules = MainApplication.hThis.modules;
	}
	
	public void iniList(){
		list = (ExpandableListView) findViewById(R.id.idListModulesList);
		// Each call builds a new adapter, so calling iniList() again, as the delete path does,
		// replaces the old one.
		iniListAdapter();
		// Null removes the default expand arrow; the group row's own tint marks an expanded group
		// instead.
		list.setGroupIndicator(null);
	}
	
	private void iniListAdapter(){
		this.adapter = new ModuleListAdapter(context);
		list.setAdapter(adapter);
	}
	
	/**
	 * refresh the module list
	 */
	public void refresh(){
		// Does nothing until iniList() has created the adapter.
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	/**
	 * Group i stands for Config.moduleTypes[i], and its children are modules.getItemsByType(that
	 * type) in list order; counts, children and ids are looked up again on each call, so changes
	 * to the shared list appear after notifyDataSetChanged.
	 */
	private class ModuleListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ModuleListAdapter(Context context){
			this.context = context;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated; a recycled group view is filled again.
			if (convertView == null)
	            convertView = inflater.inflate(R.layout.modules_group, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.idListModulesGroupTitle);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.idListModulesGroupDescription);
			// Group label and description come from moduleTypesStr and moduleTypesDesc at the same
			// index as the type in moduleTypes.
			tvTitle.setText(Config.moduleTypesStr[groupPosition]);
			tvDescription.setText(Config.moduleTypesDesc[groupPosition]);
			int count = getChildrenCount(groupPosition);
			((TextView)convertView.findViewById(R.id.idListModulesGroupCount)).setText(String.valueOf(count));
			ArrayList<Module> list = modules.getItemsByType(Config.moduleTypes[groupPosition]);
			// Example: a group with 3 modules, one of them not up to date, shows count "3" and "1
			// " plus the updates string; with none out of date the text is cleared, which also
			// removes stale text from a recycled view.
			int countUpdates = 0;
			for (int i=0; i<list.size(); i++) if (!list.get(i).isUpToDate) countUpdates++;
			String strUpdates = context.getString(R.string.modulelistModulesUpdates);
			if (countUpdates != 0) ((TextView)convertView.findViewById(R.id.idListModulesGroupCountUpdates)).setText(countUpdates + " " + strUpdates);
			else ((TextView)convertView.findViewById(R.id.idListModulesGroupCountUpdates)).setText("");
			
			// Only an expanded, non-empty group gets the tint: the hex RGB value plus 0x20000000
			// puts 0x20 in the alpha byte, so the tint is faint. Otherwise the background is set
			// transparent, which also clears a tint left on a recycled view.
			if (isExpanded && count != 0)
				convertView.setBackgroundColor(Integer.parseInt("079dd0", 16) + 0x20000000);
	        else convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The group object is its index, and the group id is the index as well.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// One group per type, including types with no installed modules, which show a count of
			// 0.
			return Config.moduleTypes.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
	        return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
			// The ViewHolder constructor stores itself as the new row's tag; a recycled row
			// already carries one, and getTag reads it back below.
			if (v == null) {
				v = inflater.inflate(R.layout.modules_row, null);
				new ViewHolder(v);
			}
			// childPosition must be below getChildrenCount for this group, which reads the same
			// list.
			final Module item = modules.getItemsByType(Config.moduleTypes[groupPosition]).get(childPosition);
			
			if (item != null)
			{
				ViewHolder holder = (ViewHolder)v.getTag();
				holder.tvTitleShort.setText(item.titleShort);
				holder.tvTitle.setText(item.title);
				// The regex matches a backslash followed by the letter n, two characters and not a
				// newline; for example a stored "a\nb" with a literal backslash becomes "ab".
				holder.tvDescription.setText(item.description.replaceAll("\\\\n",""));
				// The int is turned into a String first, because setText(int) would treat it as a
				// string resource id.
				holder.tvCount.setText(item.entries + "");
				// For example, version "2" shows as "v2", and a null version leaves the field
				// empty.
				holder.tvVersion.setText(item.version != null ? "v" + item.version : "");
				holder.tvLanguage.setText(item.language);
				if (!item.isUpToDate){
					// The module is stored in the button's tag, and the listener reads it at click
					// time, so a reused button acts on the module bound last.
					holder.btUpdate.setTag(item);
					holder.btUpdate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Module item = (Module)v.getTag();
							// The intent is built on MainApplication.getActivity() and is started
							// only when that activity is not null.
							Intent intent = new Intent(MainApplication.getActivity(), ModuleDownloadActivity.class);
							// One module by its identifier; checkUpdates asks for the out-of-date
							// ones with no identifier.
							intent.putExtra(ModuleDownloadActivity.FILTER_ACTION, ModuleDownloadActivity.FILTER_GETITEM);
							intent.putExtra(ModuleDownloadActivity.FILTER_ITEMIDENTIFIER, item.identifier);
							if (MainApplication.getActivity() != null)
								MainApplication.getActivity().startActivity(intent);
						}
					});
					// Out-of-date rows show the update controls and a gray tint with alpha 0x50;
					// up-to-date rows hide the controls.
					holder.vUpdateControls.setVisibility(View.VISIBLE);
					holder.vOptionsLayout.setBackgroundColor(0x50BEBEBE);
				}
				else {
					// 0xffffff has a zero alpha byte, so the options area is drawn with no tint.
					holder.vOptionsLayout.setBackgroundColor(0xffffff);
					holder.vUpdateControls.setVisibility(View.GONE);
				}
				// Rebound on every bind, so the options click always uses the module in this row.
				setOptions(holder.vOptions, item);
			}
			return v;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return modules.getItemsByType(Config.moduleTypes[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is the module's own id, although hasStableIds reports false.
			return modules.getItemsByType(Config.moduleTypes[groupPosition]).get(childPosition).id;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return modules.getItemsByType(Config.moduleTypes[groupPosition]).size();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
	        return false;
		}
		
		/**
		 * Holds the row's subviews, looked up once per inflated row, so that rebinding a row skips
		 * the findViewById calls.
		 */
		private class ViewHolder{
			public TextView tvTitleShort;
			public TextView tvTitle;
			public TextView tvDescription;
			public TextView tvCount;
			public TextView tvLanguage;
			public TextView tvVersion;
			public View vUpdateControls;
			public TextView tvDeprecated;
			public Button btUpdate;
			public View vOptionsLayout;
			public View vOptions;
			ViewHolder(View v){
				tvTitleShort = (TextView)v.findViewById(R.id.idListModulesRowTitleShort);
				tvTitle = (TextView)v.findViewById(R.id.idListModulesRowTitle);
				tvDescription = (TextView)v.findViewById(R.id.idListModulesRowDescription);
				tvCount = (TextView)v.findViewById(R.id.idListModulesRowWordcount);
				tvLanguage = (TextView)v.findViewById(R.id.idListModulesRowLanguage);
				tvVersion = (TextView)v.findViewById(R.id.idListModulesRowVersion);
				vUpdateControls = v.findViewById(R.id.idListModulesRowUpdateControls);
				tvDeprecated = (TextView)v.findViewById(R.id.idListModulesRowDeprecated);
				btUpdate = (Button)v.findViewById(R.id.idListModulesRowUpdate);
				vOptionsLayout = v.findViewById(R.id.idListModulesRowOptionsLayout);
				vOptions = v.findViewById(R.id.idListModulesRowOptions);
				v.setTag(this);
			}
		}
	}
	
	/**
	 * Makes the view open a ContextMenu titled with the module's title, with item 2 to check for
	 * updates and item 3 to delete; the module travels both in the view's tag and as the menu's
	 * selected object.
	 */
	private void setOptions(View view, Module item) {
		view.setTag(item);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// create context menu and set title
				ContextMenu menu = new ContextMenu(context);
				Module item = (Module)v.getTag();
				menu.setTitle(item.title);
				
				// add items
				menu.add(2, getString(R.string.modulelistItemOptionsCheck4Updates), null);
				menu.add(3, getString(R.string.modulelistItemOptionsDelete), null);
				
				// set some custom data
				menu.setSelectedObject(item);
				
				// set onclick listener
				menu.setOnItemClickListener(new ContextMenu.OnItemClickListener() {
					@Override
					public void onClick(ContextMenu menu, int id, ContextMenu.ContextMenuData item, Object object) {
						Module module = (Module)menu.getSelectedObject();
						Intent intent = null;
						
						// The ids match the menu.add calls; any other id does nothing.
						switch (id){
						case 2: // check 4 updates
							intent = new Intent(MainApplication.getActivity(), ModuleDownloadActivity.class);
			                intent.putExtra(ModuleDownloadActivity.FILTER_ACTION, ModuleDownloadActivity.FILTER_GETITEM);
			                intent.putExtra(ModuleDownloadActivity.FILTER_ITEMIDENTIFIER, module.identifier);
			                if (MainApplication.getActivity() != null)
			                 MainApplication.getActivity().startActivity(intent);
							break;
						case 3: // delete
							// Kept in a field so that the dialog's yes callback deletes the module
							// chosen here.
							selectedCMenuModule = module;
							DialogBoxes.question(getString(R.string.modulelistDeleteModule), new DialogBoxes.OnQuestionListener() {
								@Override
								public void onYesClick() {
									// Deletes through the shared list, which is the same object as
									// the modules field.
									MainApplication.hThis.modules.delete(selectedCMenuModule);
									iniList();									
									// One-shot listener that clears itself after the first
									// completed load; it is registered before refresh() is called,
									// so it is in place when that load ends.
									modules.setOnLoadingDoneListener(new ModuleList.OnLoadingDoneListener() {
										@Override
										public void onLoadingDone() {
											adapter.notifyDataSetChanged();
											modules.setOnLoadingDoneListener(null);
										}
									});
									modules.refresh();
								}
								@Override
								public void onNoClick() {}
							}, MainApplication.getActivity());
							break;
						}
					}
				});
				
				menu.show();
			}
		});
	}
	/**
	 * check for updates
	 */
	public void checkUpdates(){
		// Returns early when the list download is already running, when settModulesCheckUpdates is
		// off (true is passed as the default), or when a check has already been done.
		if (modules.getIsDownloadListDownloading()) return;
		if (!config.getSetting("settModulesCheckUpdates", true)) return;
		if (MainApplication.hThis.config.bCheckUpdatesDone) return;
		Downloader downloader = new Downloader(MainApplication.getActivity());
		// Errors are not shown, so a failed check just produces no dialog and no toast.
		downloader.setIsErrorShow(false);
		downloader.setNotificationTitle(Config.downloadUrl);
		downloader.setDownloaderListener(new Downloader.DownloaderListener() {
			@Override
			public void onStart(Downloader d) {
				Toast.makeText(MainApplication.getActivity(), context.getString(R.string.modulelistUpdatesChecking4), Toast.LENGTH_SHORT).show();
				// The flag is set here and cleared in onFinish, so a second checkUpdates call in
				// between stops at the first guard.
				modules.setIsDownloadListDownloading(true);
			}
			@Override
			public void onProgress(Downloader d, int progress, long totalRead, long contentLength) {}
			@Override
			public void onDownloadDone(Downloader d, boolean isDone, String result) {
				// Parses only on a successful download; the new ArrayList passed in is not kept
				// here.
				if (isDone) modules.getParsedDownloadList(result, new ArrayList<Module>());
			}
			@Override
			public void onFinish(Downloader d, boolean isDone, String resultPath) {
				modules.setIsDownloadListDownloading(false);
				// For example, two stale modules bring up the question dialog; none after a
				// successful download brings up the "none found" toast; none after a failed
				// download shows nothing.
				ArrayList<Module> list = modules.getItemsOutOfDate();
				if (!list.isEmpty()) {
					DialogBoxes.question(context.getString(R.string.modulelistUpdatesDownloadFound), new DialogBoxes.OnQuestionListener() {
						@Override
						public void onYesClick() {
							Intent intent = new Intent(MainApplication.getActivity(), ModuleDownloadActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(ModuleDownloadActivity.FILTER_ACTION, ModuleDownloadActivity.FILTER_GETOUTOFDATE);
							if (MainApplication.getActivity() != null)
								MainApplication.getActivity().startActivity(intent);
						}
						@Override
						public void onNoClick() {}
					}, MainApplication.getActivity());
				} else if (isDone) Toast.makeText(context, context.getString(R.string.modulelistUpdatesNoFound), Toast.LENGTH_SHORT).show();
				// Set whether or not the download succeeded, so later calls return at the third
				// guard.
				MainApplication.hThis.config.bCheckUpdatesDone = true;
				// Redraws the group rows so their update counts reflect the new status.
				if (adapter!=null) adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int errorType) {
			}
		});
		downloader.getStream(Config.downloadUrl, true);
	}
	public void setContext(Context context) {
		// Later toasts, options menus and adapters built by iniList() use this context; the
		// current adapter keeps the one it was built with.
		this.context = context;
	}
}
