package android.support.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.b.j;
import android.support.v4.view.a.a;
import android.support.v4.view.a.b;
import android.support.v4.view.a.e;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.accessibility.AccessibilityRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@Test
	public void sparseArrayKeepsKeysOrderedThroughDeleteGrowthAndClone() {
		j<String> s = new j<String>();
		for (int k : new int[] { 30, 5, 20, 10, 25 })
			s.b(k, "v" + k);
		assertEquals("{5=v5, 10=v10, 20=v20, 25=v25, 30=v30}", s.toString());
		s.b(20);
		assertNull(s.a(20));
		assertEquals("none", s.a(20, "none"));
		assertEquals(4, s.b());
		assertEquals(25, s.d(2));
		s.b(20, "again");
		j<String> copy = s.a();
		copy.b(5, "changed");
		copy.c(30);
		assertEquals("{5=v5, 10=v10, 20=again, 25=v25, 30=v30}", s.toString());
		assertEquals("{5=changed, 10=v10, 20=again, 25=v25}", copy.toString());

		j<Integer> full = new j<Integer>(4); // room for 5
		for (int k = 1; k <= 5; k++)
			full.b(k, k);
		full.b(2);
		full.b(4);
		full.b(6, 6); // compacts first, then inserts after 5
		assertEquals("{1=1, 3=3, 5=5, 6=6}", full.toString());

		j<Integer> grown = new j<Integer>(0);
		for (int k = 100; k > 0; k--)
			grown.b(k * 3, k);
		assertEquals(100, grown.b());
		assertEquals(3, grown.d(0));
		assertEquals(Integer.valueOf(50), grown.a(150));
		assertEquals(49, grown.f(150));
	}

	@Test
	public void providerBridgeForwardsAndRecordTakesMaxScroll() {
		final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		b bridge = new b() {
			@Override
			public a a(int virtualViewId) {
				return virtualViewId == 7 ? new a(node) : null;
			}

			@Override
			public boolean a(int virtualViewId, int action, Bundle args) {
				return virtualViewId == 7 && action == AccessibilityNodeInfo.ACTION_CLICK;
			}

			@Override
			public a b(int focusType) {
				return focusType == AccessibilityNodeInfo.FOCUS_INPUT ? new a(node) : null;
			}
		};
		AccessibilityNodeProvider provider = (AccessibilityNodeProvider) bridge.a();
		assertSame(node, provider.createAccessibilityNodeInfo(7));
		assertNull(provider.createAccessibilityNodeInfo(8));
		assertTrue(provider.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
		assertSame(node, provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));

		AccessibilityRecord record = AccessibilityRecord.obtain();
		e.a(record, 40);
		e.b(record, 60);
		assertEquals(40, record.getMaxScrollX());
		assertEquals(60, record.getMaxScrollY());
	}
}
