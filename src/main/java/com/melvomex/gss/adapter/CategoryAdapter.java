/*
 * Shows each category name as one row of the categoryitem layout, in the order of the given list.
 */
package com.melvomex.gss.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.melvomex.gss.R;

import java.util.ArrayList;

/**
 * One row a category name.
 */
public class CategoryAdapter extends ArrayAdapter<String> {

	public CategoryAdapter(Activity activity, ArrayList<String> names) {
		super(activity, R.layout.categoryitem, names);
	}
}
