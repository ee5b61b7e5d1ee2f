/*
 * Robolectric tests of the commonui widgets inside a real Activity. Most tests build a widget,
 * sometimes from attributes made with Robolectric's AttributeSet builder, attach it through
 * show(), and idle the main looper so measure and layout run. Results are then read through the
 * public API, through a RecordingCanvas that captures draw calls, or, for the tab indicator, by
 * reflection on a private field. The pager test wires NubiaPagerTab to a ViewPager itself. It
 * checks tab creation, selection in both directions, and the indicator position in the middle of a
 * scroll.
 */
package cn.dradaria.commonui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.widget.tab.NubiaPagerTab;
import cn.dradaria.commonui.widget.tab.PagerAdapterTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records what a widget draws. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Text passed to drawText, in call order. Nothing is actually drawn, because the overrides
         * skip the superclass calls.
         */
        final List<String> texts = new ArrayList<String>();
        /**
         * Holds only the sweep of the last drawArc call.
         */
        float sweep;

        RecordingCanvas() {
            // A real bitmap gives the Canvas a valid target for any draw calls that are not
            // overridden.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweep = sweepAngle;
        }
    }

    /**
     * The FrameLayout parent gives the view exactly these layout sizes, and idling the looper runs
     * the layout pass that setContentView posts.
     */
    private void show(View view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerTabShowsTheTitlesAndFollowsThePagerAndTaps() throws Exception {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapterTab() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public CharSequence getPageTitle(int position) {
                // Titles are the character plus the position, so tab 2 shows "页2", which the test
                // reads back below.
                return "页" + position;
            }

            public Drawable getIcon(int position) {
                return null;
            }
        });
        // Supplies the drawable that is later read back from the private indicatorDrawable field.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabIndicator, "@drawable/nubia_tab_indicator").build();
        NubiaPagerTab tabs = new NubiaPagerTab(activity, attrs);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, new LinearLayout.LayoutParams(720, 100));
        root.addView(pager, new LinearLayout.LayoutParams(720, 600));
        activity.setContentView(root);
        // Called after the adapter is set, so the tab can make one child per page in its strip,
        // the tab's first child.
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("页2", ((TextView) strip.getChildAt(2).findViewById(R.id.nubia_tab_title)).getText().toString());

        // Tapping a tab must move the pager to that page and mark the tab as selected.
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());

        // The reverse direction: a page change made on the pager must move the selection to tab 1
        // and clear it from tab 2.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());

        // Halfway from page 1 to page 2 the indicator lies halfway between their centres.
        tabs.onPageScrolled(1, 0.5f, 0);
        // Drawing is what places the indicator's bounds, so draw runs before they are read.
        tabs.draw(new Canvas(Bitmap.createBitmap(720, 100, Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field field = NubiaPagerTab.class.getDeclaredField("indicatorDrawable");
        field.setAccessible(true);
        Rect bounds = ((Drawable) field.get(tabs)).getBounds();
        View one = strip.getChildAt(1);
        View two = strip.getChildAt(2);
        // Average of the two tab centres. For example, tabs centred at 360 and 600 give 480. The
        // 1.5 px tolerance allows for the whole-pixel Rect bounds.
        float middle = (one.getLeft() + one.getWidth() / 2f + two.getLeft() + two.getWidth() / 2f) / 2f;
        assertEquals(middle, bounds.exactCenterX(), 1.5f);
    }

    @Test
    public void circleProgressDrawsItsProgressAndText() {
        CircleProgressBar bar = new CircleProgressBar(activity);
        show(bar, 200, 200);
        // A progress above the max is held at the max, which is 100 here.
        bar.setProgress(150);
        assertEquals(100, bar.getProgress());
        bar.setMax(200);
        // 50 of a max of 200 is a quarter, so the arc should sweep 0.25 × 360 = 90 degrees.
        bar.setProgress(50);
        RecordingCanvas canvas = new RecordingCanvas();
        bar.draw(canvas);
        // Exactly one text is drawn, and it is asserted to be "50%".
        assertEquals("[50%]", canvas.texts.toString());
        assertEquals(90f, canvas.sweep, 0.01f);
    }

    @Test
    public void dynamicLayoutButtonShowsTheDownloadProgress() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/nubia_tab_indicator").build();
        NubiaDynamicLayout layout = new NubiaDynamicLayout(activity, attrs);
        show(layout, 300, 80);
        Button button = (Button) layout.findViewById(R.id.download_button);
        assertTrue(button.getBackground() != null);
        layout.setMax(200);
        // Progress and text are set on the layout, but the text is read back from its inner
        // download button.
        layout.setProgress(50);
        layout.setText("下载中 25%");
        assertEquals(50, layout.getProgress());
        assertEquals("下载中 25%", button.getText().toString());
        // Action 0 is ACTION_DOWN. The layout must claim the touch itself before its children see
        // it.
        assertTrue(layout.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
    }

    @Test
    public void dialogLayoutCapsItsHeightAtItsShareOfTheScreen() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxHeightRatio, "0.5").build();
        DialogLinearLayout layout = new DialogLinearLayout(activity, attrs);
        View tall = new View(activity);
        layout.addView(tall, new LinearLayout.LayoutParams(100, 5000));
        show(layout, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals(screenHeight / 2, layout.getMeasuredHeight(), 1);
        assertEquals(300, layout.getMeasuredWidth());
    }

    @Test
    public void floatingButtonTakesItsElevationAndRoundOutline() {
        FloatingActionButton button = new FloatingActionButton(activity);
        show(button, 100, 100);
        // The test expects the elevation to be in place only after a pre-draw pass, so that pass
        // is dispatched by hand.
        button.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.fab_shader), button.getTranslationZ(), 0.01f);
        Outline outline = new Outline();
        // An outline that covers the 100 × 100 view with corner radius 50 is a full circle.
        button.getOutlineProvider().getOutline(button, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 100, 100), rect);
        assertEquals(50f, outline.getRadius(), 0.01f);
    }
}
