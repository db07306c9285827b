/*
 * Contract for list rows that report a view type and build or reuse their own view.
 */
package com.melvomex.gss;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
	public int getViewType();
	public View getView(LayoutInflater inflater, View convertView);
}
