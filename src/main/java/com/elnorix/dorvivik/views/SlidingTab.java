/*
 * Keeps the pager and a selected colour, and recolours the tab titles when the page changes, when
 * notifyDataSetChanged rebuilds the tabs, and when a colour is set. Until setSelectedTextColor is
 * called, the selected colour equals the normal text colour read at construction, so the selected
 * tab looks the same as the others.
 */
package com.elnorix.dorvivik.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

/**
 * PagerSlidingTabStrip whose selected tab title can have a colour of its own.
 */
public class SlidingTab extends PagerSlidingTabStrip {

    private ViewPager pager;
    private int selectedTextColor;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read after the super constructor, so it takes the text colour produced by the strip's
        // attributes.
        selectedTextColor = getTextColor();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        // The pager is stored before super.setViewPager, since any tab rebuild it triggers reaches
        // the notifyDataSetChanged override, and updateSelectedTextColor does nothing while pager
        // is null.
        this.pager = pager;
        super.setViewPager(pager);
        // Each call adds another listener, so setting a pager twice makes the same recolouring run
        // twice per page change.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelectedTextColor();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The rebuilt tabs come back in the strip's own colours, so the selected one is recoloured
        // afterwards.
        updateSelectedTextColor();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateSelectedTextColor();
    }

    /**
     * The tab strip's first child holds one view per tab; text tabs of the current page get the
     * selected colour, the others the normal text colour.
     */
    private void updateSelectedTextColor() {
        if (pager == null || getChildCount() == 0) {
            return;
        }
        // The strip's first child is taken to be a LinearLayout; a child of another type would
        // throw ClassCastException.
        LinearLayout tabsContainer = (LinearLayout) getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Tab i is matched to page i by index. Tabs that are not TextViews, such as icon tabs,
            // are left as they are.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : getTextColor());
            }
        }
    }
}
