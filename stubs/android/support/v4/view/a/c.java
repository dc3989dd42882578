/*
 * Stand-in for the support library's API-16 node-provider bridge: a(bridge) returns a real
 * android.view.accessibility.AccessibilityNodeProvider forwarding to the bridge.
 */
package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class c {

	interface a {
		boolean a(int virtualViewId, int action, Bundle arguments);

		List<Object> a(String text, int virtualViewId);

		Object a(int virtualViewId);
	}

	static Object a(a bridge) {
		return new Provider(bridge);
	}

	static class Provider extends AccessibilityNodeProvider {
		final a bridge;

		Provider(a bridge) {
			this.bridge = bridge;
		}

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
	}
}
