/*
 * Recomputes a scroll bar state after a RecyclerView scroll: it reads the current offsets and
 * ranges, decides for each axis whether a bar is needed, works out each thumb's centre and size on
 * its track, and then moves the state through setState. Offsets come from the recyclerView passed
 * to the callback, while ranges come from scrollBarState.recyclerView. viewHeight, viewWidth and
 * minimumRange must already hold the view's size and threshold before this runs.
 */
package libinternals;

class ScrollListener_fastscroller {
            case 1:
                k0.ScrollBarState scrollBarState = (k0.ScrollBarState) this.target;
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                /**
                 * The range is read from the state's own recyclerView, not the one that supplied
                 * the offsets above.
                 */
                int verticalRange = scrollBarState.recyclerView.computeVerticalScrollRange();
                int height = scrollBarState.viewHeight;
                int minimumRange = scrollBarState.minimumRange;
                // A bar shows only when content exceeds the view and the view is at least
                // minimumRange long.
                boolean showVertical = verticalRange - height > 0 && height >= minimumRange;
                scrollBarState.showVertical = showVertical;
                int horizontalRange = scrollBarState.recyclerView.computeHorizontalScrollRange();
                int width = scrollBarState.viewWidth;
                boolean showHorizontal = horizontalRange - width > 0 && width >= minimumRange;
                scrollBarState.showHorizontal = showHorizontal;
                /**
                 * When neither axis needs a bar, the thumb fields keep their last values and only
                 * the state is changed below.
                 */
                if (showVertical || showHorizontal) {
                    if (showVertical) {
                        float floatHeight = height;
                        // Thumb centre maps the view's middle onto the track: height 400, range
                        // 1600, offset 400 gives (200+400)*400/1600 = 150.
                        scrollBarState.verticalThumbCenter = (int) (((floatHeight / 2.0f) + verticalOffset) * floatHeight / verticalRange);
                        // Thumb size scales with the visible fraction, capped at the view size:
                        // 400*400/1600 = 100.
                        scrollBarState.verticalThumbSize = Math.min(height, (height * height) / verticalRange);
                    }
                    if (showHorizontal) {
                        float floatWidth = width;
                        // Same mapping on the horizontal axis: width 300, range 900, offset 0
                        // gives 150*300/900 = 50.
                        scrollBarState.horizontalThumbCenter = (int) (((floatWidth / 2.0f) + horizontalOffset) * floatWidth / horizontalRange);
                        // Integer division truncates: 300*300/900 = 100 exactly, but 300*300/700
                        // gives 128.
                        scrollBarState.horizontalThumbSize = Math.min(width, (width * width) / horizontalRange);
                    }
                    int state = scrollBarState.state;
                    // Only states 0 and 1 are moved to 1; any other state is left to finish on its
                    // own.
                    if (state == 0 || state == 1) {
                        scrollBarState.setState(1);
                        return;
                    }
                    return;
                }
                // With no bar to show, the state falls back to 0 only if it isn't already there.
                if (scrollBarState.state != 0) {
                    scrollBarState.setState(0);
                    return;
                }
                return;
}
