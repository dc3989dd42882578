/*
 * Stand-in for the support library's node-info wrapper: holds an android.view.accessibility.AccessibilityNodeInfo;
 * getInfo() returns it.
 */
package android.support.v4.view.accessibility;

public class AccessibilityNodeInfoCompat {

	private final Object info;

	public AccessibilityNodeInfoCompat(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}
}
