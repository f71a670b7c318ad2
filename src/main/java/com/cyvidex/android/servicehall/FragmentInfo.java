/*
 * Fetches a JSON array of information entries on a background loader and shows each entry's title,
 * description and coordinates in a list, picking the title and description keys for the current
 * language. onActivityCreated starts loader 0 and forces a load; onCreateLoader marks the static
 * isLoading flag; DataListLoader downloads and parses the array into RowItem rows; onLoadFinished
 * installs a new adapter, stops the leaf animation and clears the flag. Header buttons navigate
 * through the host activity or start a call or an email.
 */
package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInfo extends ListFragment implements 
    LoaderManager.LoaderCallbacks<List<RowItem>> {

	FragmentHome.OnFragmentClickedListener mCallback;
	
	/**
	 * Static, so it is shared by every instance: true from onCreateLoader until onLoadFinished,
	 * and read by onCreateView to decide whether to start the animation.
	 */
	static boolean isLoading;
	
	private ImageButton btnHome, btnChat, btnCall, btnSendMail;
	
	
	/**
	 * Endpoint the loader reads from; static so the static loader class can reach it.
	 */
	private static String urlInfo = "http://portal.example/service/json/?info";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DESCRIPTION = "description";

    CustomAdapter adapter;
	/**
	 * Static holder for the parsed response, overwritten by each load.
	 */
	static JSONArray infoArray = null;
	ListView list;
	CustomList cAdapter;
	   
	private List<RowItem> rowItems;
	private int[] loadingImageIds = {R.drawable.leaf_1, R.drawable.leaf_2,
			R.drawable.leaf_3, R.drawable.leaf_4, R.drawable.leaf_5,
			R.drawable.leaf_6, R.drawable.leaf_7 };
	
	private ImageView loadAnim;
	private int lastIndex = 0;
	
	@Override
	public void onAttach(Activity activity) { 
	    super.onAttach(activity);  
	    try {
			mCallback = (FragmentHome.OnFragmentClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentClickedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		//inflate the xml layout
		View v = inflater.inflate(R.layout.fragment_info, null, false);
		
		loadAnim = (ImageView)v.findViewById(R.id.anim_image);
		
		// A new view starts the frame cycle only when no load is marked as running.
		if(!isLoading) {
			handler.postDelayed(animRunnable, 0);
		}
		
		btnHome = (ImageButton) v.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				mCallback.onFragmentClicked(0);
			}
		});
		
		btnChat = (ImageButton) v.findViewById(R.id.btnChat);
		btnChat.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				mCallback.onFragmentClicked(10);
			}
		});
		
		btnCall = (ImageButton) v.findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				HelperActions.dial(getActivity());
			}
		});
		
		btnSendMail = (ImageButton) v.findViewById(R.id.btnSendMail);
		btnSendMail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HelperActions.sendEmail(getActivity());
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			try {
				// initLoader reuses an existing loader with id 0, and forceLoad makes it fetch
				// again each time the activity is created.
				getLoaderManager().initLoader(0, null, this).forceLoad();
			}
			catch (Exception e) {
				Log.d("Error", e.getMessage());
		}
	}
	
	@Override
	public Loader<List<RowItem>> onCreateLoader(int id, Bundle args) {
		isLoading = true;
		return new DataListLoader(getActivity());
	}
	
	/**
	 * Static nested class, so it holds no reference to the fragment; it reads only the static
	 * fields and HelperActions.languageId.
	 */
	public static class DataListLoader extends AsyncTaskLoader<List<RowItem>> {
		
		public DataListLoader(Context context) {
	        super(context);
		}

		@Override
		public List<RowItem> loadInBackground() {
			
			ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(urlInfo);
				
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				// The body is decoded as UTF-8 before it is parsed.
				String jsonStr = EntityUtils.toString(httpEntity, "UTF-8"); 
		
				if (jsonStr != null) {
					try {
						Log.d("JSON RESPONSE", jsonStr);
						
						infoArray = new JSONArray(jsonStr);				
			            String titleKey = TAG_TITLE;
			            String descriptionKey = TAG_DESCRIPTION;
			            
			            // languageId 0 selects "titleGEO" and "descriptionGEO"; any other value
			            // selects the ENG keys, for example languageId 1 gives "titleENG".
			            if(HelperActions.languageId == 0 ){
			            	titleKey = titleKey + "GEO";
						    descriptionKey = descriptionKey + "GEO";
			            } else {
			            	titleKey = titleKey + "ENG";
						    descriptionKey = descriptionKey + "ENG";
			            }
			           
						// looping through All info
				        for (int i = 0; i < infoArray.length(); i++) {
				            HashMap<String, String> map = new HashMap<String, String>();
				 
				            JSONObject e = infoArray.getJSONObject(i);
				 
				            // A missing key throws JSONException, which ends the loop; the entries
				            // added before it are kept.
				            map.put("TAG_TITLE", e.getString(titleKey));
				            map.put("TAG_DESCRIPTION", e.getString(descriptionKey));
				            map.put("Longitude", e.getString("lng"));
				            map.put("Latitude", e.getString("lat"));

				            // adding entry to info list
				            infoList.add(map);
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
			} catch (Exception e) {
				Log.d("Attention", e.getMessage());
			}
			
			List<RowItem> rowList = new ArrayList<RowItem>();
			for (int i = 0; i < infoList.size(); i++) {
				// Each parsed map becomes one RowItem, with the fixed value 2 as its second
				// argument and longitude before latitude.
				RowItem items = new RowItem(infoList.get(i).get("TAG_TITLE"),2, infoList.get(i).get("TAG_DESCRIPTION"),
						infoList.get(i).get("Longitude"), infoList.get(i).get("Latitude"));
				rowList.add(items);
			}
			
			return rowList;
		}
	}

	@Override
	public void onLoadFinished(Loader<List<RowItem>> loader,
			List<RowItem> data) {
		
		// A new adapter is created for each finished load, replacing any earlier one.
		adapter = new CustomAdapter(getActivity(), data);
        setListAdapter(adapter);
        
        // Stopping the reposts and hiding the image ends the loading state started in
        // onCreateView.
        handler.removeCallbacks(animRunnable);
		loadAnim.setVisibility(View.GONE);
		
        isLoading = false;
	}

	@Override
	public void onLoaderReset(Loader<List<RowItem>> loader) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending frames so animRunnable no longer posts for a view that is gone.
		handler.removeCallbacks(animRunnable);
	}
	
	Handler handler = new Handler();
	/**
	 * Example: with lastIndex 6 it shows leaf_7, increments to 7, wraps to 0 and reposts after 120
	 * ms until its callbacks are removed.
	 */
	Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			loadAnim.setImageResource(loadingImageIds[lastIndex++]);
			if (lastIndex==loadingImageIds.length) lastIndex = 0;
		    handler.postDelayed(this, 120);  
		}
	};
}
