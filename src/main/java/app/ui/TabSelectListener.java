/*
 * Forwards tab selection to the activity by position. Only selection acts, and only for kind 1, so
 * unselect, reselect and other kinds do nothing.
 */
package app.ui;

import com.google.android.material.tabs.TabLayout;
import com.melraren.oasispunta.TabbedActivity;

/**
 * Tab events of the tabbed procedure screen; kind 1 opens the chosen tab.
 */
public final class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final TabbedActivity activity;
    public final int kind;

    public TabSelectListener(TabbedActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 1:
                // The position is zero-based, so the first tab gives 0.
                activity.selectTab(tab.getPosition());
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
