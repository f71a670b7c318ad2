package com.cyvidex.android.servicehall;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Home screen: buttons to the info list (5), the chat (10), the call and the e-mail.
 */
public class FragmentHome extends Fragment {

	public interface OnFragmentClickedListener {
		void onFragmentClicked(int target);
	}

	OnFragmentClickedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (OnFragmentClickedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		v.findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.onFragmentClicked(5);
			}
		});
		v.findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.onFragmentClicked(10);
			}
		});
		v.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HelperActions.dial(getActivity());
			}
		});
		v.findViewById(R.id.btnSendMail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HelperActions.sendEmail(getActivity());
			}
		});
		return v;
	}
}
