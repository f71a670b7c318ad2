/*
 * Supplies list rows from a string array: getView inflates a list_single row for a position and
 * sets its title text to the string at that position.
 */
package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomList extends ArrayAdapter<String>{
	private final Activity context;
	private final String[] web;
	private ArrayList<HashMap<String, String>> infoList;
    public CustomList (Activity context,
    	    String[] web, ArrayList<HashMap<String, String>> infoList) {
    	    // The same array goes to the superclass, so the row count it reports is web.length and
    	    // every position getView receives indexes web.
    	    super(context, R.layout.list_single, web);
    	    this.context = context;
    	    this.web = web;
    	    this.infoList = infoList;
    	  }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // The row is built with a null parent, so it is not attached here; the list attaches the
        // returned view itself.
        View rowView= inflater.inflate(R.layout.list_single, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        txtTitle.setText(web[position]);
        
        return rowView;
    }
}
