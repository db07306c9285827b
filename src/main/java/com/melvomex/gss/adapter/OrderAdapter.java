/*
 * Lists the customer's orders from two parallel lists, one of deal names and one of image URLs.
 * Both lists must be the same length, because getCount reads only names and getView reads both at
 * each position. getView reuses a recycled row when it is given one, sets the name, and has AQuery
 * load the image for that position.
 */
package com.melvomex.gss.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.melvomex.gss.R;

import java.util.ArrayList;

/**
 * Rows of the customer's orders: the deal's name and image at each position.
 */
public class OrderAdapter extends BaseAdapter {
	private ArrayList<String> names;
	private ArrayList<String> imageurls;
	private LayoutInflater inflater;
	AQuery aq;

	public OrderAdapter(Activity activity, ArrayList<String> names, ArrayList<String> imageurls) {
		this.names = names;
		this.imageurls = imageurls;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aq = new AQuery(activity);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		// Gives back the position itself, not a name, so callers index the names list on their
		// own.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A row is inflated only when there is none to reuse.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.orderitem, null);
		}
		((TextView) vi.findViewById(R.id.orderitemname)).setText(names.get(position));
		ImageView image = (ImageView) vi.findViewById(R.id.orderitemimage);
		image.setTag(imageurls.get(position));
		aq.id(image).image(imageurls.get(position));
		return vi;
	}
}
