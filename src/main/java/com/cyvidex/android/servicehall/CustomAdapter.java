package com.cyvidex.android.servicehall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Info list rows: each item's title and description.
 */
public class CustomAdapter extends ArrayAdapter<RowItem> {

	public CustomAdapter(Context context, List<RowItem> items) {
		super(context, R.layout.list_info, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.list_info, parent, false);
		RowItem item = getItem(position);
		((TextView) view.findViewById(R.id.txtTitle)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.txtDescription)).setText(item.getDescription());
		return view;
	}
}
