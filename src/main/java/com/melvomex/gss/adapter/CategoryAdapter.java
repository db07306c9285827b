package com.melvomex.gss.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvomex.gss.R;

import java.util.ArrayList;

/**
 * One row a category name.
 */
public class CategoryAdapter extends BaseAdapter {
	private ArrayList<String> names;
	private LayoutInflater inflater;

	public CategoryAdapter(Activity activity, ArrayList<String> names) {
		this.names = names;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView vi = (TextView) convertView;
		if (convertView == null) {
			vi = (TextView) inflater.inflate(R.layout.categoryitem, null);
		}
		vi.setText(names.get(position));
		return vi;
	}
}
