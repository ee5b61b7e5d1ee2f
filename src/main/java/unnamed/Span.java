/*
 * One lane of a StaggeredGridLayoutManager: an ordered list of its child views, plus start and end
 * lines along the manager's primary orientation that are computed lazily and cached. Adding or
 * removing views invalidates the matching cached line. getStart and getEnd then recompute it from
 * the first or last view, widened by the gap of a full-span item. deletedSize tracks the summed
 * size of views in the span whose items are removed or changed. Integer.MIN_VALUE marks a cache as
 * unknown, so passing it as the default shows that a span is empty.
 */
package unnamed;

import android.view.View;

import cn.dradaria.commonui.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public class Span {
    public ArrayList<View> views = new ArrayList<>();
    /**
     * Integer.MIN_VALUE means the line is not known yet. A real line is stored as it is.
     */
    int cachedStart = Integer.MIN_VALUE;
    int cachedEnd = Integer.MIN_VALUE;
    /**
     * Sum of the decorated sizes of views in this span whose items are removed or changed.
     */
    int deletedSize;
    /**
     * Must be set before a view is added or a line computed, because both read its primary
     * orientation and span lookup.
     */
    StaggeredGridLayoutManager layoutManager;
    public int spanIndex;

    /**
     * An empty span with no cached line returns def. A cached line is returned even when the span
     * has no views, as after cacheLine or setCachedLine.
     */
    public int getStart(int def) {
        if(this.cachedStart != Integer.MIN_VALUE) {
            return this.cachedStart;
        } else if(this.views.size() == 0) {
            return def;
        } else {
            this.calculateStart();
            return this.cachedStart;
        }
    }

    /**
     * Needs at least one view.
     */
    void calculateStart() {
        View startView = this.views.get(0);
        StaggeredLayoutParams lp = this.getSpanLayoutParams(startView);
        this.cachedStart = this.layoutManager.primaryOrientation.getDecoratedStart(startView);
        if(lp.fullSpan) {
            StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem fsi = this.layoutManager.lazySpanLookup.getFullSpanItem(lp.getPosition());
            // For a full-span first item whose gap lies before it (gapDir -1), the start moves
            // back by this span's gap. For example, a decorated start of 100 with a gap of 20
            // gives 80.
            if(fsi != null && fsi.gapDir == -1) {
                this.cachedStart -= fsi.getGapForSpan(this.spanIndex);
            }
        }

    }

    /**
     * Unlike getStart(int), this throws on an empty span with no cached line.
     */
    public int getStart() {
        if(this.cachedStart != Integer.MIN_VALUE) {
            return this.cachedStart;
        } else {
            this.calculateStart();
            return this.cachedStart;
        }
    }

    /**
     * An empty span with no cached line returns def; otherwise the end comes from the cache or
     * from the last view.
     */
    public int getEnd(int def) {
        if(this.cachedEnd != Integer.MIN_VALUE) {
            return this.cachedEnd;
        } else if(this.views.size() == 0) {
            return def;
        } else {
            this.calculateEnd();
            return this.cachedEnd;
        }
    }

    /**
     * Needs at least one view.
     */
    void calculateEnd() {
        View endView = this.views.get(this.views.size() - 1);
        StaggeredLayoutParams lp = this.getSpanLayoutParams(endView);
        this.cachedEnd = this.layoutManager.primaryOrientation.getDecoratedEnd(endView);
        if(lp.fullSpan) {
            StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem fsi = this.layoutManager.lazySpanLookup.getFullSpanItem(lp.getPosition());
            // When the gap lies after the item (gapDir 1), the end moves forward by the gap. For
            // example, a decorated end of 300 with a gap of 15 gives 315.
            if(fsi != null && fsi.gapDir == 1) {
                this.cachedEnd += fsi.getGapForSpan(this.spanIndex);
            }
        }

    }

    /**
     * Unlike getEnd(int), this throws on an empty span with no cached line.
     */
    public int getEnd() {
        if(this.cachedEnd != Integer.MIN_VALUE) {
            return this.cachedEnd;
        } else {
            this.calculateEnd();
            return this.cachedEnd;
        }
    }


    /**
     * Prepending changes only the start line. The end stays cached unless this is the first view,
     * in which case both lines come from it.
     */
    public void prependView(View view) {
        StaggeredLayoutParams lp = this.getSpanLayoutParams(view);
        lp.span = this;
        this.views.add(0, view);
        this.cachedStart = Integer.MIN_VALUE;
        if(this.views.size() == 1) {
            this.cachedEnd = Integer.MIN_VALUE;
        }

        // A view whose item is removed or changed adds its decorated size to deletedSize.
        if(lp.isItemRemoved() || lp.isItemChanged()) {
            this.deletedSize += this.layoutManager.primaryOrientation.getDecoratedMeasurement(view);
        }

    }

    /**
     * Works like prependView at the other end: the end line is invalidated, and the start line
     * only when the span was empty.
     */
    public void appendView(View view) {
        StaggeredLayoutParams lp = this.getSpanLayoutParams(view);
        lp.span = this;
        this.views.add(view);
        this.cachedEnd = Integer.MIN_VALUE;
        if(this.views.size() == 1) {
            this.cachedStart = Integer.MIN_VALUE;
        }

        if(lp.isItemRemoved() || lp.isItemChanged()) {
            this.deletedSize += this.layoutManager.primaryOrientation.getDecoratedMeasurement(view);
        }

    }

    /**
     * Takes the line on the side where layout starts (the end when reversed) and clears the span.
     * It keeps that line as both cached start and end only when it is at or beyond the padded
     * edge; otherwise both caches stay unknown. For example, with no reversal, a start of 10 and a
     * start-after-padding of 16, the line is kept, and an offset of 5 makes both 15.
     */
    public void cacheLine(boolean reverseLayout ,int offset) {
        int referenceLine;
        if (reverseLayout) {
            referenceLine = getEnd(Integer.MIN_VALUE);
        } else {
            referenceLine = getStart(Integer.MIN_VALUE);
        }
        // The line is read before clearing, because clear drops both the views and the caches.
        clear();
        // The line is only kept when it lies beyond the padded area in the layout direction.
        if (referenceLine != Integer.MIN_VALUE
                && (!reverseLayout || referenceLine >= this.layoutManager.primaryOrientation.getEndAfterPadding())
                && (reverseLayout || referenceLine <= this.layoutManager.primaryOrientation.getStartAfterPadding())) {
            // An offset of Integer.MIN_VALUE means no shift.
            if (offset != Integer.MIN_VALUE) {
                referenceLine += offset;
            }
            this.cachedEnd = referenceLine;
            this.cachedStart = referenceLine;
        }
    }

    /**
     * Empties the span and resets both caches and deletedSize. The views' layout params are not
     * touched here.
     */
    public void clear() {
        this.views.clear();
        this.invalidateCache();
        this.deletedSize = 0;
    }

    void invalidateCache() {
        // -2147483648 is Integer.MIN_VALUE, the unknown marker.
        this.cachedStart = -2147483648;
        this.cachedEnd = -2147483648;
    }

    /**
     * Puts both lines at one value, as for an empty span placed at that line.
     */
    public void setCachedLine(int line) {
        this.cachedStart = line;
        this.cachedEnd = this.cachedStart;
    }

    /**
     * Throws on an empty span. The end line is always invalidated, and the start line only when
     * the last view goes. The removed view is unlinked from this span.
     */
    public void removeLast() {
        int size = this.views.size();
        View last = this.views.remove(size - 1);
        StaggeredLayoutParams lp = this.getSpanLayoutParams(last);
        lp.span = null;
        if(lp.isItemRemoved() || lp.isItemChanged()) {
            this.deletedSize -= this.layoutManager.primaryOrientation.getDecoratedMeasurement(last);
        }

        if(size == 1) {
            this.cachedStart = Integer.MIN_VALUE;
        }

        this.cachedEnd = Integer.MIN_VALUE;
    }

    /**
     * Throws on an empty span. The start line is always invalidated, and the end line only when no
     * views remain. The removed view is unlinked from this span.
     */
    public void removeFirst() {
        View first = this.views.remove(0);
        StaggeredLayoutParams lp = this.getSpanLayoutParams(first);
        lp.span = null;
        if(this.views.size() == 0) {
            this.cachedEnd = Integer.MIN_VALUE;
        }

        if(lp.isItemRemoved() || lp.isItemChanged()) {
            this.deletedSize -= this.layoutManager.primaryOrientation.getDecoratedMeasurement(first);
        }

        this.cachedStart = Integer.MIN_VALUE;
    }

    /**
     * Stays 0 after clear; otherwise it changes only through adding or removing views at either
     * end.
     */
    public int getDeletedSize() {
        return this.deletedSize;
    }

    public StaggeredLayoutParams getSpanLayoutParams(View view) {
        return (StaggeredLayoutParams)view.getLayoutParams();
    }

    /**
     * Shifts only known lines, so unknown markers stay Integer.MIN_VALUE. For example, a start of
     * 40 and an end of 120 with dt -10 give 30 and 110.
     */
    public void offsetCache(int dt) {
        if(this.cachedStart != -2147483648) {
            this.cachedStart += dt;
        }

        if(this.cachedEnd != -2147483648) {
            this.cachedEnd += dt;
        }

    }

    /**
     * Walks in from one end of the span and keeps the last view that is focusable and still on the
     * allowed side of itemPos. It stops at the first view that fails either test, and returns null
     * if the first view checked fails.
     */
    public View findFocusableView(int itemPos, int direction) {
        View candidateView = null;
        int itemCount;
        int i;
        if(direction == -1) {
            itemCount = this.views.size();
            i = 0;

            while(i < itemCount) {
                View view = this.views.get(i);
                if(!view.isFocusable()) {
                    break;
                }

                // Direction -1 walks from the first view. In normal layout a position above
                // itemPos stops the walk; in reversed layout a position at or below itemPos stops
                // it.
                if(this.layoutManager.getPosition(view) > itemPos != this.layoutManager.reverseLayout) {
                    break;
                }

                candidateView = view;
                ++i;
            }
        } else {
            itemCount = this.views.size() - 1;

            while(itemCount >= 0) {
                View v = this.views.get(itemCount);
                if(!v.isFocusable()) {
                    break;
                }

                // Walking from the last view, the test flips: normal layout stops at a position at
                // or below itemPos, and reversed layout stops at one above it.
                if(this.layoutManager.getPosition(v) > itemPos != !this.layoutManager.reverseLayout) {
                    break;
                }

                candidateView = v;
                --itemCount;
            }
        }

        return candidateView;
    }

}
