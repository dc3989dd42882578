/*
 * Stand-in for the support library's API-19 node-provider bridge: as c, plus findFocus.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityNodeInfo;

class d {

	interface a extends c.a {
		Object b(int focus);
	}

	static Object a(final a focusBridge) {
		return new c.Provider(focusBridge) {
			@Override
			public AccessibilityNodeInfo findFocus(int focus) {
				return (AccessibilityNodeInfo) focusBridge.b(focus);
			}
		};
	}
}
