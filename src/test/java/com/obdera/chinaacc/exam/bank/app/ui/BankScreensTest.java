/*
 * Robolectric tests of two bank screens, run through AppRunner against the member-API server
 * replacement. Each test shows a screen with its intent, idles the main looper until Volley
 * replies have filled the list, then checks the visible text or the next activity started.
 */
package com.obdera.chinaacc.exam.bank.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdera.chinaacc.exam.bank.R;
import com.obdera.chinaacc.exam.bank.app.entity.Major;
import com.obdera.chinaacc.exam.zjkj.AppRunner;
import com.obdera.chinaacc.exam.zjkj.activity.SubjectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two bank screens: the major picker and the FAQ message list. */
@RunWith(RobolectricTestRunner.class)
public class BankScreensTest {

	private AppRunner runner;

	/**
	 * Each test gets a new runner, and so a new server; tearDown stops it.
	 */
	@Before
	public void setUp() throws Exception {
		runner = new AppRunner();
	}

	@After
	public void tearDown() {
		runner.stop();
	}

	@Test
	public void majorSelectLoadsMajorsAndDoneOpensTheSubjectPicker() throws Exception {
		// Opened with type 设置; the list is expected to hold exactly one major, shown as 会计职称.
		Activity select = runner.show(new Intent(runner.app, MajorSelect.class).putExtra("type", "设置"));
		ListView list = (ListView) select.findViewById(R.id.lv_major_select);
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertTrue(AppRunner.visibleText(select).contains("会计职称"));
		// Picking row 0 and then tapping the title bar's right text confirms the choice:
		// SubjectActivity starts with that major (id "1") and the picker finishes.
		list.performItemClick(null, 0, 0);
		select.findViewById(R.id.public_right_text).performClick();
		Intent next = runner.nextStarted(100);
		assertEquals(SubjectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((Major) next.getSerializableExtra("majorEntity")).getId());
		assertTrue(select.isFinishing());
	}

	@Test
	public void messageListShowsTheFaqPageAndLoadsMoreAtItsEnd() throws Exception {
		Activity messages = runner.show(new Intent(runner.app, MessageListActivity.class));
		ListView list = (ListView) messages.findViewById(R.id.xv_faq_list);
		// ten questions, newest first, between the list's header and its "load more" footer
		assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12));
		String shown = AppRunner.visibleText(messages);
		assertTrue(shown.contains("只在Wi-Fi下做题怎么设置？") && shown.contains("加载更多"));
		assertFalse(shown.contains("离线时能做题吗？"));
		((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
		// Clicking the footer's first child loads the next page: the count grows from 12 to 14,
		// the older question shows and the 加载更多 text is gone.
		assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 14));
		shown = AppRunner.visibleText(messages);
		assertTrue(shown.contains("离线时能做题吗？"));
		assertFalse(shown.contains("加载更多"));
		((MessageListActivity) messages).onRefresh(); // pulled down: the first page again, then more
		// After onRefresh the list is back to 12 entries with the footer, so the refresh restarted
		// from the first page instead of appending.
		assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 12
				&& AppRunner.visibleText(messages).contains("加载更多")));
		((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
		assertTrue(runner.waitFor(() -> AppRunner.visibleText(messages).contains("离线时能做题吗？")));
	}
}
