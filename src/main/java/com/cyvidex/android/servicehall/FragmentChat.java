/*
 * Shows a chat start form with a name field, a save-credentials box and a list of departments
 * fetched from ServiceHandler, with a leaf animation running until the list arrives. Tapping a
 * department makes it the only selected row and stores its group ID in selectedGroupID, which the
 * login, clear and restore paths also read or write. Login checks the name and the selection,
 * saves the form to preferences, then asks ServiceHandler for a new thread; its id goes to
 * HelperActions.threadID before the host is sent code 11. The host activity must implement
 * FragmentHome.OnFragmentClickedListener, and the error dialogs send it code 0 when dismissed.
 */
package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChat extends Fragment {
	private Button btnLogin;
	private Button btnClear;
	private EditText txtFirstName;
	private EditText txtDepartment;
	private EditText txtLastName;
	private EditText txtPhoneNumber;
	private TextView lblFirstName;
	private TextView lblLastName;
	private TextView lblPhoneNumber;
	private TextView lblDepartment;
	private CheckBox chkBoxSaveCredentials;
	private TextView lblSaveCredentials;
	private ImageButton btnHome;
	private ImageButton btnCall;
	private ImageButton btnInfoPage;
	private ImageButton btnSendEmail;
	private String userName;
	/**
	 * -1 means no department is chosen; login refuses to go on while it holds that value.
	 */
	private int selectedGroupID;
	FragmentHome.OnFragmentClickedListener mCallback;
	/**
	 * Frames of the loading animation in display order; lastIndex is the next frame animRunnable
	 * will show.
	 */
	private int[] loadingImageIds = {R.drawable.leaf_1, R.drawable.leaf_2, R.drawable.leaf_3, R.drawable.leaf_4, R.drawable.leaf_5, R.drawable.leaf_6, R.drawable.leaf_7};
	private int lastIndex = 0;
	private ImageView loadAnim;
	private ArrayList<TextView> departmentsCollection;
	// json node
	private static final String TAG_DEPID = "groupid";
	private static final String TAG_LOCAL_NAME = "vclocalname";
	/**
	 * Entry i holds the ID and both names for the TextView at index i of departmentsCollection.
	 */
	ArrayList<HashMap<String, String>> departmentsList;
	int firstNameLength;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment object is kept across configuration changes, so its fields survive while
		// onCreateView rebuilds the views.
		setRetainInstance(true);
		
		try {
            // The cast fails at attach time if the host cannot receive navigation codes, not later
            // on the first click.
            mCallback = (FragmentHome.OnFragmentClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentClickedListener");
        }
	}
	
	LinearLayout layoutScroll;
	Handler handler = new Handler();
	/**
	 * Shows one frame and reposts itself every 120 ms; after the seventh frame (index 6) lastIndex
	 * reaches 7 and wraps to 0. It stops only when the department reply arrives or the view is
	 * destroyed.
	 */
	Runnable animRunnable = new Runnable() {
		
		@Override
		public void run() {
			loadAnim.setImageResource(loadingImageIds[lastIndex++]);
			if(lastIndex == loadingImageIds.length) lastIndex = 0;
			handler.postDelayed(this, 120);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Selection starts empty on every new view; loadData, called at the end of this method,
		// may restore a saved one.
		selectedGroupID = -1;
		View v = inflater.inflate(R.layout.fragment_chat, container, false);
		layoutScroll = (LinearLayout) v.findViewById(R.id.linearScrollView);
		loadAnim = (ImageView) v.findViewById(R.id.anim_image);
		// The animation starts after a one-second delay, so a fast reply can cancel it before any
		// frame shows.
		handler.postDelayed(animRunnable, 1000);
		// The request starts before loadData runs; rows are marked against selectedGroupID only
		// once the reply is handled.
		getDepartments();
		
		btnHome = (ImageButton) v.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mCallback.onFragmentClicked(0);
			}
		});
		
		btnCall = (ImageButton) v.findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HelperActions.dial(HomeActivity.instance);
			}
		});
		
		btnInfoPage = (ImageButton) v.findViewById(R.id.btnInfo);
		btnInfoPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mCallback.onFragmentClicked(5);
			}
		});
		
		btnSendEmail = (ImageButton) v.findViewById(R.id.btnSendMail);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelperActions.sendEmail(HomeActivity.instance);
			}
		});
		
		txtFirstName = (EditText) v.findViewById(R.id.txtFirstName);
		btnLogin = (Button) v.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HelperActions.setMessageID("1");
				userName = txtFirstName.getText().toString();
				// The name is also kept in HelperActions.userName, where code outside this
				// fragment can read it.
				HelperActions.userName = userName;
				// Checks run in order: an empty name is reported before a missing department, and
				// only one alert shows.
				if(userName.length() == 0) {
					alertWithMessage(FragmentChat.this.getResources().getString(R.string.typeName)).show();
				}
				else if(selectedGroupID == -1) {
					alertWithMessage(FragmentChat.this.getResources().getString(R.string.choseDepartment)).show();
				}
				else {
					// Preferences are written before the request, so the saved form reflects this
					// attempt even if the request fails.
					saveData();
					createNewThread();
				}
			}
		});
	
		btnClear = (Button) v.findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						txtFirstName.setText(null);
						chkBoxSaveCredentials.setChecked(false);
						selectedGroupID = -1;
						if(departmentsCollection != null) {
							for(TextView tv:departmentsCollection) {
								tv.setSelected(false);
							}
						}
						// The box is unchecked just above, so saveData writes the empty defaults
						// and wipes any stored name and department.
						saveData();
					}
		});
		
		chkBoxSaveCredentials = (CheckBox) v.findViewById(R.id.chkBoxSaveCredentials);
		chkBoxSaveCredentials.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only checking the box saves; unchecking leaves stored values until the next
				// login or clear.
				if(((CheckBox) v).isChecked()) {
					saveData();
				}
			}
		});

		btnLogin.setTypeface(DejaVuSans.getCachedDejaVuSans());
		btnClear.setTypeface(DejaVuSans.getCachedDejaVuSans());
		loadData();
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the animation so the retained handler does not keep posting frames to a view that
		// no longer exists.
		handler.removeCallbacks(animRunnable);
	}
	
	private AlertDialog alertWithMessage(String msg) {
		return alertWithMessage(msg, null);
	}

	/**
	 * Builds a dialog with the message centered in a 110-pixel-high text view. Without a listener
	 * the OK button only closes it; with one, the button is replaced by one labelled R.string.OK
	 * that runs the listener.
	 */
	private AlertDialog alertWithMessage(String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HomeActivity.instance);
        alertBuilder.setPositiveButton("OK", null);
		TextView myMsg = new TextView(HomeActivity.instance);
		myMsg.setText(msg);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setHeight(110);
		alertBuilder.setView(myMsg);
		
        if (listener != null) alertBuilder.setPositiveButton(R.string.OK, listener);
		return alertBuilder.create();
	}
	
	private void loadData() {
		// Values live in HomeActivity's own preferences, the same store saveData writes.
		SharedPreferences prefs = HomeActivity.instance.getPreferences(Context.MODE_PRIVATE);
		boolean resChkBoxSave = prefs.getBoolean("SAVE_CREDENTIALS", false);
		// Name and department are restored only when the save flag was stored as true.
		if(resChkBoxSave) {
			chkBoxSaveCredentials.setChecked(resChkBoxSave);
			String resFirstName = prefs.getString("FIRST_NAME", "");
			if(resFirstName != null && resFirstName != "") txtFirstName.setText(resFirstName);
			
			int selGroupID = prefs.getInt("SEL_DEPARTMENT", 0);
			// 0 is the value saveData writes when saving is off, so it counts as nothing stored.
			if (selGroupID != 0) selectedGroupID = selGroupID;
		}
	}
	
	private void saveData() {
		SharedPreferences.Editor editor = HomeActivity.instance.getPreferences(Context.MODE_PRIVATE).edit();
		// With no department selected this stores -1, which loadData then restores as the same
		// "none" value.
		if(chkBoxSaveCredentials.isChecked()) {
			editor.putBoolean("SAVE_CREDENTIALS", true);
			editor.putString("FIRST_NAME", txtFirstName.getText().toString());
			editor.putInt("SEL_DEPARTMENT", selectedGroupID);					
			editor.apply();
		}
		else {
			editor.putBoolean("SAVE_CREDENTIALS", false);
			editor.putString("FIRST_NAME", "");
			editor.putInt("SEL_DEPARTMENT", 0);
			editor.apply();
		}
	}
	
	public void changeLangTo(int lang) {
		// Before the departments load there are no rows; they load in the new language.
		if(departmentsCollection == null) return;
		// Index i in departmentsCollection matches entry i in departmentsList because one
		// loop fills both.
		for (int i = 0; i < departmentsCollection.size(); i++) {
			TextView tv = departmentsCollection.get(i);
			if(departmentsList != null) tv.setText(departmentsList.get(i).get((lang == 0) ? TAG_LOCAL_NAME : "vccommonname"));
		}
		
	}
	
	private void getDepartments() {
		ServiceHandler.getDepartments(HomeActivity.instance.getApplicationContext(), new FutureCallback<Response<String>>() {
			@Override
			public void onCompleted(Exception e, Response<String> result) {
				// The rows are for this form only: a reply after the user has left it is dropped.
				if(!isAdded()) return;
				if(e == null && result != null) {
					// A non-200 reply keeps the animation running under the dialog; its OK returns
					// the host to code 0.
					if(result.getHeaders().code() != 200) {
						alertWithMessage(getResources().getString(R.string.ConnectionError), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCallback.onFragmentClicked(0);
							}
						}).show();
					}
					else {
						handler.removeCallbacks(animRunnable);
						loadAnim.setVisibility(View.GONE);
						try {
							JSONArray departmentsArray = new JSONArray(result.getResult());
							// HelperActions.languageId 0 picks the local name for the visible
							// title; any other value picks the common name.
							String title = (HelperActions.languageId == 0) ? TAG_LOCAL_NAME : "vccommonname"; 
							// Both lists are rebuilt together so their indexes stay paired for
							// changeLangTo and the click listener.
							departmentsList = new ArrayList<HashMap<String,String>>();
							departmentsCollection = new ArrayList<TextView>();
							for(int i = 0; i < departmentsArray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject d = departmentsArray.getJSONObject(i);
								map.put(TAG_DEPID, d.getString(TAG_DEPID));
								map.put("title", d.getString(title));
								map.put(TAG_LOCAL_NAME, d.getString(TAG_LOCAL_NAME));
								map.put("vccommonname", d.getString("vccommonname"));
								departmentsList.add(map);

								TextView text = new TextView(HomeActivity.instance);
								text.setBackgroundResource(R.drawable.main_button);
								text.setFocusable(true);
								text.setTextColor(Color.GRAY);
								text.setGravity(Gravity.LEFT);
								text.setGravity(Gravity.CENTER_VERTICAL);
								text.setTextSize(12);
								float scale = getResources().getDisplayMetrics().density;
								// Converts 30 dp of left padding to pixels, rounded to nearest: at
								// density 2.0, 30 × 2.0 + 0.5 = 60.5, cast to 60.
								int dpAsPixels = (int) (30*scale + 0.5f);
								text.setPadding(dpAsPixels, text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());

								text.setText(departmentsList.get(i).get("title"));
								int groupID = Integer.parseInt(d.getString(TAG_DEPID));
								// A department restored by loadData shows as selected as soon as
								// its row is built.
								if(groupID == selectedGroupID) text.setSelected(true);
								// The tag keeps the group ID as text; departmentClickListener parses it
								// back.
								text.setTag(String.valueOf(groupID));
								text.setSingleLine();
								text.setOnClickListener(departmentClickListener);

								// Each row is inserted at child index 3, pushing earlier rows
								// down: with replies A, B and C the layout shows C, B, A after the
								// first three children. departmentsCollection still keeps reply
								// order.
								layoutScroll.addView(text, 3);
								departmentsCollection.add(text);
							}
						} catch (JSONException e1) {
							// Rows added before the failing entry stay on screen and in both
							// lists.
							alertWithMessage(getResources().getString(R.string.ConnectionError)).show();
						}
					}
				}
				else {
					//conn error dialog
					alertWithMessage(getResources().getString(R.string.NoInternetConnection),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCallback.onFragmentClicked(0);
							}
						}).show();

				}
			}
		});		
	}
	
	View.OnClickListener departmentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing every row first keeps at most one department selected.
			for (TextView  tv:departmentsCollection) {
				tv.setSelected(false);
			}
			v.setSelected(true);
			// The tag holds the group ID as text, so it is parsed back to an int here.
			selectedGroupID = Integer.valueOf(v.getTag().toString());
		}
    };
	
	private void createNewThread() {
		// Unlike the department reply, this callback does not check isAdded and reads strings
		// through HomeActivity's resources instead of the fragment's.
		ServiceHandler.createNewThread(HomeActivity.instance.getApplicationContext(), userName, selectedGroupID, new FutureCallback<Response<String>>() {

			@Override
			public void onCompleted(Exception e, Response<String> result) {
				if(e == null && result != null) {
					if(result.getHeaders().code() != 200) {
						alertWithMessage(HomeActivity.instance.getResources().getString(R.string.ConnectionError), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mCallback.onFragmentClicked(0);
							}
						}).show();
					}
					else {
						try {
							// The new thread's ID is stored globally before the host is told to
							// switch, so the next screen can read it.
							HelperActions.threadID = new JSONObject(result.getResult()).getString("threadid");
							mCallback.onFragmentClicked(11);
						} catch (JSONException e1) {
							alertWithMessage(HomeActivity.instance.getResources().getString(R.string.ConnectionError)).show();
						}
					}
				}
				else {
					//conn error dialog
					alertWithMessage(HomeActivity.instance.getResources().getString(R.string.NoInternetConnection),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A failed request or missing result returns the host to code 0
								// once the user dismisses the dialog.
								mCallback.onFragmentClicked(0);
							}
						}).show();

				}
			}
		});
	}
}
