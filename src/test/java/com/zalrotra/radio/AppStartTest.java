package com.zalrotra.radio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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

		String station = text(main, R.id.tv_nameRadio);
		String title = text(main, R.id.tv_ab_title);
		ListView wall = Views.find(main.findViewById(R.id.content_frame), ListView.class);
		List<String> rows = rows(wall);

		System.out.println("Player strip: " + station);
		System.out.println("Bar title:    " + title);
		for (String row : rows)
			System.out.println("Mural:        " + row);

		assertEquals("ZalroTra FM", station);
		assertEquals("Rádio ZalroTra", title);
		assertEquals(5, rows.size());
		assertEquals("ZalroTra FM | 14/12/2026 | Obrigado pelos ouvintes! | 42", rows.get(1));
	}

	private static String text(MainViewController main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Each row's visible texts, joined. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (TextView tv : Views.all(row, TextView.class))
				if (tv.getVisibility() == View.VISIBLE && tv.getText().length() > 0)
					line.append(line.length() > 0 ? " | " : "").append(tv.getText());
			rows.add(line.toString());
		}
		return rows;
	}
}
