package com.cyvidex.android.servicehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	@Test
	public void homeOpensInfoAndChatAndComesBack() throws Exception {
		assertTrue(shown() instanceof FragmentHome);
		click(R.id.btnInfo);
		assertTrue(shown() instanceof FragmentInfo);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		click(R.id.btnHome);
		assertTrue(shown() instanceof FragmentHome);
		click(R.id.btnChat);
		assertTrue(shown() instanceof FragmentChat);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		click(R.id.btnHome);
		assertTrue(shown() instanceof FragmentHome);
	}

	@Test
	public void callAndMailReachTheServiceHall() {
		click(R.id.btnCall);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+995322000000", call.getDataString());
		click(R.id.btnSendMail);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@portal.example", mail.getDataString());
	}
}
