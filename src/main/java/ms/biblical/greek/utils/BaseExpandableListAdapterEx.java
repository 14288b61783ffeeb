/*
 * Base adapter for an expandable list: it inflates group and child rows from the two layout ids
 * when no recycled view is given, then passes each row to overridable hooks that fill it.
 * Subclasses supply the data list and the per-position lookups. Counts and lookups fall back to
 * zero or null while items is null.
 */
package ms.biblical.greek.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import ms.biblical.greek.MainApplication;

public class BaseExpandableListAdapterEx extends BaseExpandableListAdapter {

	protected ArrayList<Object> items;
	private int groupLayout;
	private int childLayout;
	protected LayoutInflater inflater;

	public BaseExpandableListAdapterEx(Context context, int groupLayout, int childLayout) {
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
		this.inflater = (LayoutInflater) MainApplication.hThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getGroupLayout(View v, int groupPosition) {
		return v;
	}

	public Object getGroupItem(int groupPosition) {
		return null;
	}

	public View getChildLayout(View v, int groupPosition, int childPosition) {
		return v;
	}

	public Object getChildItem(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * With this default of zero, every group expands to nothing unless a subclass overrides it.
	 */
	public int getChildCount(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		if (v == null) {
			// Inflated with no parent; a recycled view skips this and is only refilled by the
			// hook.
			v = inflater.inflate(groupLayout, null);
		}
		return getGroupLayout(v, groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (items != null) ? getGroupItem(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, matching how child ids are formed below.
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(childLayout, null);
			// Runs only on fresh inflation, so a subclass can attach a holder once per view and
			// reuse it when the row is recycled.
			getChildHolderView(v);
		}
		return getChildLayout(v, groupPosition, childPosition);
	}

	public void getChildHolderView(View v) {
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (items != null) ? getChildItem(groupPosition, childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is its position in its group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildCount(groupPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Building a holder tags the view with it, so later fills can fetch the holder back through
	 * getTag instead of looking up child views again.
	 */
	public static class BaseExpandableListAdapterViewHolder {

		public BaseExpandableListAdapterViewHolder(View v) {
			ini(v);
		}

		public void ini(View v) {
			v.setTag(this);
		}
	}
}
