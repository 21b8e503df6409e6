/*
 * Lays out its children so the first one gets the box from box(), centred in the layout, while
 * every other child is measured and placed over the full area. Because box() returns the whole
 * area, the first child also fills it and its centring offset works out to zero. gameSize
 * separately computes a render size from the display metrics and a percentage read from
 * render_scale.txt under the app's files dir; it is static and does not depend on any layout pass.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Hosts the game view (the first child) and the remaining children, which are
 * stretched over the whole layout.
 */
public class AspectFrameLayout extends FrameLayout
{
    public AspectFrameLayout(Context context)
    {
        super(context);
    }

    /** The GL render size: the display's long and short side, scaled by
     *  render_scale.txt and rounded down to even values. */
    public static int[] gameSize(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        // Only an Activity context gives access to the window manager's display for
        // getRealMetrics; any other context uses the resource display metrics instead.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        int long_side = Math.max(dm.widthPixels, dm.heightPixels);
        int short_side = Math.min(dm.widthPixels, dm.heightPixels);
        int scale = renderScalePercent(context);
        if (scale != 100) {
            long_side = Math.round(long_side * scale / 100.0f);
            short_side = Math.round(short_side * scale / 100.0f);
        }
        // The long side always comes first, whatever the orientation. Example: 2400x1080 at 51%
        // gives 1224 and round(550.8)=551, and clearing bit 0 lowers 551 to 550.
        return new int[]{ long_side & ~1, short_side & ~1 };
    }

    /** Reads <files>/NOLF2/render_scale.txt, clamped to 50..200 -> 100 on any
     *  error/absence. */
    private static int renderScalePercent(Context context)
    {
        try {
            File f = new File(
                new File(context.getFilesDir(), "NOLF2"), "render_scale.txt");
            if (!f.isFile()) return 100;
            BufferedReader r = new BufferedReader(new FileReader(f));
            try {
                // If the file is empty, readLine returns null and trim throws; if the text is not
                // a number, parseInt throws. Both cases land in the catch and give 100, while the
                // finally still closes the reader.
                int s = Integer.parseInt(r.readLine().trim());
                if (s < 50) s = 50;
                else if (s > 200) s = 200;
                return s;
            } finally {
                r.close();
            }
        } catch (Throwable e) {
            return 100;
        }
    }

    /** Box for the game view: the whole host area. */
    private int[] box(int W, int H)
    {
        return new int[]{ W, H };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int W = MeasureSpec.getSize(widthMeasureSpec);
        int H = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(W, H);
        int[] dst = box(W, H);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (i == 0) {
                c.measure(MeasureSpec.makeMeasureSpec(dst[0], MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(dst[1], MeasureSpec.EXACTLY));
            } else {
                c.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(H, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int w = right - left;
        int h = bottom - top;
        int[] dst = box(w, h);
        int x = (w - dst[0]) / 2;
        int y = (h - dst[1]) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (i == 0) {
                c.layout(x, y, x + dst[0], y + dst[1]);
            } else {
                c.layout(0, 0, w, h);
            }
        }
    }
}
