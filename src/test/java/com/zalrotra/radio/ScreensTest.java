/*
 * Tests the main screen's side menu and the screens it places in content_frame, against the data
 * served through the harness. setUp starts the main screen. Tests pick menu rows with choose, then
 * wait for the loading modal to clear or a list to fill, and check rows through the Views helpers,
 * started intents and the URLs in harness.stub.requests. The screens covered are the wall,
 * programme, top list, history page and apps page, plus offline caching with retry and how the
 * Connection classes handle a reply that lacks their list.
 */
package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.advance;
import static com.zalrotra.radio.AppHarness.idle;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.origamilabs.library.views.StaggeredGridView;
import com.zalrotra.radio.equipe.ConnectionEquipe;
import com.zalrotra.radio.mural.ConnectionMural;
import com.zalrotra.radio.mural.DALMural;
import com.zalrotra.radio.programacao.ConnectionProgramacao;
import com.zalrotra.radio.top.ConnectionTop;

import net.cytalin.android.Utils;
import net.cytalin.customize.FSDEVSideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** The side menu and the content screens, against the stub's data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private AppHarness harness;
	private MainViewController main;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
		main = harness.start();
	}

	@After
	public void tearDown() {
		harness.close();
	}

	private String[] labels() {
		return main.getResources().getStringArray(R.array.menu_labels);
	}

	private void choose(int row) {
		choose(main, row);
	}

	/** Chooses a side-menu row as a tap on it would. */
	static void choose(MainViewController main, int row) {
		ListView menu = main.findViewById(R.id.lv_list);
		// The row's view is built fresh from the adapter and passed to performItemClick, with the
		// row serving as both position and id; MandeAloTest uses this too.
		View view = menu.getAdapter().getView(row, null, menu);
		menu.performItemClick(view, row, row);
	}

	private boolean visible(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True when any recorded URL ends with the given suffix, read under the list's lock.
	 */
	private boolean requested(String end) {
		synchronized (harness.stub.requests) {
			return harness.stub.requests.stream().anyMatch(u -> u.endsWith(end));
		}
	}

	/**
	 * Returns the first view of the given type under content_frame, where the chosen screen is
	 * placed.
	 */
	private <V extends View> V screen(Class<V> type) {
		return Views.find(main.findViewById(R.id.content_frame), type);
	}

	private ListView loadedList(int id) {
		return AppHarness.loaded(() -> main.findViewById(id));
	}

	@Test
	public void sideMenuOpensFromTheIconAndTheEdgeAndBackClosesItFirst() {
		FSDEVSideBar bar = main.findViewById(R.id.fsdevSideBar);
		main.findViewById(R.id.ic_ab_icon).performClick();
		assertTrue(bar.isMenuOpen());
		main.onBackPressed();
		assertFalse(bar.isMenuOpen());
		assertFalse(main.isFinishing());

		// Edge swipe: down at x 5, moves to 40% and then 70% of the bar's width, and release; the
		// menu must stay open, one Back closes it and the next finishes the activity.
		int width = bar.getMeasuredWidth();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 0.4f, 100, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 0.7f, 100, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 0.7f, 100, 0));
		assertTrue(bar.isMenuOpen());
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void eachMenuRowClosesTheMenuTitlesTheBarAndLoadsItsScreen() {
		FSDEVSideBar bar = main.findViewById(R.id.fsdevSideBar);
		// Indexed by row; rows 3 and 6 make no fetch, so for them only the menu and the title are
		// checked.
		String[] actions = { "mural", "programing", "hit", null, "history", "radioTeam", null };
		for (int row = 1; row <= 7; row++) {
			// row runs from 1 to 7 and item = row % 7, so items go 1 to 6 and then 0: row 7 gives
			// item 0, ending on the wall.
			int item = row % 7;
			main.findViewById(R.id.ic_ab_icon).performClick();
			// Clearing the recorded URLs makes the checks below see only this row's fetch.
			harness.stub.requests.clear();
			choose(item);
			assertFalse(bar.isMenuOpen());
			assertEquals(labels()[item], Views.text(main, R.id.tv_ab_title));
			if (actions[item] == null)
				continue;
			assertTrue(visible(R.id.modal_loading));
			advance(600);
			String action = actions[item];
			// A programme request ends with the day of week rather than with its action, hence the
			// second pattern.
			waitFor(() -> requested("idRadio=1&action=" + action) || requested("&action=" + action + "&dayofweek="
					+ Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
			waitFor(() -> !visible(R.id.modal_loading));
		}
	}

	@Test
	public void muralShowsEachEntryWithItsTypeAndItsCachedImages() {
		ListView wall = screen(ListView.class);
		ListAdapter adapter = wall.getAdapter();
		// Waits until every entry has its logo and every entry with an image URL has its bitmap.
		waitFor(() -> {
			for (int i = 0; i < adapter.getCount(); i++) {
				DALMural entry = (DALMural) adapter.getItem(i);
				if (entry.getLogo() == null || (entry.getUrlImage() != null && entry.getImage() == null))
					return false;
			}
			return true;
		});
		List<String> rows = Views.rows(wall);
		assertEquals("15/12/2026 | Nova grade de verão | A programação muda em janeiro.", rows.get(0));
		assertEquals("@zalrotrafm | 12/12/2026 | Ao vivo agora com o Bruno", rows.get(3));
		// Row 0 is a blog entry: it has a share button and no number; row 1 has a number, and row
		// 3 has no image view.
		View blog = adapter.getView(0, null, wall);
		assertNotNull(blog.findViewById(R.id.share));
		assertNull(blog.findViewById(R.id.number));
		assertNotNull(adapter.getView(1, null, wall).findViewById(R.id.number));
		assertNull(adapter.getView(3, null, wall).findViewById(R.id.image));
		assertNotNull(((android.widget.ImageView) blog.findViewById(R.id.image)).getDrawable());
		assertNotNull(((android.widget.ImageView) blog.findViewById(R.id.logo)).getDrawable());

		// The studio photo is wider than the screen: downloaded once for two entries, resized to
		// the screen's width and kept under the MD5 of its URL.
		String photo = "http://radio-api.example/img/foto-estudio.png";
		int width = main.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, ((DALMural) adapter.getItem(0)).getImage().getWidth());
		// Scaling keeps the aspect ratio, so height = width * 400 / 640; at a width of 480 that
		// gives 300.
		assertEquals(width * 400 / 640, ((DALMural) adapter.getItem(4)).getImage().getHeight());
		assertEquals(1, harness.stub.requests.stream().filter(photo::equals).count());
		assertTrue(new File(main.getCacheDir(), ".nt/mural/" + Utils.md5(photo)).isFile());
	}

	@Test
	public void anEntryOfUnknownTypeShowsPlainAndAnEmptyListEndsTheLoading() {
		// Station 3's wall holds one entry of a type the app doesn't know; its other lists are empty.
		harness.service.getRadioURL().setApiLink("http://radio-api.example/api/radio/?idRadio=3");
		// Pause and resume make the main screen reload from the new API link.
		harness.main.pause();
		harness.main.resume();
		assertEquals(List.of("10/12/2026"), Views.rows(AppHarness.loaded(() -> Views.wall(main))));
		// Rows 1, 2 and 5 come back empty; loading must end without the failure modal.
		for (int row : new int[] { 1, 2, 5 }) {
			choose(row);
			advance(600);
			waitFor(() -> !visible(R.id.modal_loading));
			assertFalse(visible(R.id.modal_fail));
		}
	}

	@Test
	public void aReplyWithoutItsListKeepsTheLastGoodCopy() {
		String api = "http://radio-api.example/api/radio/?idRadio=1&action=";
		// These three good replies first fill each class's stored copy.
		assertTrue(new ConnectionProgramacao(api + "programing", main).connect());
		assertTrue(new ConnectionTop(api + "hit", main).connect());
		assertTrue(new ConnectionEquipe(api + "radioTeam", main).connect());
		// The hit list has no wall, schedule or team, and the history no songs.
		ConnectionMural mural = new ConnectionMural(api + "hit", main);
		ConnectionProgramacao programme = new ConnectionProgramacao(api + "hit", main);
		ConnectionTop top = new ConnectionTop(api + "history", main);
		ConnectionEquipe team = new ConnectionEquipe(api + "hit", main);
		// Every connect still succeeds; each getter returns the last good copy: 5 wall entries
		// from earlier loads, a programme, 3 songs and 2 team members.
		assertTrue(mural.connect() && programme.connect() && top.connect() && team.connect());
		assertEquals(5, mural.getDalMurals().size());
		assertNotNull(programme.getDalProgramming());
		assertEquals(3, top.getDalTop().getListplay().size());
		assertEquals(2, team.getDalEquipes().size());
	}

	@Test
	public void tappingAnEntryOpensItsLinkAndABlogRowSharesItsTitleAndUrl() {
		ListView wall = screen(ListView.class);
		// Entry 3 has a link and opens it with ACTION_VIEW; entry 2 starts nothing.
		wall.performItemClick(null, 3, 3);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://twitter.radio-api.example/zalrotrafm/1", open.getDataString());
		wall.performItemClick(null, 2, 2);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Share on blog row 0 sends the title and the URL joined by " - ".
		wall.getAdapter().getView(0, null, wall).findViewById(R.id.share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Nova grade de verão - http://blog.radio-api.example/grade-verao",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletShowsTheWallInTwoColumns() {
		// The large qualifier gives the tablet layout, where the wall sits in a StaggeredGridView
		// holding a GridView.
		advance(600);
		StaggeredGridView grid = screen(StaggeredGridView.class);
		GridView columns = Views.find(grid, GridView.class);
		waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getCount() == 5);
		assertEquals(2, columns.getNumColumns());
		columns.performItemClick(null, 4, 4);
		assertEquals("http://video.radio-api.example/show-acustico", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void programmeOpensOnTodayAndAnotherDayLoadsAndHighlightsIt() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String[] days = main.getResources().getStringArray(R.array.days);
		choose(1);
		ListView events = loadedList(R.id.lv_events);
		ViewPager pager = main.findViewById(R.id.menuDays);
		// DAY_OF_WEEK counts from 1 but pager pages count from 0, so today's page is today - 1.
		waitFor(() -> pager.getCurrentItem() == today - 1);
		assertEquals("06:00 | Manhã " + days[today - 1], Views.rows(events).get(0));
		assertEquals(selected(), label(pager, days[today - 1]).getCurrentTextColor());

		// other is the next day's page: on Saturday, 7 % 7 gives page 0, Sunday, and the request
		// then carries dayofweek=1.
		int other = today % 7;
		pager.setCurrentItem(other);
		waitFor(() -> requested("&action=programing&dayofweek=" + (other + 1)));
		waitFor(() -> Views.rows(events).get(0).equals("06:00 | Manhã " + days[other]));
		assertEquals(selected(), label(pager, days[other]).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.white), label(pager, days[today - 1]).getCurrentTextColor());
	}

	private int selected() {
		return main.getResources().getColor(R.color.text_selected);
	}

	/**
	 * Day labels appear in upper case; if none matches, an AssertionError names the day.
	 */
	private static TextView label(ViewPager pager, String day) {
		for (TextView tv : Views.all(pager, TextView.class))
			if (tv.getText().toString().equals(day.toUpperCase()))
				return tv;
		throw new AssertionError("no label " + day);
	}

	@Test
	public void topListsNumberedSongsAndMailsRequests() {
		choose(2);
		ListView top = loadedList(R.id.lv_top);
		// A row joins the position, the title and the artist.
		assertEquals("1- | Verão | Banda Sol", Views.rows(top).get(0));
		// Tapping a song mails a request with "title - artist" after one newline.
		top.performItemClick(null, 1, 1);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals("estudio@zalrotra-fm.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(main.getString(R.string.assuntoEmailPM), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.corpoEmailPM) + "\nMaré - Lia Mar", mail.getStringExtra(Intent.EXTRA_TEXT));

		View send = main.findViewById(R.id.ib_opt);
		View list = main.findViewById(R.id.ll_top);
		View form = main.findViewById(R.id.ll_form);
		// ll_mp opens the form and shows the send button; after the 1000 ms animation the list's
		// top sits at the form's height. Sending puts the typed song after two newlines, hides the
		// button, and the list returns to top 0.
		main.findViewById(R.id.ll_mp).performClick();
		assertEquals(View.VISIBLE, send.getVisibility());
		advance(1000);
		assertTrue(form.getHeight() > 0);
		assertEquals(form.getHeight(), list.getTop());
		((EditText) main.findViewById(R.id.et_music)).setText("Sonho");
		((EditText) main.findViewById(R.id.et_artist)).setText("Trio Serra");
		send.performClick();
		mail = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.corpoEmailPM) + "\n\nSonho - Trio Serra", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.GONE, send.getVisibility());
		advance(1000);
		assertEquals(0, list.getTop());
	}

	@Test
	public void filosofiaShowsTheHistoryAsEscapedHtml() {
		choose(4);
		// Row 4 loads the history into a WebView; characters such as <, > and & arrive escaped.
		advance(100);
		WebView page = screen(WebView.class);
		waitFor(() -> shadowOf(page).getLastLoadData() != null);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<h2>Nossa história</h2>\n"
				+ "Fundada em 1990 por &lt;amigos&gt;.<br>No ar 24 horas &amp; sempre ao vivo.",
				shadowOf(page).getLastLoadData().data);
	}

	@Test
	public void maisAppsOpensTheLanguagesPageAndItsLinksOutside() {
		// Row 6 loads a fixed page, and the modal shows until onPageFinished. Other links are
		// handed out as VIEW intents, so shouldOverrideUrlLoading returns true. The page depends
		// on the station: with id 1, retry loads another.
		choose(6);
		WebView page = screen(WebView.class);
		assertEquals("http://radio-apps.example/mobiles/", shadowOf(page).getLastLoadedUrl());
		assertTrue(visible(R.id.modal_loading));
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://radio-apps.example/mobiles/");
		idle();
		assertFalse(visible(R.id.modal_loading));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://store.example/app"));
		assertEquals("http://store.example/app", shadowOf(main).getNextStartedActivity().getDataString());

		harness.service.setAtualId(1);
		main.retry(null);
		assertEquals("http://radio-apps-es.example/mobile/", shadowOf(screen(WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void offlineScreensShowTheirCacheOrTheFailureAndRetryReloads() throws Exception {
		// The top list is loaded online first so it is cached; offline, the wall and the top list
		// come from cache, while the history, not loaded before, shows the failure modal until
		// retry after reconnecting hides it and loads the page.
		choose(2);
		loadedList(R.id.lv_top);
		harness.offline(true);
		choose(0);
		harness.waitForMural(main);
		choose(2);
		assertEquals("1- | Verão | Banda Sol", Views.rows(loadedList(R.id.lv_top)).get(0));

		choose(4);
		waitFor(() -> visible(R.id.modal_fail));
		harness.offline(false);
		main.retry(null);
		assertFalse(visible(R.id.modal_fail));
		WebView page = screen(WebView.class);
		waitFor(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Nossa história"));
	}
}
