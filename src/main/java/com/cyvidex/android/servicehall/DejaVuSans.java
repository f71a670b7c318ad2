/*
 * Loads font typefaces from the app's assets. getInstance creates one shared instance under a
 * class lock and loads the regular DejaVu face once into a static field, which getTypeFace and
 * getCachedDejaVuSans return. The other static getters create a new Typeface from its asset file
 * on every call. Every static getter goes through HomeActivity.instance, so that field must be set
 * before any of them is called.
 */
package com.cyvidex.android.servicehall;

import android.content.Context;
import android.graphics.Typeface;

public class DejaVuSans{
	private Context context;
	private static DejaVuSans instance = null;
	private static Typeface typeface;
	
	public DejaVuSans(Context cont) {
		context = cont;
	}
	
	public static DejaVuSans getInstance(Context cont) {
		synchronized (DejaVuSans.class) {
            if (instance == null) {
                instance = new DejaVuSans(cont);
               	// Only the first caller's context loads the face; contexts passed on later calls
               	// are ignored because instance is already set.
               	typeface = Typeface.createFromAsset(cont.getResources().getAssets(), "DejaVuSans_0.ttf");
            }
            return instance;
        }
	}
	
	public Typeface getTypeFace() {
		return typeface;
	}
	
	public static Typeface getDejaVuSans() {
		return Typeface.createFromAsset(HomeActivity.instance.getApplicationContext().getResources().getAssets(), "DejaVuSans_0.ttf");
	}
	
	public static Typeface getDejaVuSansBold() {
		return Typeface.createFromAsset(HomeActivity.instance.getApplicationContext().getResources().getAssets(), "DejaVuSans-Bold_0.ttf");
	}
	
	public static Typeface getUniMtavruli() {
		return Typeface.createFromAsset(HomeActivity.instance.getApplicationContext().getResources().getAssets(), "uni_mtavruli_regular.ttf");
	}

	public static Typeface getCachedDejaVuSans() {
		return DejaVuSans.getInstance(HomeActivity.instance.getApplicationContext()).getTypeFace();
	}
}
