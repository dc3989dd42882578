/*
 * Lets a subclass supply virtual accessibility nodes through overridable methods, and builds the
 * platform-side provider object for it according to the API level. A strategy chosen once when the
 * class loads creates that object: at API 19 and up it gets an adapter for node creation, actions,
 * text search and focus search; at 16 to 18 the same without focus search; below 16 no object at
 * all. Each adapter call goes back to this instance's public methods and turns the returned compat
 * nodes into their underlying info objects, so subclasses only override the four methods at the
 * end.
 */
package android.support.v4.view.accessibility;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityNodeProviderCompat {
    interface AccessibilityNodeProviderImpl {
        Object newAccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat compat);
    }
    
    static class AccessibilityNodeProviderStubImpl implements AccessibilityNodeProviderImpl {
        @Override
        public Object newAccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat compat) {
            // Below API 16 there is nothing to bridge to, so getProvider returns null for
            // instances made with the no-argument constructor.
            return null;
        }
    }
    
    private static class AccessibilityNodeProviderJellyBeanImpl extends AccessibilityNodeProviderStubImpl {
        @Override
        public Object newAccessibilityNodeProviderBridge(final AccessibilityNodeProviderCompat compat) {
            // The anonymous adapter holds the final compat reference, so each platform request is
            // routed to whatever subclass overrides that method.
            return AccessibilityNodeProviderCompatJellyBean.newAccessibilityNodeProviderBridge(new AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge() {
                @Override
                public boolean performAction(int virtualViewId, int action, Bundle args) {
                    return compat.performAction(virtualViewId, action, args);
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    // A null list passes through as null instead of becoming an empty list;
                    // otherwise each compat node is unwrapped in order, so three nodes become
                    // three info objects.
                    List<AccessibilityNodeInfoCompat> records = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
                    
                    if (records == null)
                        return null;
                    
                    List<Object> wrapped = new ArrayList<Object>();
                    
                    for (int i = 0, count = records.size(); i < count; i++) {
                        wrapped.add(records.get(i).getInfo());
                    }
                    
                    return wrapped;
                }

                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    AccessibilityNodeInfoCompat record = compat.createAccessibilityNodeInfo(virtualViewId);
                    
                    // A null node stays null, meaning no node for that virtual id.
                    if (record == null)
                        return null;
                    
                    return record.getInfo();
                }
            });
        }
    }
    
    private static class AccessibilityNodeProviderKitKatImpl extends AccessibilityNodeProviderStubImpl {
        @Override
        public Object newAccessibilityNodeProviderBridge(final AccessibilityNodeProviderCompat compat) {
            // Same routing as the API 16 adapter, plus findFocus, which only this level's adapter
            // offers.
            return AccessibilityNodeProviderCompatKitKat.newAccessibilityNodeProviderBridge(new AccessibilityNodeProviderCompatKitKat.AccessibilityNodeInfoBridge() {
                @Override
                public boolean performAction(int virtualViewId, int action, Bundle args) {
                    return compat.performAction(virtualViewId, action, args);
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    List<AccessibilityNodeInfoCompat> records = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
                    
                    if (records == null)
                        return null;
                    
                    List<Object> wrapped = new ArrayList<Object>();
                    
                    for (int i = 0, count = records.size(); i < count; i++) {
                        wrapped.add(records.get(i).getInfo());
                    }
                    
                    return wrapped;
                }

                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    AccessibilityNodeInfoCompat record = compat.createAccessibilityNodeInfo(virtualViewId);
                    
                    if (record == null)
                        return null;
                    
                    return record.getInfo();
                }

                @Override
                public Object findFocus(int focusType) {
                    // The focus type is passed through untouched; null means nothing has that kind
                    // of focus.
                    AccessibilityNodeInfoCompat record = compat.findFocus(focusType);
                    
                    if (record == null)
                        return null;
                    
                    return record.getInfo();
                }
            });
        }
    }
    
    private static AccessibilityNodeProviderImpl IMPL;

    static {
        // Checked from the highest level down, so a device at API 21 takes the first branch and
        // gets the focus-aware adapter.
        if (Build.VERSION.SDK_INT >= 19)
            IMPL = new AccessibilityNodeProviderKitKatImpl();
        else if (Build.VERSION.SDK_INT >= 16)
            IMPL = new AccessibilityNodeProviderJellyBeanImpl();
        else
            IMPL = new AccessibilityNodeProviderStubImpl();
    }
    
    /**
     * Either the bridge made for this instance or the object given to the second constructor;
     * final, so it is never replaced.
     */
    private final Object mProvider;
    
    public AccessibilityNodeProviderCompat() {
        // Passing this makes the adapter call back into this very instance, including its subclass
        // overrides.
        this.mProvider = IMPL.newAccessibilityNodeProviderBridge(this);
    }
    
    public AccessibilityNodeProviderCompat(Object provider) {
        // No adapter is created here, so nothing in this class routes the given object's requests
        // to this instance's methods.
        this.mProvider = provider;
    }
    
    public Object getProvider() {
        return mProvider;
    }
    
    /**
     * Default answers are no node, action not handled, no text matches and no focus; subclasses
     * override the ones they support.
     */
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }
    
    public boolean performAction(int virtualViewId, int action, Bundle args) {
        return false;
    }
    
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }
    
    public AccessibilityNodeInfoCompat findFocus(int focusType) {
        return null;
    }
}
