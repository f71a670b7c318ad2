/*
 * Shows a live chat screen that polls the server every second for messages newer than a stored
 * message ID and appends each non-empty one to a list shared through HelperActions.chatHistory.
 * The same list object backs the adapter and survives navigation, so returning to the screen
 * reuses the history instead of refetching it. Until the first non-empty batch arrives, a leaf
 * animation runs and the input field and send button stay disabled. Sending is a separate
 * asynchronous post whose result only matters on failure. Header buttons save the history and hand
 * navigation to the host activity by screen index, and logout clears the shared state and stops
 * both timers.
 */
package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChatOnline extends ListFragment {
	
	/**
	 * Host activity, cast in onAttach; every navigation button passes it an integer screen index.
	 */
	FragmentHome.OnFragmentClickedListener mCallback;
	
	private ImageButton btnHome, btnSoundOnOff, btnInfo, btnLogOut, btnCall, btnSendMail;
	private Button btnSend;
	private EditText txtMessage;
	private ListView listView;

	ChatAdapter adapter;
	
	/**
	 * Handler, runnable and flag for the polling loop; canGetMessages is false while a fetch is
	 * pending so that ticks cannot stack requests.
	 */
	private Handler scheduler;
	private Runnable runnableMessages;
	private boolean canGetMessages;
	
	private String userName, message;
	
	private List<RowChat> rowItems;
	
	/**
	 * Frames that animRunnable cycles through every 120 ms, with lastIndex pointing at the next
	 * one.
	 */
	private int[] loadingImageIds = {R.drawable.leaf_1, R.drawable.leaf_2,
			R.drawable.leaf_3, R.drawable.leaf_4, R.drawable.leaf_5,
			R.drawable.leaf_6, R.drawable.leaf_7 };
	
	private ImageView loadAnim;
	private int lastIndex = 0;
	
	public static FragmentChatOnline instance;
	
	@Override
	public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	    // Retaining the instance keeps fields such as scheduler and runnableMessages across
	    // activity recreation, which lets onCreateView cancel the previous polling loop.
	    setRetainInstance(true);  
	    try {
			// A host that does not implement the listener fails here with a clearer message rather
			// than later on a click.
			mCallback = (FragmentHome.OnFragmentClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentClickedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		// Static handle to the most recently created view's fragment.
		instance = FragmentChatOnline.this;
		
		//inflate the xml layout
		HelperActions.soundIsOn = true;
		View v = inflater.inflate(R.layout.fragment_chat_online, null, false);
		
		btnHome = (ImageButton) v.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Storing the list before leaving lets onActivityCreated reuse it when this screen
				// is shown again.
				HelperActions.chatHistory = rowItems;
				mCallback.onFragmentClicked(0);
			}
		});
		
		btnInfo = (ImageButton) v.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				HelperActions.chatHistory = rowItems;
				mCallback.onFragmentClicked(5);
			}
		});
			
		btnCall = (ImageButton) v.findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				HelperActions.dial(HomeActivity.instance);
			}
		});
		
		btnSendMail = (ImageButton) v.findViewById(R.id.btnSendMail);
		btnSendMail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HelperActions.sendEmail(HomeActivity.instance);
			}
		});
		
		btnSoundOnOff = (ImageButton) v.findViewById(R.id.btnSound);
		btnSoundOnOff.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flips the global flag that getMessages checks before playing the new-message
				// sound.
				if(HelperActions.soundIsOn) {
					btnSoundOnOff.setImageResource(R.drawable.sound_icon_off);
					HelperActions.soundIsOn = false;
				} else {
					btnSoundOnOff.setImageResource(R.drawable.sound_icon_on);
					HelperActions.soundIsOn = true;
				} 
			}
		});
		
		btnLogOut = (ImageButton) v.findViewById(R.id.btnLogOut);
		btnLogOut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Logout unregisters the device token, drops the history, stops polling and
				// animation, and resets the message ID to "1" as the start for the next session;
				// threadID null makes getMessages ignore any response still in flight.
				ServiceHandler.removeDeviceToken(HomeActivity.instance.getApplicationContext(), HelperActions.getDeviceToken());
				HelperActions.chatHistory = null;
				scheduler.removeCallbacks(runnableMessages);
				handler.removeCallbacks(animRunnable);
				loadAnim.setVisibility(View.GONE);
				HelperActions.setMessageID("1");
				HelperActions.threadID = null;
				mCallback.onFragmentClicked(12);
			}
		});
		
		listView = (ListView) v.findViewById(android.R.id.list);
		
		txtMessage = (EditText) v.findViewById(R.id.txtMessage);
		btnSend = (Button) v.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The sent text is not added to rowItems here; the list only grows when a poll
				// returns rows.
				message = txtMessage.getText().toString();
				
				// Empty input is ignored, so nothing is posted and the field is left as is.
				if(message!=null && !message.equals("")) {	
					postMessage();
					
					adapter.notifyDataSetChanged();
					
					txtMessage.setText(null);
					listView.setSelection(adapter.getCount() - 1);
				}					
			}
		});
		btnSend.setTypeface(DejaVuSans.getInstance(HomeActivity.instance.getApplicationContext()).getTypeFace());
		
		loadAnim = (ImageView)v.findViewById(R.id.anim_image);
		
		// A null history (first visit) starts the frame cycle and locks input; an empty history
		// shows the loading image with input locked; a non-empty one hides it and unlocks input.
		if(HelperActions.chatHistory != null) {
			if(HelperActions.chatHistory.size() == 0) {
				loadAnim.setVisibility(View.VISIBLE);
				btnSend.setEnabled(false);
				txtMessage.setEnabled(false);
			} else {
				loadAnim.setVisibility(View.INVISIBLE);
				btnSend.setEnabled(true);
				txtMessage.setEnabled(true);
			}
		} else {
			handler.postDelayed(animRunnable, 0);
			loadAnim.setVisibility(View.VISIBLE);
			btnSend.setEnabled(false);
			txtMessage.setEnabled(false);
		}
		
		canGetMessages = true;
		// Back on a retained instance, the polling it left is stopped so that one runs at a time.
		if(scheduler != null) scheduler.removeCallbacks(runnableMessages);
		scheduler = new Handler();
		runnableMessages = new Runnable() {
            // Reposting before the check keeps the loop alive while a fetch is pending: a fetch
            // that takes 2.5 s makes the ticks at 2 s and 3 s skip, and the tick after it
            // completes starts the next one.
            public void run() {
                //reschedules the repeating of this runnable in 1 second
            	scheduler.postDelayed(this, 1000);
                
            	// when previous message downloading activity ended start it again
            	if(canGetMessages) {
	                canGetMessages = false;
	    			getMessages();
            	}
            }
		};
		// The first poll runs one second after the view is built.
		scheduler.postDelayed(runnableMessages, 1000);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			try {
				if(HelperActions.chatHistory != null) {
					// rowItems is the same list object as chatHistory, so rows appended later also
					// appear in the stored history.
					rowItems = HelperActions.chatHistory;
				} else {
					rowItems = new ArrayList<RowChat>();
				}
				adapter = new ChatAdapter(HomeActivity.instance, rowItems);
		        setListAdapter(adapter);
			}
			catch (Exception e) {
				Log.d("Error", e.getMessage());
		}
	}
	
	Handler handler = new Handler();
	/**
	 * Example: with lastIndex 6 it shows leaf_7, increments to 7, wraps to 0 and reposts after 120
	 * ms; it runs until removeCallbacks is called.
	 */
	Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			loadAnim.setImageResource(loadingImageIds[lastIndex++]);
			if (lastIndex==loadingImageIds.length) lastIndex = 0;
		    handler.postDelayed(this, 120);  
		}
	};
	
	
	private void postMessage() {
		// Sends HelperActions.userName with the text read at click time; on error the callback
		// puts the message field's value back into the input.
		ServiceHandler.postMessages(HomeActivity.instance.getApplicationContext(), HelperActions.userName, message,
				 new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String s) {
				// A message that could not be sent goes back to the field.
				if(e != null) txtMessage.setText(message);
			}
		});
	}
	
	/**
	 * Requests messages after HelperActions.getMessageID(); the callback resets canGetMessages
	 * first, so the next tick can poll even if parsing fails or the response is dropped.
	 */
	private void getMessages() {		
		ServiceHandler.getMessages(HomeActivity.instance.getApplicationContext(), HelperActions.getMessageID(),
				  new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String s) {
				canGetMessages = true;
				// Responses are processed only while a thread ID is set.
				if(s!=null && HelperActions.threadID!=null) {
					try {
						JSONArray messagesArray = new JSONArray(s);
						
						for (int i = 0; i < messagesArray.length(); i++) {
							try {
								JSONObject o = (JSONObject) messagesArray.get(i);
								
								String name = o.getString("tname");
								String date = o.getString("dtmcreated");
								String text = o.getString("tmessage");
								
								// The literal strings "null", "<null>" and "(null)" count as
								// empty; name and date are blanked, but a row is only added when
								// its text is non-empty.
								if(name == null || name.equals("null") || name.equals("<null>") || name.equals("(null)")) {
									name = "";
								}
								if(date == null || date.equals("null") || date.equals("<null>") || date.equals("(null)")) {
									date = "";
								}
								if(text == null || text.equals("null") || text.equals("<null>") || text.equals("(null)")) {
									text = "";
								}
								
								if(!text.equals("")) {
									RowChat items = new RowChat(name, date, text);
									rowItems.add(items);
								}						
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
						}
						// Any non-empty array, even one whose rows were all skipped, advances the
						// ID, stops the animation, unlocks input and may play the sound.
						if(messagesArray.length() > 0) {
							try {
								// The last element's messageid becomes the starting point of the
								// next poll.
								JSONObject o = (JSONObject) messagesArray.get(messagesArray.length() - 1);
								
								if(o != null) {
									String lastMessageID = o.getString("messageid");
									
									if(lastMessageID != null) {
										HelperActions.setMessageID(lastMessageID);
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							handler.removeCallbacks(animRunnable);
							loadAnim.setVisibility(View.GONE);
							btnSend.setEnabled(true);
					    	txtMessage.setEnabled(true);
							
							// Plays only when sound is on and the app is in the foreground; each
							// player releases itself once playback completes.
							if(HelperActions.soundIsOn && HelperActions.appIsInForeground) {
								MediaPlayer mPlayer = MediaPlayer.create(HomeActivity.instance, R.raw.new_message);
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								mPlayer.start();
							}					
					        // A new adapter is built over the same rowItems, scrolled to the last
					        // row, and the list is stored back as the shared history.
					        adapter = new ChatAdapter(HomeActivity.instance, rowItems);
							setListAdapter(adapter);
							listView.setSelection(adapter.getCount() - 1);
							HelperActions.chatHistory = rowItems;
						}								
					} catch (JSONException e1) { 
					}
				}
			}
		});
	}
}
