package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.idle;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.radio.equipe.PageViewAdapter;
import com.zalrotra.radio.equipe.ThumbLinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The Equipe screen against the stub's radioTeam data. */
@RunWith(RobolectricTestRunner.class)
public class EquipeTest {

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

	private ViewPager openEquipe() {
		ScreensTest.choose(main, 5);
		ViewPager pager = main.findViewById(R.id.menuEquipe);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		idle();
		return pager;
	}

	private List<ThumbLinearLayout> thumbs(ViewPager pager) {
		return Views.all(pager, ThumbLinearLayout.class);
	}

	/**
	 * The names the switcher holds. Robolectric's ViewAnimator keeps its own displayed child, so
	 * the name written last is looked for among the switcher's views.
	 */
	private List<String> selectedNames() {
		List<String> names = new java.util.ArrayList<String>();
		for (TextView view : Views.all(main.findViewById(R.id.tv_name_selected), TextView.class))
			names.add(view.getText().toString());
		return names;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsEachMemberWithPhotoAndTheSelectedMembersDetails() {
		ViewPager pager = openEquipe();
		List<ThumbLinearLayout> thumbs = thumbs(pager);
		assertEquals("Ana", ((TextView) thumbs.get(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Bruno", ((TextView) thumbs.get(1).findViewById(R.id.tv_name)).getText().toString());
		// The photos arrive after the list and are set on their thumbs, 145 px wide and rounded.
		for (ThumbLinearLayout thumb : thumbs) {
			ImageView face = thumb.findViewById(R.id.iv_face);
			waitFor(() -> face.getDrawable() != null && ((BitmapDrawable) face.getDrawable()).getBitmap() != null);
			Bitmap photo = ((BitmapDrawable) face.getDrawable()).getBitmap();
			assertEquals(145, photo.getWidth());
			assertEquals(0, photo.getPixel(0, 0) >>> 24);
			assertEquals(0xFF, photo.getPixel(72, 72) >>> 24);
		}

		assertTrue(selectedNames().contains("Ana Souza"));
		assertEquals("31", Views.text(main, R.id.tv_idade));
		assertEquals("umrecadoparaosouvintes de Ana", Views.text(main, R.id.tv_umRecadoParaOsOuvintes));
		assertEquals(View.INVISIBLE, thumbs.get(0).findViewById(R.id.tv_name).getVisibility());

		pager.setCurrentItem(1);
		idle();
		assertTrue(selectedNames().contains("Bruno"));
		assertEquals("45", Views.text(main, R.id.tv_idade));
		assertEquals("description de Bruno", Views.text(main, R.id.tv_description));
		assertEquals(View.VISIBLE, thumbs.get(0).findViewById(R.id.tv_name).getVisibility());
		assertEquals(View.INVISIBLE, thumbs.get(1).findViewById(R.id.tv_name).getVisibility());
	}

	@Test
	public void pagingScalesTheCurrentThumbDownAndTheNextUp() {
		ViewPager pager = openEquipe();
		List<ThumbLinearLayout> thumbs = thumbs(pager);
		assertEquals(1f, thumbs.get(0).getScaleX(), 0.001f);
		assertEquals(0.6f, thumbs.get(1).getScaleY(), 0.001f);
		((PageViewAdapter) pager.getAdapter()).onPageScrolled(0, 0.25f, 0);
		assertEquals(0.9f, thumbs.get(0).getScaleX(), 0.001f);
		assertEquals(0.7f, thumbs.get(1).getScaleY(), 0.001f);
		((PageViewAdapter) pager.getAdapter()).onPageScrolled(1, 0f, 0);
		assertEquals(1f, thumbs.get(1).getScaleX(), 0.001f);
	}

	@Test
	public void offlineTheCachedTeamShowsOrElseTheFailure() throws Exception {
		harness.offline(true);
		ScreensTest.choose(main, 5);
		waitFor(() -> main.findViewById(R.id.modal_fail).getVisibility() == View.VISIBLE);

		harness.offline(false);
		main.retry(null);
		openEquipe();
		ScreensTest.choose(main, 0);
		harness.offline(true);
		openEquipe();
		assertTrue(selectedNames().contains("Ana Souza"));
		assertEquals(View.GONE, main.findViewById(R.id.modal_fail).getVisibility());
	}
}
