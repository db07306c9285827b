/*
 * Binds address rows to a list view from nine parallel string lists that are all read at the same
 * position. The count comes from fname alone, so every other list must be at least as long as
 * fname. getView inflates the addressitem layout only when no row is recycled and keeps its
 * looked-up views in a ViewHolder stored as the row's tag. It then refills the text fields on
 * every call.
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

import com.melvomex.gss.R;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The adapter keeps the caller's list objects rather than its own, so the caller's later
	 * changes are what getView reads.
	 */
	private ArrayList<String> fname,lname,street,city,state,zipcode,country,phonenumber,addid;

	
	private LayoutInflater inflater = null;
	public AddressAdapter(Activity activity, ArrayList<String> fname,ArrayList<String> lname,ArrayList<String> street,ArrayList<String> city ,ArrayList<String> state,ArrayList<String> zipcode,ArrayList<String> country,ArrayList<String> phonenumber,ArrayList<String> addid) {
		this.activity = activity;
		this.fname = fname;
		this.lname = lname;
		this.street = street;
		this.city = city;
		this.state = state;
		this.zipcode = zipcode;
		this.country = country;
		this.phonenumber = phonenumber;
		this.addid = addid;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A list shorter than fname makes the matching get(position) in getView throw
		// IndexOutOfBoundsException.
		return fname.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the address data, so callers must index the lists
		// themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		// A null convertView means no row is being recycled, so this branch inflates one and
		// caches its views. A recycled row gets its holder back from the tag, which skips every
		// findViewById call.
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.addressitem,null);
			holder=new ViewHolder();
			holder.fname=(TextView)vi.findViewById(R.id.fname);
			holder.street=(TextView)vi.findViewById(R.id.street);
			holder.city=(TextView)vi.findViewById(R.id.city);	
			holder.country=(TextView)vi.findViewById(R.id.country);
			holder.zipcode=(TextView)vi.findViewById(R.id.zipcode);
			holder.state=(TextView)vi.findViewById(R.id.state);
			holder.phonenumber=(TextView)vi.findViewById(R.id.phonenumber);
			holder.addressid=(TextView)vi.findViewById(R.id.addid);
			holder.check=(ImageView) vi.findViewById(R.id.tickimage);
			vi.setTag(holder);
		}
		else {
			holder=(ViewHolder)vi.getTag();
		}

		
		// First and last name are joined with no separator, so "Ann" and "Lee" show as "AnnLee".
		holder.fname.setText(fname.get(position)+lname.get(position));
		holder.street.setText(street.get(position));
		holder.city.setText(city.get(position));
		holder.state.setText(state.get(position));
		holder.country.setText(country.get(position));
		holder.zipcode.setText(zipcode.get(position));
		holder.phonenumber.setText(phonenumber.get(position));
		holder.addressid.setText(addid.get(position));
		holder.check=(ImageView) vi.findViewById(R.id.tickimage);
		
		return vi;
	}

	/**
	 * Holds one row's views, found once at inflation, so later binds can reuse them.
	 */
	public static class ViewHolder
	{
		public TextView fname,street,city,state,zipcode,country,phonenumber,addressid;
		public ImageView check;
	}
}
