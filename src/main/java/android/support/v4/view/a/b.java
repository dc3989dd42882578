package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class b {
    interface a {
        Object a(b provider);
    }
    
    static class d implements a {
        @Override
        public Object a(b provider) {
            return null;
        }
    }
    
    private static class b_2 extends d {
        @Override
        public Object a(final b provider) {
            return android.support.v4.view.a.c.a(new android.support.v4.view.a.c.a() {
                @Override
                public boolean a(int virtualViewId, int action, Bundle args) {
                    return provider.a(virtualViewId, action, args);
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.view.a.a> records = provider.a(text, virtualViewId);
                    
                    if (records == null)
                        return null;
                    
                    List<Object> wrapped = new ArrayList<Object>();
                    
                    for (int i = 0, count = records.size(); i < count; i++) {
                        wrapped.add(records.get(i).a());
                    }
                    
                    return wrapped;
                }

                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.view.a.a record = provider.a(virtualViewId);
                    
                    if (record == null)
                        return null;
                    
                    return record.a();
                }
            });
        }
    }
    
    private static class c extends d {
        @Override
        public Object a(final b provider) {
            return android.support.v4.view.a.d.a(new android.support.v4.view.a.d.a() {
                @Override
                public boolean a(int virtualViewId, int action, Bundle args) {
                    return provider.a(virtualViewId, action, args);
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.view.a.a> records = provider.a(text, virtualViewId);
                    
                    if (records == null)
                        return null;
                    
                    List<Object> wrapped = new ArrayList<Object>();
                    
                    for (int i = 0, count = records.size(); i < count; i++) {
                        wrapped.add(records.get(i).a());
                    }
                    
                    return wrapped;
                }

                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.view.a.a record = provider.a(virtualViewId);
                    
                    if (record == null)
                        return null;
                    
                    return record.a();
                }

                @Override
                public Object b(int focusType) {
                    android.support.v4.view.a.a record = provider.b(focusType);
                    
                    if (record == null)
                        return null;
                    
                    return record.a();
                }
            });
        }
    }
    
    private static a a;

    static {
        if (Build.VERSION.SDK_INT >= 19)
            a = new c();
        else if (Build.VERSION.SDK_INT >= 16)
            a = new b_2();
        else
            a = new d();
    }
    
    private final Object b;
    
    public b() {
        this.b = a.a(this);
    }
    
    public b(Object provider) {
        this.b = provider;
    }
    
    public Object a() {
        return b;
    }
    
    public android.support.v4.view.a.a a(int virtualViewId) {
        return null;
    }
    
    public boolean a(int virtualViewId, int action, Bundle args) {
        return false;
    }
    
    public List<android.support.v4.view.a.a> a(String text, int virtualViewId) {
        return null;
    }
    
    public android.support.v4.view.a.a b(int focusType) {
        return null;
    }
}
