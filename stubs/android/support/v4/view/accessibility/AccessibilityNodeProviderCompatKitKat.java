/*
 * Stand-in for the support library's API-19 node-provider bridge: as AccessibilityNodeProviderCompatJellyBean,
 * plus findFocus.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeProviderCompatKitKat {

	interface AccessibilityNodeInfoBridge extends AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge {
		Object findFocus(int focus);
	}

	static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge focusBridge) {
		return new AccessibilityNodeProviderCompatJellyBean.Provider(focusBridge) {
			@Override
			public AccessibilityNodeInfo findFocus(int focus) {
				return (AccessibilityNodeInfo) focusBridge.findFocus(focus);
			}
		};
	}
}
