package com.cyvidex.android.servicehall;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {

	@Test
	public void theSwitchLoadsInfoAndDepartmentsInEnglish() throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(1, HelperActions.languageId);
		click(R.id.btnInfo);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		assertEquals("Opening hours", row((ListView) view(android.R.id.list), 0, R.id.txtTitle));
		click(R.id.btnChat);
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		LinearLayout rows = view(R.id.linearScrollView);
		// The rows go in after the form's first three children, the last department first.
		assertEquals("Billing", ((TextView) rows.getChildAt(3)).getText().toString());
		assertEquals("Customer service", ((TextView) rows.getChildAt(5)).getText().toString());
		// Switching back with the form on screen relabels its rows.
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(0, HelperActions.languageId);
		assertEquals("ანგარიშსწორება", ((TextView) rows.getChildAt(3)).getText().toString());
		assertEquals("მომხმარებელთა მომსახურება", ((TextView) rows.getChildAt(5)).getText().toString());
	}

	@Test
	public void theSwitchWorksBeforeTheDepartmentsCome() throws Exception {
		stopService();
		click(R.id.btnChat);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(1, HelperActions.languageId);
	}
}
