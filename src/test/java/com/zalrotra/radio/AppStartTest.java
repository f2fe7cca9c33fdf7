package com.zalrotra.radio;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start: it loads the stations from the stub and shows the first station's Mural. The
 * README's start command runs this and prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private AppHarness harness;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
	}

	@After
	public void tearDown() {
		harness.close();
	}

	@Test
	public void startsOnTheNearestStationsMural() {
		MainViewController main = harness.start();

		String station = Views.text(main, R.id.tv_nameRadio);
		String title = Views.text(main, R.id.tv_ab_title);
		List<String> rows = Views.rows(Views.wall(main));

		System.out.println("Player strip: " + station);
		System.out.println("Bar title:    " + title);
		for (String row : rows)
			System.out.println("Mural:        " + row);

		assertEquals("ZalroTra FM", station);
		assertEquals("Rádio ZalroTra", title);
		assertEquals(5, rows.size());
		assertEquals("ZalroTra FM | 14/12/2026 | Obrigado pelos ouvintes! | 42", rows.get(1));
	}
}
