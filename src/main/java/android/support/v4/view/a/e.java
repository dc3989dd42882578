package android.support.v4.view.a;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public class e {
    private static c a;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            a = new a();
        } else {
            a = new c();
        }
    }

    public static void a(AccessibilityRecord record, int maxScrollX) {
        a.a(record, maxScrollX);
    }

    public static void b(AccessibilityRecord record, int maxScrollY) {
        a.b(record, maxScrollY);
    }
    
    private AccessibilityRecord b;

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int hashCode() {
        return b == null ? 0 : b.hashCode();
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
        e other = (e) object;
        if (b == null) {
            if (other.b != null) {
                return false;
            }
        } else if (!b.equals(other.b)) {
            return false;
        }
        return true;
    }
    
    static class c {
        public void a(AccessibilityRecord record, int maxScrollX) {
            //NOP
        }

        public void b(AccessibilityRecord record, int maxScrollY) {
            //NOP
        }
    }

    static class a extends c {
        @Override
        public void a(AccessibilityRecord record, int maxScrollX) {
            record.setMaxScrollX(maxScrollX);
        }

        @Override
        public void b(AccessibilityRecord record, int maxScrollY) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    static class b extends a {
    }
}
