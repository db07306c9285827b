/*
 * Lets a ListView mix header rows with choice rows. The adapter reports each row's type from
 * Item.getViewType and hands the building of each row's view to that Item.
 */
package com.melvomex.gss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvomex.gss.Item;

import java.util.List;

/**
 * A list of header and choice rows; each Item draws its own row.
 */
public class MyListAdapter extends ArrayAdapter<Item> {
	private LayoutInflater inflater;

	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	public MyListAdapter(Context context, LayoutInflater inflater, List<Item> items) {
		super(context, 0, items);
		this.inflater = inflater;
	}

	@Override
	public int getViewTypeCount() {
		// Two types in all, so every Item's getViewType must give a RowType ordinal, 0 or 1.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public boolean isEnabled(int position) {
		// Only LIST_ITEM rows take taps, so a header row can never be picked.
		return getItemViewType(position) == RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
