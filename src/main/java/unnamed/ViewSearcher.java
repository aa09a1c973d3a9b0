/*
 * Finds child views by comparing their start and end edges against the parent's. A callback
 * supplies those edges, and a bit mask chooses which comparisons must hold. findTarget scans a
 * range of children and returns the first strict match, or else the last loose match. matchesView
 * tests a single view. Both write into the one shared BoundsMatcher, so its fields hold whatever
 * the latest check set.
 */
package unnamed;

import android.view.View;

public class ViewSearcher {
    public final ViewBoundsCallback callback;
    
    public BoundsMatcher bounds;

    public interface ViewBoundsCallback {
        
        int getParentStart();

        
        int getParentEnd();

        
        View getChildAt(int index);

        
        int getChildStart(View view);

        
        int getChildEnd(View view);
    }

    public ViewSearcher(ViewBoundsCallback callback) {
        this.callback = callback;
        this.bounds = new BoundsMatcher();
    }

    
    /**
     * The scan starts at fromIndex and stops before toIndex, stepping by -1 when toIndex is lower.
     * For example, fromIndex 5 and toIndex 0 visits 5, 4, 3, 2, 1. Equal indexes visit nothing and
     * return null. Each later loose match replaces the earlier one.
     */
    public View findTarget(int fromIndex, int toIndex, int success, int failed) {
        int parentStart = callback.getParentStart();
        int parentEnd = callback.getParentEnd();
        int next = toIndex > fromIndex ? 1 : -1;
        View fallbackMatch = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = callback.getChildAt(i);
            final int childStart = callback.getChildStart(child);
            final int childEnd = callback.getChildEnd(child);

            bounds.parentStart = parentStart;
            bounds.parentEnd = parentEnd;
            bounds.childStart = childStart;
            bounds.childEnd = childEnd;
            // A zero mask skips its test. Resetting flags first stops bits from the previous rule
            // from leaking into this one.
            if (success != 0) {
                bounds.flags = 0;
                bounds.flags |= success;
                if (bounds.matches()) {
                    return child;
                }
            }
            if (failed != 0) {
                bounds.flags = 0;
                bounds.flags |= failed;
                if (bounds.matches()) {
                    fallbackMatch = child;
                }
            }
        }
        return fallbackMatch;
    }

    
    public boolean matchesView(View view, int acceptedBoundsFlags) {
        bounds.parentStart = callback.getParentStart();
        bounds.parentEnd = callback.getParentEnd();
        bounds.childStart = callback.getChildStart(view);
        bounds.childEnd = callback.getChildEnd(view);
        // With no accepted flags the view is always rejected.
        if (acceptedBoundsFlags != 0) {
            bounds.flags = 0;
            bounds.flags |= acceptedBoundsFlags;
            return bounds.matches();
        }
        return false;
    }

    /**
     * Holds the four edges of one comparison plus four 4-bit flag groups, of which only the low
     * three bits are used.
     */
    public static class BoundsMatcher {
        public int parentStart;
        public int parentEnd;
        public int childStart;
        public int childEnd;
        public int flags = 0;

        // each group of flag bits lists the accepted results of one comparison
        public boolean matches() {
            // Take flags 0x6003, which means child start at or after parent start and child end at
            // or before parent end. With child edges 10 and 50 and parent edges 0 and 40, the
            // first check sees 1 & 0x6003 and passes. The last check sees 0x1000 & 0x6003, which
            // is 0, so the result is false.
            if ((flags & 0x7) != 0 && (flags & (compare(childStart, parentStart) << 0)) == 0) {
                return false;
            }
            if ((flags & 0x70) != 0 && (flags & (compare(childStart, parentEnd) << 4)) == 0) {
                return false;
            }
            if ((flags & 0x700) != 0 && (flags & (compare(childEnd, parentStart) << 8)) == 0) {
                return false;
            }
            return (flags & 0x7000) == 0 || (flags & (compare(childEnd, parentEnd) << 12)) != 0;
        }

        // 1 when greater, 2 when equal, 4 when less
        public int compare(int value, int reference) {
            if (value > reference) {
                return 1;
            }
            if (value == reference) {
                return 2;
            }
            return 4;
        }
    }
}
