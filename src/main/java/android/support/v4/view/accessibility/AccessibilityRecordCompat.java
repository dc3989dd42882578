/*
 * Sets a platform accessibility record's maximum horizontal and vertical scroll where the running
 * API level supports it, and silently does nothing where it does not. A strategy picked once when
 * the class loads decides between forwarding to the record and ignoring the call; instances
 * compare only by the record they hold.
 */
package android.support.v4.view.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private static AccessibilityRecordCompatBaseImpl IMPL;

    static {
        // API 16 and 15 both forward to the record, since the API 16 strategy adds nothing to the
        // API 15 one; below 15 the base no-op is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new AccessibilityRecordCompatApi16Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            IMPL = new AccessibilityRecordCompatApi15Impl();
        } else {
            IMPL = new AccessibilityRecordCompatBaseImpl();
        }
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        IMPL.setMaxScrollX(record, maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        IMPL.setMaxScrollY(record, maxScrollY);
    }
    
    private AccessibilityRecord mRecord;

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int hashCode() {
        // Agrees with equals: equal records, or both null, give the same hash, with 0 for null.
        return mRecord == null ? 0 : mRecord.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat) object;
        // Equal when both hold no record or their records are equal; a subclass instance never
        // equals a base one because the classes must match exactly.
        if (mRecord == null) {
            if (other.mRecord != null) {
                return false;
            }
        } else if (!mRecord.equals(other.mRecord)) {
            return false;
        }
        return true;
    }
    
    static class AccessibilityRecordCompatBaseImpl {
        public void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
            //NOP
        }

        public void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
            //NOP
        }
    }

    static class AccessibilityRecordCompatApi15Impl extends AccessibilityRecordCompatBaseImpl {
        @Override
        public void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
            record.setMaxScrollX(maxScrollX);
        }

        @Override
        public void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    static class AccessibilityRecordCompatApi16Impl extends AccessibilityRecordCompatApi15Impl {
    }
}
