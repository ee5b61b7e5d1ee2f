/*
 * An ImageView that registers a pre-draw listener when constructed. It can raise itself with a Z
 * translation taken from a dimension resource and set an outline provider.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dradaria.commonui.R;

import unnamed.ButtonOutlineProvider;
import unnamed.PreDrawListener;

public class FloatingActionButton extends ImageView
{

    /**
     * Static entry point that lets code outside this class run the private setupElevation.
     */
    public static void setupElevation(FloatingActionButton fab) {
        fab.setupElevation();
    }

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.getViewTreeObserver().addOnPreDrawListener(
                new PreDrawListener(this));
    }

    /**
     * Setup elevation: shadow and outline
     */
    private void setupElevation() {
        /** Elevation set on the view */
        float mElevationFAB = getResources().getDimensionPixelSize(R.dimen.fab_shader);
        // The Z translation sets the shadow depth, and the outline provider supplies the shape the
        // shadow is cast from.
        this.setTranslationZ(mElevationFAB);
        this.setOutlineProvider(new ButtonOutlineProvider(this));
    }
}
