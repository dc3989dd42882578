/*
 * Stand-in for the support library's API-19 node-provider bridge: as c, plus findFocus.
 */
package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class d {

	interface a extends c.a {
		Object b(int focus);
	}

	static Object a(final a bridge) {
		return new AccessibilityNodeProvider() {
			@Override
			public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
				return (AccessibilityNodeInfo) bridge.a(virtualViewId);
			}

			@Override
			@SuppressWarnings("unchecked")
			public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
				return (List<AccessibilityNodeInfo>) (List<?>) bridge.a(text, virtualViewId);
			}

			@Override
			public boolean performAction(int virtualViewId, int action, Bundle arguments) {
				return bridge.a(virtualViewId, action, arguments);
			}

			@Override
			public AccessibilityNodeInfo findFocus(int focus) {
				return (AccessibilityNodeInfo) bridge.b(focus);
			}
		};
	}
}
