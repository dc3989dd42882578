/*
 * Robolectric tests of the support library's SparseArrayCompat and accessibility compat classes.
 * The first test checks that keys stay sorted through puts, deletes, reinsertion, cloning,
 * compaction of deleted slots and growth from zero capacity. The second checks that the framework
 * provider behind a compat node provider forwards calls to its overrides, and that the record
 * helpers set the maximum scroll values.
 */
package android.support.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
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
		SparseArrayCompat<String> s = new SparseArrayCompat<String>();
		for (int k : new int[] { 30, 5, 20, 10, 25 })
			s.put(k, "v" + k);
		// The keys were put as 30, 5, 20, 10, 25 but come back sorted, because toString walks them
		// in index order.
		assertEquals("{5=v5, 10=v10, 20=v20, 25=v25, 30=v30}", s.toString());
		s.delete(20);
		assertNull(s.get(20));
		assertEquals("none", s.get(20, "none"));
		assertEquals(4, s.size());
		// After 20 is deleted the keys are 5, 10, 25 and 30, so index 2 holds 25, and size counts
		// only live entries.
		assertEquals(25, s.keyAt(2));
		s.put(20, "again");
		SparseArrayCompat<String> copy = s.clone();
		copy.put(5, "changed");
		copy.remove(30);
		// The clone is independent: changing 5 and removing 30 in the copy leaves the original
		// unchanged.
		assertEquals("{5=v5, 10=v10, 20=again, 25=v25, 30=v30}", s.toString());
		assertEquals("{5=changed, 10=v10, 20=again, 25=v25}", copy.toString());

		SparseArrayCompat<Integer> full = new SparseArrayCompat<Integer>(4); // room for 5
		for (int k = 1; k <= 5; k++)
			full.put(k, k);
		full.delete(2);
		full.delete(4);
		full.put(6, 6); // compacts first, then inserts after 5
		// The deleted keys 2 and 4 no longer appear once the array has been compacted.
		assertEquals("{1=1, 3=3, 5=5, 6=6}", full.toString());

		SparseArrayCompat<Integer> grown = new SparseArrayCompat<Integer>(0);
		for (int k = 100; k > 0; k--)
			grown.put(k * 3, k);
		assertEquals(100, grown.size());
		assertEquals(3, grown.keyAt(0));
		assertEquals(Integer.valueOf(50), grown.get(150));
		// The keys are 3, 6, …, 300, put from largest to smallest. 150 is the 50th key, so its
		// index is 49 and its value is 50.
		assertEquals(49, grown.indexOfKey(150));
	}

	@Test
	public void providerBridgeForwardsAndRecordTakesMaxScroll() {
		final AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
		AccessibilityNodeProviderCompat bridge = new AccessibilityNodeProviderCompat() {
			@Override
			public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
				// Only virtual id 7 yields a node. It wraps the same framework node, so assertSame
				// on the provider's result checks that the node is unwrapped.
				return virtualViewId == 7 ? new AccessibilityNodeInfoCompat(node) : null;
			}

			@Override
			public boolean performAction(int virtualViewId, int action, Bundle args) {
				return virtualViewId == 7 && action == AccessibilityNodeInfo.ACTION_CLICK;
			}

			@Override
			public AccessibilityNodeInfoCompat findFocus(int focusType) {
				return focusType == AccessibilityNodeInfo.FOCUS_INPUT ? new AccessibilityNodeInfoCompat(node) : null;
			}
		};
		// getProvider gives the framework provider that delegates to the overrides above.
		AccessibilityNodeProvider provider = (AccessibilityNodeProvider) bridge.getProvider();
		assertSame(node, provider.createAccessibilityNodeInfo(7));
		assertNull(provider.createAccessibilityNodeInfo(8));
		assertTrue(provider.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
		assertSame(node, provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));

		AccessibilityRecord record = AccessibilityRecord.obtain();
		AccessibilityRecordCompat.setMaxScrollX(record, 40);
		AccessibilityRecordCompat.setMaxScrollY(record, 60);
		assertEquals(40, record.getMaxScrollX());
		assertEquals(60, record.getMaxScrollY());
	}
}
