/*
 * Accessibility delegate whose behaviour is chosen by kind: 0 a toggle-group button, 1 a checkable
 * image button, 2 a navigation menu item, 3 a dismissable MessageBar, 4 a date picker, and any
 * other value a ViewPager for node info. target must be the object matching kind, since each case
 * casts it unchecked. The event and action callbacks mirror what node info advertises; for
 * example, kind 3 adds action 1048576 and performAction handles it. Their ViewPager paths are
 * keyed to kind 5 only.
 */
package app.ui2;

import app.adapter.TabPagerAdapter;

import accessibility.CollectionItem;
import accessibility.NodeInfo;

import snackbar.BottomBar;
import snackbar.MessageBar;

import viewcompat.AccessibilityDelegateBase;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class AccessibilityHelper extends AccessibilityDelegateBase {
	/**
	 * Selects the switch branch in all three callbacks; it is fixed at construction.
	 */
	public final int kind;
	public final Object target;

	public AccessibilityHelper(int kind, Object target) {
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onInitializeNodeInfo(View view, NodeInfo nodeInfo) {
		// Each case first lets the platform delegate fill the node, then adds kind-specific fields
		// on top.
		View.AccessibilityDelegate accessibilityDelegate = this.delegate;
		Object obj = this.target;
		switch (this.kind) {
			case 0:
				AccessibilityNodeInfo accessibilityNodeInfo = (AccessibilityNodeInfo) nodeInfo.info;
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
				int i = MaterialButtonToggleGroup.p;
				MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) obj;
				materialButtonToggleGroup.getClass();
				// Counts only earlier children that are MaterialButtons passing
				// materialButtonToggleGroup.c. With children [button A, non-button, button B
				// failing c, button C], C gets index 1. The index stays -1 when view is not a
				// MaterialButton or is not found.
				int buttonIndex = -1;
				if (view instanceof MaterialButton) {
					int visibleCount = 0;
					for (int childIndex = 0; childIndex < materialButtonToggleGroup.getChildCount(); childIndex++) {
						if (materialButtonToggleGroup.getChildAt(childIndex) == view) {
							buttonIndex = visibleCount;
							break;
						}
						if ((materialButtonToggleGroup.getChildAt(childIndex) instanceof MaterialButton)
								&& materialButtonToggleGroup.c(childIndex)) {
							visibleCount++;
						}
					}
				}
				nodeInfo.setCollectionItem(CollectionItem.obtain(((MaterialButton) view).t, 0, 1, buttonIndex, 1));
				return;
			case 1:
				AccessibilityNodeInfo accessibilityNodeInfo2 = (AccessibilityNodeInfo) nodeInfo.info;
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
				CheckableImageButton checkableImageButton = (CheckableImageButton) obj;
				// Copies checkableImageButton.j and .i into the node's checkable and checked
				// flags; onInitializeEvent kind 1 reuses .i, so events and nodes agree.
				accessibilityNodeInfo2.setCheckable(checkableImageButton.j);
				accessibilityNodeInfo2.setChecked(checkableImageButton.i);
				return;
			case 2:
				AccessibilityNodeInfo accessibilityNodeInfo3 = (AccessibilityNodeInfo) nodeInfo.info;
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo3);
				accessibilityNodeInfo3.setCheckable(((NavigationMenuItemView) obj).C);
				return;
			case 3:
				AccessibilityNodeInfo accessibilityNodeInfo4 = (AccessibilityNodeInfo) nodeInfo.info;
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo4);
				// Advertises action 1048576, the same code performAction handles for kind 3 by
				// dismissing the MessageBar.
				nodeInfo.addAction(1048576);
				accessibilityNodeInfo4.setDismissable(true);
				return;
			case 4:
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, (AccessibilityNodeInfo) nodeInfo.info);
				com.google.android.material.datepicker.j picker = (com.google.android.material.datepicker.j) obj;
				// Picks one of two string resources depending on whether picker.m0.getVisibility()
				// returns 0.
				nodeInfo.setHint(picker.m0.getVisibility() == 0 ? picker.l().getString(2131820768)
						: picker.l().getString(2131820766));
				return;
			default:
				AccessibilityNodeInfo accessibilityNodeInfo5 = (AccessibilityNodeInfo) nodeInfo.info;
				accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo5);
				// Reported under the ViewPager class name whatever the view's own class is.
				nodeInfo.setClassName(ViewPager.class.getName());
				ViewPager viewPager = (ViewPager) obj;
				// Scrollable only when viewPager.j is set and reports pageCount above 1; j, when
				// set, must be a TabPagerAdapter for the cast.
				accessibilityNodeInfo5.setScrollable(viewPager.j != null && ((TabPagerAdapter) viewPager.j).pageCount > 1);
				// Forward and backward actions are offered separately, so a middle page gets both
				// and an end page only one; the codes match performAction's kind 5 checks.
				if (viewPager.canScrollHorizontally(1)) {
					nodeInfo.addAction(4096);
				}
				if (viewPager.canScrollHorizontally(-1)) {
					nodeInfo.addAction(8192);
					return;
				}
				return;
		}
	}

	@Override
	public void onInitializeEvent(View view, AccessibilityEvent accessibilityEvent) {
		switch (this.kind) {
			case 1:
				super.onInitializeEvent(view, accessibilityEvent);
				// Sets the event's checked flag from the same field the node uses.
				accessibilityEvent.setChecked(((CheckableImageButton) this.target).i);
				return;
			// Kind values above 5 get pager node info but only the plain event here.
			case 5:
				super.onInitializeEvent(view, accessibilityEvent);
				accessibilityEvent.setClassName(ViewPager.class.getName());
				ViewPager viewPager = (ViewPager) this.target;
				boolean scrollable = false;
				if (viewPager.j != null && ((TabPagerAdapter) viewPager.j).pageCount > 1) {
					scrollable = true;
				}
				accessibilityEvent.setScrollable(scrollable);
				// For event type 4096 with an adapter set, item count is pageCount and both
				// indexes are viewPager.k; for example, 3 pages with k=1 gives count 3 and range
				// 1..1.
				if (accessibilityEvent.getEventType() == 4096 && viewPager.j != null) {
					accessibilityEvent.setItemCount(((TabPagerAdapter) viewPager.j).pageCount);
					accessibilityEvent.setFromIndex(viewPager.k);
					accessibilityEvent.setToIndex(viewPager.k);
				}
				return;
			default:
				super.onInitializeEvent(view, accessibilityEvent);
				return;
		}
	}

	@Override
	public boolean performAction(View view, int action, Bundle bundle) {
		switch (this.kind) {
			case 3:
				// Any other action falls through to the base implementation after the switch.
				if (action == 1048576) {
					Object obj = this.target;
					((MessageBar) ((BottomBar) obj)).dispatchDismiss(3);
					return true;
				}
				break;
			case 5:
				// The base delegate gets the first chance; only actions it does not consume reach
				// the paging logic.
				if (super.performAction(view, action, bundle)) {
					return true;
				}
				ViewPager viewPager = (ViewPager) this.target;
				// Moves one page from viewPager.k only when the pager can scroll that way,
				// otherwise returns false without deferring again; forward on the last page
				// returns false.
				if (action == 4096) {
					if (viewPager.canScrollHorizontally(1)) {
						viewPager.setCurrentItem(viewPager.k + 1);
						return true;
					}
				} else if (action == 8192 && viewPager.canScrollHorizontally(-1)) {
					viewPager.setCurrentItem(viewPager.k - 1);
					return true;
				}
				return false;
		}
		return super.performAction(view, action, bundle);
	}
}
