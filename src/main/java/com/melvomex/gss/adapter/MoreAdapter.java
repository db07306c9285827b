/*
 * Lists items, each with a text, a cost and a remote image, from three parallel lists indexed by
 * position. The size of data sets the count. getView reuses rows through a ViewHolder tag and
 * hands each row's image URL to AQuery, which loads it into the row's ImageView.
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

public class MoreAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> data;
	private ArrayList<String> cost;
	private ArrayList<String> imagepath;
	
	/**
	 * The inflater is static, so each new adapter replaces the one that every instance shares.
	 */
	private static LayoutInflater inflater = null;
	public MoreAdapter(Activity activity, ArrayList<String> data, ArrayList<String> cost, ArrayList<String> imagepath) {
		this.activity = activity;
		this.data = data;
		this.cost = cost;
		this.imagepath = imagepath;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One AQuery per adapter, bound to the activity and used for every row's image load.
		aq = new AQuery(activity);
	}

	public int getCount() {
		// cost and imagepath must hold at least as many entries as data, or getView throws for the
		// later positions.
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	AQuery aq;
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.moreitem,null);
			holder=new ViewHolder();
			holder.moreptext=(TextView)vi.findViewById(R.id.moreptext);
			holder.morepcost=(TextView)vi.findViewById(R.id.morepcost);
			holder.morepimage=(ImageView) vi.findViewById(R.id.morepimage);
			vi.setTag(holder);
		}
		else {
			holder=(ViewHolder)vi.getTag();
		}
		
		holder.moreptext.setText(data.get(position));
		holder.morepcost.setText(cost.get(position));
		// The URL is also stored as the image view's tag, so the view records which image it was
		// last given.
		holder.morepimage.setTag(imagepath.get(position));
		aq.id(holder.morepimage).image(imagepath.get(position));
		
		return vi;
	}

	public static class ViewHolder
	{	
		public TextView moreptext,morepcost;
		public ImageView morepimage;
	}
}
