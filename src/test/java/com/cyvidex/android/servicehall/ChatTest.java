package com.cyvidex.android.servicehall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

	LinearLayout openForm() throws Exception {
		click(R.id.btnChat);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		return view(R.id.linearScrollView);
	}

	// The rows stand after the form's first three children, the last department (3) first.
	static TextView department(LinearLayout form, int groupID) {
		return (TextView) form.getChildAt(6 - groupID);
	}

	String name() {
		return ((EditText) view(R.id.txtFirstName)).getText().toString();
	}

	boolean saved() {
		return ((CheckBox) view(R.id.chkBoxSaveCredentials)).isChecked();
	}

	static String alert() {
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	void alertLeadsHome(int message) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(message), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentHome);
	}

	@Test
	public void departmentsShowAndATapSelectsOne() throws Exception {
		LinearLayout form = openForm();
		assertEquals(9, form.getChildCount());
		assertEquals("მომხმარებელთა მომსახურება", department(form, 1).getText().toString());
		assertEquals("ანგარიშსწორება", department(form, 3).getText().toString());
		department(form, 2).performClick();
		department(form, 1).performClick();
		assertTrue(department(form, 1).isSelected());
		assertFalse(department(form, 2).isSelected());
	}

	@Test
	public void loginWantsANameThenADepartmentThenOpensTheConversation() throws Exception {
		LinearLayout form = openForm();
		click(R.id.btnLogin);
		assertEquals(activity.getString(R.string.typeName), alert());
		((EditText) view(R.id.txtFirstName)).setText("ნინო ბ");
		click(R.id.btnLogin);
		assertEquals(activity.getString(R.string.choseDepartment), alert());
		department(form, 2).performClick();
		click(R.id.btnLogin);
		await(() -> shown() instanceof FragmentChatOnline);
		assertTrue(requests.contains("newthread&name=ნინო ბ&groupid=2&token=" + HelperActions.getDeviceToken()));
		assertTrue(Integer.parseInt(HelperActions.threadID) > 0);
	}

	@Test
	public void savedNameAndDepartmentComeBackUntilCleared() throws Exception {
		LinearLayout form = openForm();
		((EditText) view(R.id.txtFirstName)).setText("Nino");
		department(form, 3).performClick();
		click(R.id.chkBoxSaveCredentials);
		click(R.id.btnHome);
		form = openForm();
		assertEquals("Nino", name());
		assertTrue(saved());
		assertTrue(department(form, 3).isSelected());
		click(R.id.btnClear);
		assertEquals("", name());
		assertFalse(saved());
		assertFalse(department(form, 3).isSelected());
		((EditText) view(R.id.txtFirstName)).setText("Nino");
		click(R.id.btnLogin);
		assertEquals(activity.getString(R.string.choseDepartment), alert());
		click(R.id.btnHome);
		form = openForm();
		assertEquals("", name());
		assertFalse(saved());
		assertFalse(department(form, 3).isSelected());
	}

	@Test
	public void anErrorReplyAlertsAndLeadsHome() throws Exception {
		// A kept department that the service doesn't have gets an error status for the new thread.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("SAVE_CREDENTIALS", true)
				.putString("FIRST_NAME", "Nino").putInt("SEL_DEPARTMENT", 99).commit();
		openForm();
		click(R.id.btnLogin);
		alertLeadsHome(R.string.ConnectionError);
	}

	@Test
	public void leavingBeforeTheDepartmentsComeStopsTheAnimationAndDropsTheReply() throws Exception {
		click(R.id.btnChat);
		FragmentChat chat = (FragmentChat) shown();
		click(R.id.btnHome);
		assertFalse(chat.handler.hasCallbacks(chat.animRunnable));
		assertTrue(requests.contains("departments"));
		for (int i = 0; i < 30; i++) step();
		assertTrue(shown() instanceof FragmentHome);
	}

	@Test
	public void noReplyAlertsAndLeadsHome() throws Exception {
		stopService();
		click(R.id.btnChat);
		alertLeadsHome(R.string.NoInternetConnection);
	}
}
