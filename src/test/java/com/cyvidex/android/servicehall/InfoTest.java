package com.cyvidex.android.servicehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

	/**
	 * Opens the info screen from home and waits until its loading animation, which has started,
	 * stops.
	 */
	ListView openInfo() throws Exception {
		click(R.id.btnInfo);
		assertNotNull(((ImageView) view(R.id.anim_image)).getDrawable());
		await(() -> view(R.id.anim_image).getVisibility() == View.GONE);
		return view(android.R.id.list);
	}

	@Test
	public void infoListLoadsInGeorgian() throws Exception {
		ListView list = openInfo();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("სამუშაო საათები", row(list, 0, R.id.txtTitle));
		assertEquals("ორშაბათი–პარასკევი, 09:00–18:00", row(list, 0, R.id.txtDescription));
		assertEquals("მომსახურების დარბაზი", row(list, 1, R.id.txtTitle));
	}

	@Test
	public void infoListStaysEmptyWithTheServiceDown() throws Exception {
		stopService();
		assertEquals(0, openInfo().getAdapter().getCount());
	}

	@Test
	public void leavingBeforeTheListComesStopsTheAnimation() throws Exception {
		click(R.id.btnInfo);
		FragmentInfo info = (FragmentInfo) shown();
		click(R.id.btnHome);
		assertFalse(info.handler.hasCallbacks(info.animRunnable));
	}

	@Test
	public void customListShowsEachTitle() {
		CustomList list = new CustomList(activity, new String[] {"first", "second"}, null);
		View row = list.getView(1, null, null);
		assertEquals("second", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
	}
}
