/*
 * Stand-in for the support library's API-16 node-provider bridge: newAccessibilityNodeProviderBridge(bridge)
 * returns a real android.view.accessibility.AccessibilityNodeProvider forwarding to the bridge.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class AccessibilityNodeProviderCompatJellyBean {

	interface AccessibilityNodeInfoBridge {
		boolean performAction(int virtualViewId, int action, Bundle arguments);

		List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

		Object createAccessibilityNodeInfo(int virtualViewId);
	}

	static Object newAccessibilityNodeProviderBridge(AccessibilityNodeInfoBridge bridge) {
		return new Provider(bridge);
	}

	static class Provider extends AccessibilityNodeProvider {
		final AccessibilityNodeInfoBridge bridge;

		Provider(AccessibilityNodeInfoBridge bridge) {
			this.bridge = bridge;
		}

		@Override
		public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
			return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
		}

		@Override
		@SuppressWarnings("unchecked")
		public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
			return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
		}

		@Override
		public boolean performAction(int virtualViewId, int action, Bundle arguments) {
			return bridge.performAction(virtualViewId, action, arguments);
		}
	}
}
