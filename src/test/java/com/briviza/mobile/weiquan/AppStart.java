/*
 * Runs the app once against a fresh StandInServer for a visual check. The server's base URL is put
 * into the system property that Config names, MainTabsActivity is built, and the home list is
 * polled until it holds more than one row. After an optional switch to another tab and a few
 * rounds of looper time for images, the texts shown on screen are printed and the decor view is
 * drawn into a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.briviza.mobile.weiquan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The start command (see README): runs the stand-in server, launches MainTabsActivity against it,
 * waits for the home feed, prints what the screen shows and writes target/screenshot.png.
 * -Dtab=N shows tab N; -Dport=N serves on port N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port unless -Dport is given.
		StandInServer server = StandInServer.start(Integer.getInteger("port", 0));
		System.setProperty(Config.BASE_URL_PROPERTY, server.getBaseUrl());
		System.out.println("stand-in server: " + server.getBaseUrl());
		final MainTabsActivity activity = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
		AppTestCase.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.weiquan_listview);
				// A count above one is taken as the feed's answer having been bound.
				return list.getRefreshableView().getCount() > 1;
			}
		});
		int tab = Integer.getInteger("tab", 0);
		if (tab > 0) {
			((android.support.v4.view.ViewPager) activity.findViewById(R.id.weiquan_pager)).setCurrentItem(tab, false);
			// Real time lets the new tab's background requests finish. The waitFor whose condition
			// is always true then just idles the main looper once, delivering their results.
			Thread.sleep(1000);
			AppTestCase.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return true;
				}
			});
		}
		// Picasso delivers its images after a delay on the looper's clock
		for (int i = 0; i < 10; i++) {
			// Ten rounds alternate real sleep, which gives loader threads time, with 250 ms of
			// looper time for the delayed delivery.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		View root = activity.getWindow().getDecorView();
		for (String text : AppTestCase.shownTexts(root)) {
			System.out.println("screen: " + text);
		}
		// The bitmap takes the decor view's laid-out size, which setup has already produced.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
		server.stop();
	}
}
