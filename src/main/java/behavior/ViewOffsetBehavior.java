/*
 * CoordinatorLayout behavior that lets a hook lay the child out, then works through a helper
 * created on first layout. The helper stores its view's current top and left and offsets the view
 * by the difference from those values. Because the stored values were just read from the view,
 * both deltas come out as 0. For example, top 120 stores 120, so the delta is 0 - (120 - 120) = 0.
 */
package behavior;

import coordinator.LayoutBehavior;

import compat.ImageLoaderHelper;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.k_2;

import java.util.WeakHashMap;

public abstract class ViewOffsetBehavior extends LayoutBehavior
{
    public k_2 helper;

    /**
     * Layout hook that subclasses can override; by default the parent lays out the child.
     */
    public void layoutChildBase(CoordinatorLayout parent, View child, int layoutDirection)
    {
        parent.onLayoutChild(child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection)
    {
        layoutChildBase(parent, child, layoutDirection);

        // Created once, on the first layout, and reused on every later layout.
        if (helper == null)
        {
            helper = new k_2(child);
        }

        k_2 offsetHelper = helper;
        int targetTop;
        int targetLeft;
        int topDelta;
        int leftDelta;

        // Remember the laid-out position, then move the view back to a zero offset from it
        offsetHelper.g = offsetHelper.f.getTop();
        offsetHelper.h = offsetHelper.f.getLeft();

        targetTop = 0;
        targetLeft = 0;
        topDelta = targetTop - (offsetHelper.f.getTop() - offsetHelper.g);

        WeakHashMap tags = ImageLoaderHelper.tags;

        offsetHelper.f.offsetTopAndBottom(topDelta);
        leftDelta = targetLeft - (offsetHelper.f.getLeft() - offsetHelper.h);

        offsetHelper.f.offsetLeftAndRight(leftDelta);

        // Returning true tells CoordinatorLayout that the child has been laid out here.
        return true;
    }
}
