package com.zalrotra.radio;

import static com.zalrotra.radio.AppHarness.advance;
import static com.zalrotra.radio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.cytalin.android.FsDevCache;
import net.cytalin.android.FsDevImageCache;
import net.cytalin.android.FsDevImageCacheProperty;
import net.cytalin.customize.FSDEVHorizontalScrollView;
import net.cytalin.customize.FSDEVTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The author's helpers that no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private AppHarness harness;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		harness = new AppHarness();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		harness.close();
	}

	private File cached(File dir, String name, long ageDays) throws Exception {
		File file = new File(dir, name);
		new FileOutputStream(file).close();
		file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageDays));
		return file;
	}

	@Test
	public void imageCacheDeletesImagesOlderThanTheExpiryWhenTheQueueDrains() throws Exception {
		FsDevImageCache cache = new FsDevImageCache(".nt/test", activity);
		cache.setExpireDate(5);
		File dir = new File(activity.getCacheDir(), ".nt/test");
		File old = cached(dir, "old", 6);
		File recent = cached(dir, "recent", 4);
		List<String> loaded = new ArrayList<String>();
		cache.setOnLoadImage((url, image) -> loaded.add(url));

		String url = "http://radio-api.example/img/icon-blog.png";
		cache.get(new FsDevImageCacheProperty(url));
		waitFor(() -> !old.exists());
		assertTrue(recent.exists());
		assertEquals(List.of(url), loaded);
		assertNotNull(cache.get(new FsDevImageCacheProperty(url)));
	}

	private FSDEVHorizontalScrollView pages(List<Integer> heard) {
		FSDEVHorizontalScrollView scroll = new FSDEVHorizontalScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		for (int i = 0; i < 3; i++)
			content.addView(new View(activity), new LinearLayout.LayoutParams(10, 100));
		scroll.addView(content);
		activity.setContentView(scroll);
		scroll.setup();
		scroll.setOnScrollListener(heard::add);
		advance(100);
		return scroll;
	}

	private static void swipe(View view, float from, float to) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, from, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void horizontalScrollViewPagesOneScreenAtATime() {
		List<Integer> heard = new ArrayList<Integer>();
		FSDEVHorizontalScrollView scroll = pages(heard);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout content = (LinearLayout) scroll.getChildAt(0);
		for (int i = 0; i < 3; i++)
			assertEquals(width, content.getChildAt(i).getLayoutParams().width);

		scroll.setPosition(2);
		advance(1000);
		assertEquals(2 * width, scroll.getScrollX());
		assertEquals(List.of(2), heard);

		swipe(scroll, 100, 100 + width / 10 + 5);
		swipe(scroll, 100, 100 - width / 10 - 5);
		swipe(scroll, 100, 100 + width / 10 - 5);
		advance(1000);
		assertEquals(List.of(2, 1, 2, 2), heard);
		assertEquals(2 * width, scroll.getScrollX());

		scroll.setPosition(0);
		swipe(scroll, 100, 100 + width / 10 + 5);
		assertEquals(0, scroll.getPosition());

		// A tap is measured from its own press, not from the last swipe's start.
		scroll.setPosition(1);
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100 + width / 2, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + width / 2, 10, 0));
		assertEquals(1, scroll.getPosition());
	}

	@Test
	public void cacheGivesBackWhatWasSavedLineBreaksIncluded() {
		FsDevCache cache = new FsDevCache(".nt/json", activity);
		cache.save("lines.json", "{\"a\":\n\"b\"}\r\n");
		assertEquals("{\"a\":\n\"b\"}\r\n", cache.get("lines.json"));
	}

	/** A layout compiled by aapt, as the build compiles the app's, holding one FSDEVTextView. */
	private XmlPullParser compiledLayout() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("layout").toFile();
		new File(dir, "res/layout").mkdirs();
		java.nio.file.Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"font.test\" />");
		java.nio.file.Files.writeString(new File(dir, "res/layout/font.xml").toPath(),
				"<net.cytalin.customize.FSDEVTextView"
				+ " xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " xmlns:fs=\"http://fontauthor.example\" fs:fontName=\"ProximaNova-Light.ttf\""
				+ " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" />");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "font.apk")
				.directory(dir).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		byte[] xml;
		try (java.util.zip.ZipFile apk = new java.util.zip.ZipFile(new File(dir, "font.apk"))) {
			xml = apk.getInputStream(apk.getEntry("res/layout/font.xml")).readAllBytes();
		}
		Class<?> block = Class.forName("android.content.res.XmlBlock");
		Object compiled = block.getConstructor(byte[].class).newInstance((Object) xml);
		return (XmlPullParser) block.getMethod("newParser").invoke(compiled);
	}

	@Test
	public void textViewFromXmlShowsTheFontItNames() throws Exception {
		FSDEVTextView view = (FSDEVTextView) LayoutInflater.from(activity).inflate(compiledLayout(), null);
		assertEquals("ProximaNova-Light.ttf", FSDEVTextView.NAME);
		assertNotNull(view.getTypeface());
		assertEquals(FSDEVTextView.FONT, view.getTypeface());
		assertNotEquals(Typeface.DEFAULT, view.getTypeface());

		// Without the attribute the view keeps the default typeface.
		android.util.AttributeSet plain = Robolectric.buildAttributeSet().build();
		Typeface standard = new android.widget.TextView(activity).getTypeface();
		assertEquals(standard, new FSDEVTextView(activity, plain).getTypeface());
		assertEquals(standard, new FSDEVTextView(activity, plain, 0).getTypeface());
	}
}
