package com.cyvidex.android.servicehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends AppTest {
	private int tones;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	// Each tone that the app creates asks for its media info once.
	@Before
	public void countTones() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			tones++;
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Signs in from home as Nino to department 1, and waits for its first message.
	 */
	ListView signIn() throws Exception {
		click(R.id.btnChat);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		((EditText) view(R.id.txtFirstName)).setText("Nino");
		ChatTest.department(view(R.id.linearScrollView), 1).performClick();
		click(R.id.btnLogin);
		await(() -> shown() instanceof FragmentChatOnline);
		ListView list = view(android.R.id.list);
		assertEquals(View.VISIBLE, view(R.id.anim_image).getVisibility());
		assertFalse(view(R.id.btnSend).isEnabled());
		await(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	void send(String message) {
		((EditText) view(R.id.txtMessage)).setText(message);
		click(R.id.btnSend);
	}

	@Test
	public void theFirstPollEndsTheLoadingState() throws Exception {
		ListView list = signIn();
		assertEquals(View.GONE, view(R.id.anim_image).getVisibility());
		assertTrue(view(R.id.btnSend).isEnabled());
		assertTrue(view(R.id.txtMessage).isEnabled());
		assertEquals("მომხმარებელთა მომსახურება", row(list, 0, R.id.txtName));
		assertEquals("Hello Nino, how can we help you?", row(list, 0, R.id.txtText));
	}

	@Test
	public void aTypedMessageIsSentAndAnEmptyOneIsNot() throws Exception {
		ListView list = signIn();
		send("");
		send("გამარჯობა, world");
		assertEquals("", ((EditText) view(R.id.txtMessage)).getText().toString());
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("გამარჯობა, world", row(list, 1, R.id.txtText));
		assertEquals("Nino", row(list, 1, R.id.txtName));
		assertEquals(1, requests.stream().filter(r -> r.startsWith("post&")).count());
		// A message that can't be sent goes back to the field.
		stopService();
		send("three");
		await(() -> ((EditText) view(R.id.txtMessage)).getText().toString().equals("three"));
	}

	@Test
	public void newMessagesSoundWhileTheSoundIsOnAndTheAppInFront() throws Exception {
		ListView list = signIn();
		assertEquals(1, tones);
		click(R.id.btnSound);
		ImageButton sound = view(R.id.btnSound);
		assertEquals(R.drawable.sound_icon_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		send("one");
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, tones);
		click(R.id.btnSound);
		assertEquals(R.drawable.sound_icon_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		send("two");
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals(2, tones);
		controller.pause();
		send("three");
		await(() -> list.getAdapter().getCount() == 4);
		assertEquals(2, tones);
		// Each tone's player is released once it has played.
		await(() -> players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void theConversationComesBackWithItsRowsAfterInfo() throws Exception {
		signIn();
		FragmentChatOnline conversation = (FragmentChatOnline) shown();
		click(R.id.btnInfo);
		assertEquals(1, HelperActions.chatHistory.size());
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		click(R.id.btnChat);
		assertSame(conversation, shown());
		assertEquals(1, ((ListView) view(android.R.id.list)).getAdapter().getCount());
		assertTrue(view(R.id.btnSend).isEnabled());
	}

	@Test
	public void logOutForgetsTheConversationAndStopsPolling() throws Exception {
		signIn();
		// Back into the same conversation first, so that log-out has to stop the polling it left.
		click(R.id.btnHome);
		click(R.id.btnChat);
		click(R.id.btnLogOut);
		assertTrue(shown() instanceof FragmentChat);
		assertNull(HelperActions.threadID);
		assertNull(HelperActions.chatHistory);
		assertTrue(requests.contains("removetoken&token=" + HelperActions.getDeviceToken()));
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		requests.clear();
		for (int i = 0; i < 30; i++) step();
		assertFalse(requests.stream().anyMatch(r -> r.startsWith("messages&")));
	}
}
