// Stand-in for SparkleMotion's Decor, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * A view drawn over (or behind) the pager's pages, shown only over its page range. The view is
 * added to the SparkleViewPagerLayout the first time an animation is set on it.
 */
public final class Decor {

    final View contentView;
    final Page page;
    final boolean withLayer;
    final boolean slideIn;
    final boolean behindViewPage;

    /** Pixels the decor is shifted by while it slides in with its first page. */
    float shift;
    /** The view's own translation X, kept while it slides in. */
    float baseTranslationX;

    private Decor(Builder builder) {
        contentView = builder.view;
        page = builder.page;
        withLayer = builder.withLayer;
        slideIn = builder.slideIn;
        behindViewPage = builder.behindViewPage;
    }

    public static class Builder {

        private final View view;
        private Page page;
        private boolean withLayer;
        private boolean slideIn;
        private boolean behindViewPage;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setPage(Page page) {
            this.page = page;
            return this;
        }

        /** Draws the view through a hardware layer while it is shown. */
        public Builder withLayer() {
            withLayer = true;
            return this;
        }

        /** Shows the view one page early, riding in from the right with its first page. */
        public Builder slideIn() {
            slideIn = true;
            return this;
        }

        /** Puts the view under the pager instead of over it. */
        public Builder behindViewPage() {
            behindViewPage = true;
            return this;
        }

        public Decor build() {
            if (view == null || page == null) {
                throw new IllegalStateException("A decor needs a view and a page");
            }
            return new Decor(this);
        }
    }
}
