package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;

import com.briviza.mobile.weiquan.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

	private static String ago(long seconds) {
		return TimeUtils.showIntervalTime(TimeUtils.formatDate(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void intervalTimeWording() {
		assertEquals("", TimeUtils.showIntervalTime(""));
		assertEquals("", TimeUtils.showIntervalTime("昨天"));
		assertEquals("", ago(-3600));
		assertEquals("30秒钟前", ago(30));
		assertEquals("2分钟前", ago(150));
		assertEquals("3小时前", ago(3 * 3600 + 5));
		assertEquals("29天前", ago(30L * 86400 - 10));
		String old = TimeUtils.formatDate(System.currentTimeMillis() - 40L * 86400 * 1000);
		assertEquals(old.substring(0, 10), TimeUtils.showIntervalTime(old));
	}
}
