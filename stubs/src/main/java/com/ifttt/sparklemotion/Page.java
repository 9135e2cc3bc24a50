// Stand-in for SparkleMotion's Page, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion;

/**
 * A run of pager pages, start to end inclusive. A decor is shown while the pager's scroll position
 * (the index of the page at its left edge) is inside the run. An animation runs while the pager
 * scrolls from the run's first page to the page after its last.
 */
public final class Page {

    final int start;
    final int end;

    private Page(int start, int end) {
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("Bad page range " + start + ".." + end);
        }
        this.start = start;
        this.end = end;
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    public static Page pageRange(int start, int end) {
        return new Page(start, end);
    }

    boolean contains(int position) {
        return position >= start && position <= end;
    }

    /**
     * Progress through the run for a scroll position (page index plus offset): 0 up to the first
     * page, 1 from the page after the last. Example: singlePage(2) at 2.25 gives 0.25.
     */
    float progress(float scroll) {
        float progress = (scroll - start) / (end - start + 1);
        return Math.max(0f, Math.min(1f, progress));
    }
}
