/*
 * Walks the app's opening screens from the launcher intent. setUp gives each test a new AppRunner,
 * and tearDown stops it. follow starts from the launcher intent and returns the activities it
 * passed through, which the tests check by count and type, first to last. One test picks a subject
 * as a person would and then launches again to see where start-up now ends, and another checks the
 * subject screen with no network.
 */
package com.obdera.chinaacc.exam.zjkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obdera.chinaacc.exam.zjkj.activity.GuideActivity;
import com.obdera.chinaacc.exam.zjkj.activity.MainActivity;
import com.obdera.chinaacc.exam.zjkj.activity.SplashActivity;
import com.obdera.chinaacc.exam.zjkj.activity.SubjectActivity;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start: the launcher's splash routes a fresh install to the guide, a chosen subject to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	@Test
	public void freshInstallGoesFromSplashToGuide() throws Exception {
		List<Activity> screens = runner.follow(runner.launchIntent());
		// A fresh install must pass exactly two screens: the splash, then the guide.
		assertEquals(2, screens.size());
		assertTrue(screens.get(0) instanceof SplashActivity);
		assertTrue(screens.get(1) instanceof GuideActivity);
	}

	@Test
	public void chosenSubjectGoesFromSplashToMainWithItsName() throws Exception {
		// As a person does: the guide's start button, then a subject from the server's list.
		Activity guide = runner.show(new Intent(runner.app, GuideActivity.class));
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		// The result is not asserted; the click below fails if the start button is still missing.
		runner.waitFor(() -> guide.findViewById(R.id.ib_start) != null);
		guide.findViewById(R.id.ib_start).performClick();
		Activity subjects = runner.show(runner.nextStarted(100));
		assertTrue(subjects instanceof SubjectActivity);
		ListView list = (ListView) subjects.findViewById(R.id.lv_subject);
		// The subject list must be filled from the server before an item can be picked.
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		// The first subject's name is kept, to be found later on the main screen.
		String name = ((SiteCourse) list.getAdapter().getItem(0)).getName();
		// Clicks position 0 with no view and an id of 0.
		list.performItemClick(null, 0, 0);
		assertTrue(runner.nextStarted(100).getComponent().getClassName().endsWith("MainActivity"));

		// Launching again after a subject was chosen must end on the main screen, the last
		// activity in the list.
		List<Activity> screens = runner.follow(runner.launchIntent());
		Activity main = screens.get(screens.size() - 1);
		assertTrue(main instanceof MainActivity);
		assertTrue(AppRunner.visibleText(main).contains(name));
	}

	@Test
	public void offlineTheSubjectScreenSaysSoInsteadOfLoadingOnAndOn() throws Exception {
		shadowOf(runner.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		runner.show(new Intent(runner.app, SubjectActivity.class));
		// With no network, the loading dialog must not stay showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("当前网络中断，请检查网络后重试", ShadowToast.getTextOfLatestToast());
	}
}
