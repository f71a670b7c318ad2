package com.cyvidex.android.servicehall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Chat rows: each message's name, date and text.
 */
public class ChatAdapter extends ArrayAdapter<RowChat> {

	public ChatAdapter(Context context, List<RowChat> items) {
		super(context, R.layout.list_chat, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.list_chat, parent, false);
		RowChat item = getItem(position);
		((TextView) view.findViewById(R.id.txtName)).setText(item.getName());
		((TextView) view.findViewById(R.id.txtDate)).setText(item.getDate());
		((TextView) view.findViewById(R.id.txtText)).setText(item.getMessage());
		return view;
	}
}
