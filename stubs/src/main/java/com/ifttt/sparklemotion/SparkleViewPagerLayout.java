// Stand-in for SparkleMotion's SparkleViewPagerLayout, written from this app's calls; not the library's code.
package com.ifttt.sparklemotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout holding a ViewPager (from XML or added in code) and the decor views. It listens to
 * the pager's scrolling, shows each decor over its page range only, and runs the decor's
 * animations with the progress of their pages.
 */
public class SparkleViewPagerLayout extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private final List<Decor> decors = new ArrayList<>();
    /** Sorted by first page, so later pages are applied after earlier ones. */
    private final List<Binding> bindings = new ArrayList<>();
    private int position;

    public SparkleViewPagerLayout(Context context) {
        super(context);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (viewPager == null && child instanceof ViewPager) {
            viewPager = (ViewPager) child;
            viewPager.addOnPageChangeListener(this);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    void bind(Decor decor, Animation animation) {
        if (!decors.contains(decor)) {
            decors.add(decor);
            View view = decor.contentView;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            int index = -1;
            if (decor.behindViewPage) {
                index = viewPager != null ? indexOfChild(viewPager) : 0;
            }
            addView(view, index, params);
            if (decor.withLayer) {
                view.setLayerType(LAYER_TYPE_HARDWARE, null);
            }
            showOrHide(decor, 0, 0);
        }

        int i = 0;
        while (i < bindings.size() && bindings.get(i).animation.page.start <= animation.page.start) {
            i++;
        }
        bindings.add(i, new Binding(decor, animation));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        for (Decor decor : decors) {
            showOrHide(decor, positionOffset, positionOffsetPixels);
        }

        float scroll = position + positionOffset;
        // Pages still ahead go back to their start (only if they have run), farthest first; pages
        // already passed are finished, earliest first; the page being scrolled goes last.
        for (int i = bindings.size() - 1; i >= 0; i--) {
            Binding binding = bindings.get(i);
            if (scroll < binding.animation.page.start && binding.ran() && binding.last != 0f) {
                binding.run(0f);
            }
        }
        for (Binding binding : bindings) {
            if (scroll >= binding.animation.page.end + 1 && binding.last != 1f) {
                binding.run(1f);
            }
        }
        for (Binding binding : bindings) {
            Page page = binding.animation.page;
            if (scroll >= page.start && scroll < page.end + 1) {
                binding.run(page.progress(scroll));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showOrHide(Decor decor, float positionOffset, int positionOffsetPixels) {
        View view = decor.contentView;
        boolean sliding = decor.slideIn && position == decor.page.start - 1 && positionOffset > 0;
        boolean shown = sliding || decor.page.contains(position);

        if (sliding) {
            if (decor.shift == 0f) {
                decor.baseTranslationX = view.getTranslationX();
            }
            int width = viewPager != null ? viewPager.getWidth() : getWidth();
            decor.shift = width - positionOffsetPixels;
            view.setTranslationX(decor.baseTranslationX + decor.shift);
        } else if (decor.shift != 0f) {
            decor.shift = 0f;
            view.setTranslationX(decor.baseTranslationX);
        }

        int visibility = shown ? VISIBLE : INVISIBLE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            if (decor.withLayer) {
                view.setLayerType(shown ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
            }
        }
    }

    private static final class Binding {

        final Decor decor;
        final Animation animation;
        /** Offset last passed to the animation; NaN until it first runs. */
        float last = Float.NaN;

        Binding(Decor decor, Animation animation) {
            this.decor = decor;
            this.animation = animation;
        }

        boolean ran() {
            return !Float.isNaN(last);
        }

        void run(float offset) {
            last = offset;
            animation.onAnimate(decor.contentView, offset, decor.shift);
        }
    }
}
