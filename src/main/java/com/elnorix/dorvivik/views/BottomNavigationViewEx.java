/*
 * Reads BottomNavigationView internals by reflection: first the private menuView field of the base
 * class, then the private buttons field of that menu view, which holds the item views. Each result
 * is cached once it is non-null, so a lookup that succeeds runs reflection only once.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {
    private BottomNavigationItemView[] cachedItemViews;

    private BottomNavigationMenuView cachedMenuView;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Searches only fields declared on cls itself, not inherited ones, and returns null after
     * printing the stack trace if the field is missing or unreadable.
     */
    private <T> T reflectField(Class cls, Object obj, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(obj);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    private BottomNavigationItemView[] getBottomNavigationItemViews() {
        if (cachedItemViews != null) {
            return cachedItemViews;
        }

        BottomNavigationMenuView menuView = getBottomNavigationMenuView();

        // The buttons field is looked up on the menu view's runtime class, so it must be declared
        // on that exact class.
        cachedItemViews = reflectField(menuView.getClass(), menuView, "buttons");
        return cachedItemViews;
    }

    private BottomNavigationMenuView getBottomNavigationMenuView() {
        if (cachedMenuView == null) {
            cachedMenuView = reflectField(BottomNavigationView.class, this, "menuView");
        }

        return cachedMenuView;
    }
}
