package com.eldavio.widget.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Installed apps for a spinner. The row layout is a TextView that shows the app's label, as do the
 * drop-down rows.
 */
public class AppsArrayAdapter extends ArrayAdapter<ApplicationInfo> {

	public AppsArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * Position of the app with the given package name, or -1 when it is not in the list.
	 */
	public int getIndexOf(String packageName) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).packageName.equals(packageName))
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showLabel(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showLabel(position, super.getDropDownView(position, convertView, parent));
	}

	private View showLabel(int position, View view) {
		((TextView) view).setText(getItem(position).loadLabel(getContext().getPackageManager()));
		return view;
	}
}
