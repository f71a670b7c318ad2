package com.cyvidex.android.servicehall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: shows one screen at a time in its container and switches them by target number.
 */
public class HomeActivity extends FragmentActivity implements FragmentHome.OnFragmentClickedListener {

	public static HomeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_home);
		if (savedInstanceState == null) onFragmentClicked(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HelperActions.appIsInForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		HelperActions.appIsInForeground = false;
	}

	/**
	 * 0 home, 5 info, 10 chat (the conversation while one goes on), 11 the conversation,
	 * 12 the sign-in form after log-out.
	 */
	@Override
	public void onFragmentClicked(int target) {
		Fragment fragment;
		switch (target) {
		case 5:
			fragment = new FragmentInfo();
			break;
		case 10:
			fragment = (HelperActions.threadID != null && FragmentChatOnline.instance != null)
					? FragmentChatOnline.instance : new FragmentChat();
			break;
		case 11:
			fragment = new FragmentChatOnline();
			break;
		case 12:
			fragment = new FragmentChat();
			break;
		default:
			fragment = new FragmentHome();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.language).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * The one item switches between Georgian (0) and English (1).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HelperActions.languageId = 1 - HelperActions.languageId;
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		if (shown instanceof FragmentChat) ((FragmentChat) shown).changeLangTo(HelperActions.languageId);
		return true;
	}
}
