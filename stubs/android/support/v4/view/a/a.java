/*
 * Stand-in for the support library's node-info wrapper: holds an android.view.accessibility.AccessibilityNodeInfo;
 * a() returns it.
 */
package android.support.v4.view.a;

public class a {

	private final Object info;

	public a(Object info) {
		this.info = info;
	}

	public Object a() {
		return info;
	}
}
