/*
 * Builds a dialog-hosted list menu that the caller fills with items and then shows. Each item
 * carries an id, a title, an arbitrary value and two flags; a MenuAdapter renders them from the
 * same list the menu adds to. Tapping a row closes the menu and reports that item to the click
 * listener. Closing, whether by a tap or the Close button, first gives the selection listener the
 * item values split into unselected and selected lists. With select mode on, each row gets a
 * checkbox that flips its item's selected flag directly.
 */
package ms.biblical.greek.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ms.biblical.greek.R;

public class ContextMenu {
	private OnSelectedListener onSelectedListener;
	private OnItemClickListener onItemClickListener;
	private Context context;
	private LayoutInflater inflater;
	private View content;
	private AlertDialog dialog;
	private ListView list;
	private MenuAdapter adapter;
	private ArrayList<ContextMenuData> items;
	/**
	 * Fixed at construction; chooses the row layout and whether rows get a selection checkbox.
	 */
	private boolean isWithSelect;
	/**
	 * Only stored and returned for the caller; nothing in this class reads it.
	 */
	private int selectedPosition;
	private Object selectedObject;
	
	public ContextMenu(Context context) {
		this (context, false);
	}

	/**
	 * Order matters: content must be inflated before iniList looks up the list, and items must
	 * exist before iniList hands it to the adapter.
	 */
	public ContextMenu(Context context, boolean withSelects) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		content = inflater.inflate(R.layout.control_context_menu, null);
		isWithSelect = withSelects;
		AlertDialog.Builder builder =
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogBoxesCustom));
		builder.setNegativeButton(this.context.getString(R.string.dialogBoxesClose), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				hide();
			}
		});
		builder.setView(content);
		dialog = builder.create();
		items = new ArrayList<ContextMenuData>();
		iniList();
	}
	
	private void iniList() {
		list = (ListView) content.findViewById(R.id.idContextMenuItems);
		// The context must be an Activity or this cast throws. The adapter wraps the same items
		// list, so add() only needs to notify it.
		list.setAdapter(adapter = new MenuAdapter((Activity) context, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContextMenuData item = items.get(position);
				// Runs hide() before the click listener, so a selection listener is called first
				// and the dialog is already dismissed when onClick runs.
				hide();
				if (onItemClickListener != null)
					onItemClickListener.onClick(ContextMenu.this, item.id, item, item.value);
			}
		});
	}
	
	public void add(int id, String title) {
		add(id, title, null, false, false);
	}

	public void add(int id, String title, Object data) {
		add(id, title, data, false, false);
	}
	
	public void add(int id, String title, Object data, boolean isSelected) {
		add(id, title, data, isSelected, false);
	}
	
	/**
	 * Items are appended in call order, so the first add() is row 0. For example, add(5, "Copy",
	 * obj, true, true) gives a row titled Copy whose check icon shows, and obj lands in the
	 * selected list on close.
	 */
	public void add(int id, String title, Object data, boolean isSelected, boolean hasCheck) {
		ContextMenuData item = new ContextMenuData();
		item.id = id;
		item.title = title;
		item.value = data;
		item.selected = isSelected;
		item.hasCheck = hasCheck;
		items.add(item);
		adapter.notifyDataSetChanged();
	}
	
	public void setTitle(String title) {
		dialog.setTitle(title);
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Shared by the Close button and by row taps. With no selection listener it only dismisses.
	 * Otherwise every item's value goes into exactly one list by its selected flag, so an empty
	 * menu yields two empty lists.
	 */
	public void hide() {
		if (onSelectedListener != null) {
			ArrayList<Object> selected = new ArrayList<Object>();
			ArrayList<Object> unselected = new ArrayList<Object>();
			ContextMenuData item;
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				if (item.selected)
					selected.add(item.value);
				else
					unselected.add(item.value);
			}

			// The unselected list is passed before the selected one.
			onSelectedListener.onSelect(this, unselected, selected);
		}
		dialog.dismiss();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
	
	public void setOnSelectedListener(OnSelectedListener listener) {
		onSelectedListener = listener;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	public void setSelectedObject(Object object) {
		selectedObject = object;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public Object getSelectedObject() {
		return selectedObject;
	}
	
	/**
	 * Changes only the flags, then redraws so visible checkboxes match.
	 */
	public void setAllSelected(boolean isSelected) {
		for (int i = 0; i < items.size(); i++)
			items.get(i).selected = isSelected;
		adapter.notifyDataSetChanged();
	}
	
	public boolean hasItems() {
		return !items.isEmpty();
	}
	
	// Definicion de la interfaz OnSelectedListener
	public interface OnSelectedListener {
		public void onSelect(ContextMenu menu, ArrayList<Object> noSelectedData, ArrayList<Object> selectedData);
	}
	
	// Definicion de la interfaz OnItemClickListener
	public interface OnItemClickListener {
		public void onClick(ContextMenu menu, int id, ContextMenuData item, Object value);
	}

	// Clase para almacenar los datos de los menu items
	public class ContextMenuData {
		public int id;
		public String title;
		public Object value;
		public boolean selected = false;
		public boolean hasCheck = false;
	}
	
	private class MenuAdapter extends ArrayAdapter<ContextMenuData> {
		public MenuAdapter(Activity a, ArrayList<ContextMenuData> arr) {
			super(a, !isWithSelect ? R.layout.control_context_menu_row : R.layout.control_context_menu_row_selects, arr);
		}

		/**
		 * Recycled row views are reused. The check icon is shown only when an item both hasCheck
		 * and is selected, and is hidden otherwise so a recycled row never keeps a stale icon.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(!isWithSelect ? R.layout.control_context_menu_row : R.layout.control_context_menu_row_selects, null);
			ContextMenuData item = items.get(position);
	        if (item != null) {
				//Titulo
				if (item.title != null)
					((TextView) vi.findViewById(R.id.idContextMenuItemsRowTitle)).setText(item.title);
				
				// Icono Check
				ImageView ivCheck = (ImageView) vi.findViewById(R.id.idContextMenuItemsRowIconCheck);
				if (ivCheck != null) {
					if (item.hasCheck && item.selected) {
						ivCheck.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_checked));
						ivCheck.setVisibility(View.VISIBLE);
						ivCheck.setTag(item);
					} else {
						ivCheck.setVisibility(View.GONE);
					}
				}
				
				// Check para seleccion del elemento
				if (isWithSelect) {
					CheckBox vSelect = (CheckBox) vi.findViewById(R.id.idContextMenuItemsRowSelect);
					// The tag is reset on every bind, so a recycled checkbox toggles the item it
					// currently shows, not the one it was first built for.
					vSelect.setTag(item);
					vSelect.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							ContextMenuData item = (ContextMenuData) v.getTag();
							item.selected = !item.selected;
						}
					});
					// Runs after the click listener is attached, which is safe because setChecked
					// does not fire a click listener and so does not toggle the flag again.
					vSelect.setChecked(item.selected);
				}
	        }
			return vi;
		}
	}
}
