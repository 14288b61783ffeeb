/*
 * Wraps an existing Spinner view with an adapter of title/value pairs and a simpler selection
 * callback. Every constructor funnels into ini, which attaches the selection handler, installs an
 * empty DataAdapter and then loads any given items and start position. The first selection event
 * after setup is swallowed by the firstCall flag. Later events record the position, read the
 * matching item back from the adapter and pass its value to the listener.
 */
package ms.biblical.greek.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ms.biblical.greek.R;

public class SpinnerEx {
	private Context context;
	private Spinner spinner;
	private OnSpinnerExItemSelectedListener listener;
	private DataAdapter adapter;
	private SpinnerExData selected;
	private int position;
	/**
	 * Set by ini only after the handler is attached; cleared by the first selection event.
	 */
	private boolean firstCall;
	
	public SpinnerEx(Context context, ArrayList<SpinnerExData> items, View view, int defPosition) {
		ini(context, items, view, defPosition);
	}
	
	public SpinnerEx(Context context, View view) {
		ini(context, null, view, 0);
	}

	/**
	 * Values stay null, so the listener receives null for items built from plain strings.
	 */
	public SpinnerEx(Context context, String[] items, View view) {
		ArrayList<SpinnerExData> tmp = new ArrayList<SpinnerExData>();
		for (int i = 0; i < items.length; i++) {
			SpinnerExData item = new SpinnerExData();
			item.title = items[i];
			tmp.add(item);
		}
		ini(context, tmp, view, 0);
	}
	
	/**
	 * A null list is allowed and leaves the spinner empty.
	 */
	public SpinnerEx(Context context, ArrayList<String> items, View view) {
		ArrayList<SpinnerExData> tmp = null;
		if (items != null) {
			tmp = new ArrayList<SpinnerExData>();
			for (int i = 0; i < items.size(); i++) {
				SpinnerExData item = new SpinnerExData();
				item.title = items.get(i);
				tmp.add(item);
			}
		}
		
		ini(context, tmp, view, 0);
	}

	private void ini(Context context, ArrayList<SpinnerExData> items, View view, int defPosition) {
		this.context = context;
		spinner = (Spinner) view;
		adapter = null;
		selected = null;
		position = defPosition;
		listener = null;
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first selection event fires on setup and is ignored
				if (firstCall)
					firstCall = false;
				else {
					// The outer position field is set explicitly because the parameter shadows it.
					SpinnerEx.this.position = position;
					selected = getSelectedItem();
					if (listener != null)
						listener.onItemSelected(position, selected.value);
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});
		firstCall = true;
		adapter = new DataAdapter(this.context, new ArrayList<SpinnerExData>());
		spinner.setAdapter(adapter);
		if (items != null) setItems(items);
		// Position 0 needs no call because a spinner starts there; any other default is applied
		// once items are loaded.
		if (position != 0) spinner.setSelection(position);
	}
	
	public void add(String title, Object value) {
		SpinnerExData item = new SpinnerExData();
		item.title = title;
		item.value = value;
		adapter.add(item);
	}
	
	public void setItems(ArrayList<SpinnerExData> items) {
		adapter.setItems(items);
	}
	
	/**
	 * Appends after existing items rather than replacing them, with null values.
	 */
	public void setItemsFromStringList(ArrayList<String> items) {
		for (int i = 0; i < items.size(); i++) {
			SpinnerExData item = new SpinnerExData();
			item.title = items.get(i);
			adapter.add(item, false);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void clear() {
		adapter.clear();
	}
	
	public void setPosition(int position) {
		spinner.setSelection(position);
	}
	
	/**
	 * Returns null when the adapter holds no items; otherwise indexes by the spinner's current
	 * position.
	 */
	public SpinnerExData getSelectedItem() {
		return adapter.items != null && adapter.items.size() > 0 ?
			adapter.items.get(getSelectedPosition()) :
			null;
	}
	
	public int getSelectedPosition() {
		return spinner.getSelectedItemPosition();
	}
	
	public void setOnItemListener(OnSpinnerExItemSelectedListener listener) {
		this.listener = listener;
	}
	
	private class DataAdapter extends ArrayAdapter<SpinnerExData> {
		/**
		 * The same list object passed to ArrayAdapter, so super.add and clear change it and
		 * getCount reads it.
		 */
		public ArrayList<SpinnerExData> items;
		private LayoutInflater inflater = null;
		private int itemLayout;

		public DataAdapter(Context context, ArrayList<SpinnerExData> items, int layout) {
			super(context, layout, items);
			itemLayout = layout;
			inflater = (LayoutInflater) ((Activity) context).getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}
		
		public DataAdapter(Context context, ArrayList<SpinnerExData> items) {
			this(context, items, R.layout.control_spinnerex_select);
		}

		@Override public void add(SpinnerExData item) {
			add(item, false);
		}
		
		public void add(SpinnerExData item, boolean notify) {
			super.add(item);
			if (notify) notifyDataSetChanged();
		}
		
		/**
		 * The list must be non-null; existing items are cleared first, so this replaces rather
		 * than merges.
		 */
		public void setItems(ArrayList<SpinnerExData> items) {
			clear();
			for (int i = 0; i < items.size(); i++)
				add(items.get(i), false);
			notifyDataSetChanged();
		}
		
		@Override public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override public SpinnerExData getItem(int position) {
			return items == null ? null : items.get(position);
		}

		/**
		 * Inflates a new view on every call and ignores the recycled view, using the layout given
		 * at construction for the closed spinner.
		 */
		@Override public View getView(int position, View v, ViewGroup parent) {
			View view = inflater.inflate(itemLayout, null);
			SpinnerExData item = items.get(position);
	        if (item != null)
	        	((TextView)view.findViewById(R.id.text1)).setText(item.title);
			return view;
		}

		/**
		 * The open dropdown always uses its own row layout, separate from the closed-spinner
		 * layout.
		 */
		@Override public View getDropDownView(int position, View v, ViewGroup parent) {
			View view = inflater.inflate(R.layout.control_spinnerex_item, null);
			SpinnerExData item = items.get(position);
	        if (item != null)
	        	((TextView)view.findViewById(R.id.text1)).setText(item.title);
			return view;
		}
		
	}
	
	public static class SpinnerExData {
		public String title = null;
		public Object value = null;
	}
	
	public static interface OnSpinnerExItemSelectedListener {
		public void onItemSelected(int position, Object value);
	}
}
