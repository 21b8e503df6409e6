/*
 * Draws every piece of the touch overlay onto a caller's Canvas using only shapes, paths,
 * gradients and text. The package-visible methods (button, buttonLens, stick, stickLens, tab,
 * padButton, row, caption) build each control from the private helpers ring, ticks, lens, star,
 * icon and fitSize. All of them share one shape Paint, one text Paint, one Path and one RectF, so
 * each call changes the same objects and later calls inherit any setting it did not put back. For
 * that reason shaders, shadow layers and stroke caps are cleared right after the step that needs
 * them, and each step sets its own style before drawing. The typeface is chosen once in the
 * constructor and used for all text.
 */
package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * Hand-drawn visual style for the in-game touch overlay.
 * All drawing is done with android.graphics primitives only (no bitmaps).
 */
final class SpyArt {

    // Palette.
    static final int TEAL_DIM   = 0xFF58A0A0;
    static final int TEAL_DARK  = 0xFF2F6060;
    /**
     * Used as the fill colour of tab labels when the tab is active and of row text when a toggle
     * row is on.
     */
    static final int TEAL       = 0xFF74C6C6;  // accent for the on-state
    /**
     * Rim colour that caption strokes behind every piece of text.
     */
    static final int OUTLINE    = 0xFF1A1208;
    /**
     * Endpoints of the diagonal bevel gradient used by ring, tab and row. button and stick use the
     * same RGB values with a lower alpha (0xD9, 0x99).
     */
    private static final int SILVER_LIGHT = 0xFFE6E6EA;
    private static final int SILVER_DARK  = 0xFF5C5C68;

    /**
     * Shared shape paint. Style, colour and stroke width stay as the last call left them, so every
     * drawing step sets its own style first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Typeface and centre alignment are fixed in the constructor. Size, style, colour and stroke
     * width change on every caption call.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path. It is reset before each new shape, so no figure keeps segments from an earlier
     * one.
     */
    private final Path path = new Path();
    /**
     * Scratch rectangle, overwritten before each oval, arc or shadow that needs bounds.
     */
    private final RectF rect = new RectF();
    private Typeface face;

    /**
     * Picks the single typeface used for every caption, tab and row label.
     */
    SpyArt(Context ctx) {
        // createFromAsset throws when the asset cannot be read. Catching Throwable falls back to a
        // bold system serif, so construction does not fail when the font is missing.
        try {
            face = Typeface.createFromAsset(ctx.getAssets(), "fonts/Bevan-Regular.ttf");
        } catch (Throwable e) {
            face = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        }
        // When the overlay's sRu flag is set, a bold condensed sans-serif replaces whichever face
        // was loaded, even if the asset loaded without error.
        if (TouchGamepadOverlay.sRu) {
            face = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        textPaint.setTypeface(face);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // Text with a dark rim, reading as engraved metal.

    void caption(Canvas c, String t, float cx, float cy, float size, int fill) {
        // Draws the string twice at the same baseline: first a thick stroke in OUTLINE, then the
        // fill colour on top. The fill covers the inner half of the stroke, so only an outer rim
        // shows. Reversing the order would hide the fill. The call leaves textPaint in FILL style
        // with the given colour.
        textPaint.setTextSize(size);
        // cy is treated as the visual centre of the text, so the baseline is moved down by about a
        // third of the size. For example, size 30 puts the baseline 10.2 px below cy.
        float y = cy + size * 0.34f;
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        // The rim is 22% of the text size but never under 2 px. Size 20 gives 4.4 px; size 8 gives
        // 2 px.
        textPaint.setStrokeWidth(Math.max(2f, size * 0.22f));
        textPaint.setColor(OUTLINE);
        c.drawText(t, cx, y, textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(fill);
        c.drawText(t, cx, y, textPaint);
    }

    /** Text size that fits maxWidth (never scales above max). */
    private float fitSize(String t, float maxWidth, float max) {
        // Measures at the maximum size and scales down in proportion, on the assumption that width
        // grows linearly with size. Example: max 24 with a measured width of 150 and maxWidth 100
        // gives 24 × 100 / 150 = 16. An empty string measures 0 and gets max. The call also leaves
        // textPaint at size max, which caption later overwrites.
        textPaint.setTextSize(max);
        float w = textPaint.measureText(t);
        return w > maxWidth ? max * maxWidth / w : max;
    }

    // Rims & tick rings.

    private void ring(Canvas c, float cx, float cy, float r, float width) {
        // The gradient runs diagonally across the circle's bounding box, light at top-left and
        // dark at bottom-right. The stroke is centred on r, so half the width lies inside the
        // circle and half outside.
        paint.setShader(new LinearGradient(cx - r, cy - r, cx + r, cy + r, SILVER_LIGHT, SILVER_DARK, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        c.drawCircle(cx, cy, r, paint);
        // While a shader is set it replaces the paint colour, so it must be cleared or the next
        // setColor fill would still draw the gradient.
        paint.setShader(null);
    }

    /**
     * Draws count radial strokes from radius r0 to r1, evenly spaced from angle 0. Because screen
     * y grows downward, count 4 places them right, down, left and up. A count of 0 draws nothing
     * and never divides, since the loop body does not run.
     */
    private void ticks(Canvas c, float cx, float cy, float r0, float r1, int count, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        for (int i = 0; i < count; i++) {
            double a = 2 * Math.PI * i / count;
            float cs = (float) Math.cos(a), sn = (float) Math.sin(a);
            c.drawLine(cx + cs * r0, cy + sn * r0, cx + cs * r1, cy + sn * r1, paint);
        }
        // Puts the default BUTT cap back so later strokes on the shared paint are not rounded.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** Glass lens surface. */
    private void lens(Canvas c, float cx, float cy, float rr) {
        // Fills a disc with a three-stop radial gradient whose centre is moved up and left and
        // whose radius is 1.5 rr. With rr 100 the centre sits about 46 px off the disc centre, so
        // the farthest edge is about 146 px away and the darkest stop at 150 px is almost, but not
        // fully, reached at the lower right.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new RadialGradient(cx - rr * 0.3f, cy - rr * 0.35f, rr * 1.5f,
                new int[]{ 0xFF7A2038, 0xFF35202E, 0xFF17151B }, new float[]{ 0f, 0.55f, 1f }, Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, rr, paint);
        paint.setShader(null);
    }

    // Face buttons ( jewels ).

    void button(Canvas c, float cx, float cy, float r, boolean down, String action, String label) {
        // Marks a glyph-only button: QS, QL, ESC, or any two-character action of S followed by a
        // digit. SE, SU and ST do not qualify because their second character is a letter.
        boolean tech = action.equals("QS") || action.equals("QL") || action.equals("ESC")
                || (action.length() == 2 && action.charAt(0) == 'S' && Character.isDigit(action.charAt(1)));
        if (tech) {
            // Bare glyph with a dark halo
            paint.setShadowLayer(r * 0.25f, 0, 0, 0xE6000000);
            textPaint.setShadowLayer(r * 0.25f, 0, 0, 0xE6000000);
            // Glyph-only buttons get no plate. The idle colour has alpha 0x73, so the glyph is
            // faint until pressed.
            icon(c, action, cx, cy, r * 0.42f, down ? 0xFFA8DCDC : 0x7358A0A0);
            // The shadows are cleared before the early return so no later drawing on the shared
            // paints picks up the halo.
            paint.clearShadowLayer();
            textPaint.clearShadowLayer();
            return;
        }
        // Round plate, with a highlighted rim when pressed
        float rr = r * 0.9f * (down ? 0.95f : 1f);
        paint.setStyle(Paint.Style.FILL);
        // Translucent fill: a teal tint when pressed, a dark tint otherwise.
        paint.setColor(down ? 0x8C2A6068 : 0x6117151B);
        c.drawCircle(cx, cy, rr, paint);
        if (down) {
            paint.setStyle(Paint.Style.STROKE);
            // The pressed rim is a solid teal stroke at least 2 px wide.
            paint.setStrokeWidth(Math.max(2f, r * 0.06f));
            paint.setColor(0xE658A0A0);
            c.drawCircle(cx, cy, rr, paint);
        } else {
            // The idle rim is the silver bevel at alpha 0xD9, a thinner stroke of at least 1.5 px.
            paint.setStrokeWidth(Math.max(1.5f, r * 0.045f));
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(new LinearGradient(cx - rr, cy - rr, cx + rr, cy + rr, 0xD9E6E6EA, 0xD95C5C68, Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, rr, paint);
            paint.setShader(null);
        }
        // Glyph, with a caption under it for the aim buttons
        String lbl = action.equals("AN") ? TouchGamepadOverlay.tr("AIM", "\u041d\u0410\u0412\u041e\u0414")
                   : action.equals("AA") ? TouchGamepadOverlay.tr("AUTO", "\u0410\u0412\u0422\u041e") : null;
        // Only AN and AA get a caption, which is the string TouchGamepadOverlay.tr returns for the
        // pair shown. Every other action goes to the centred glyph branch.
        if (lbl != null) {
            // With a caption, the glyph moves up 0.16 r and shrinks to 0.30 r to make room below
            // it.
            icon(c, action, cx, cy - r * 0.16f, r * 0.30f, down ? 0xFFA8DCDC : 0xD958A0A0);
            // The caption must fit 1.2 plate radii and is capped at 0.24 r. With r 100 idle, that
            // is at most 108 px wide and 24 px tall.
            float ts = fitSize(lbl, rr * 1.2f, r * 0.24f);
            caption(c, lbl, cx, cy + r * 0.42f, ts, down ? 0xFFA8DCDC : 0xD958A0A0);
        } else {
            // Without a caption, the glyph is centred at 0.36 r.
            icon(c, action, cx, cy, r * 0.36f, down ? 0xFFA8DCDC : 0xD958A0A0);
        }
    }

    /** Round button drawn as a small lens. */
    void buttonLens(Canvas c, float cx, float cy, float r, boolean down, String action, String label) {
        // The whole lens shrinks 6% while pressed, so every later ring, tick and label scales with
        // it.
        float rr = down ? r * 0.94f : r;
        // Mount shadow + lens + pressed glow
        paint.setStyle(Paint.Style.FILL);
        // A dark disc 2% larger and 7% lower than the lens shows as a shadow crescent under its
        // bottom edge.
        paint.setColor(0x66000000);
        c.drawCircle(cx, cy + rr * 0.07f, rr * 1.02f, paint);
        lens(c, cx, cy, rr);
        if (down) {
            paint.setStyle(Paint.Style.FILL);
            // The glow is transparent inside 35% of the radius and ramps to translucent teal at
            // the rim, so a pressed lens brightens only around its edge.
            paint.setShader(new RadialGradient(cx, cy, rr,
                    new int[]{ 0x0058A0A0, 0x8858A0A0 }, new float[]{ 0.35f, 1f }, Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, rr, paint);
            paint.setShader(null);
        }
        // Tick scale over the lens, icon and text under it
        ticks(c, cx, cy, rr * 0.80f, rr * 0.87f, 36, 0x88C9C9D0, Math.max(1f, rr * 0.02f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xAA58A0A0);
        paint.setStrokeWidth(Math.max(1f, rr * 0.025f));
        // A thin teal circle at 0.74 rr, just inside the tick band.
        c.drawCircle(cx, cy, rr * 0.74f, paint);
        // The silver ring is centred at 0.93 rr and is 0.14 rr wide, so it covers 0.86 to 1.00 rr
        // and overlaps the outer ends of the ticks.
        ring(c, cx, cy, rr * 0.93f, rr * 0.14f);
        // A newline in the label means multiple lines, which get a smaller maximum text size.
        boolean wide = label != null && label.indexOf('\n') >= 0;
        // A non-empty label shrinks the icon from 0.38 to 0.30 rr and lifts it 0.2 rr so the text
        // fits underneath.
        float iconR = rr * (label == null || label.isEmpty() ? 0.38f : 0.30f);
        icon(c, action, cx, cy - (label == null || label.isEmpty() ? 0 : rr * 0.2f), iconR,
                down ? 0xFFA8DCDC : TEAL_DIM);
        if (label != null && !label.isEmpty()) {
            // split drops trailing empty strings, so a label made only of newlines yields no
            // lines. The icon is still lifted, but no text is drawn.
            String[] lines = label.split("\n");
            // The maximum size is 0.20 rr for multi-line labels and 0.24 rr for single lines.
            float maxSize = rr * (wide ? 0.20f : 0.24f);
            float size = 0f;
            for (String ln : lines)
                size = Math.max(size, fitSize(ln, rr * 1.25f, maxSize));
            // Falls back to maxSize when no line produced a positive size, for example when there
            // are no lines, and never exceeds maxSize.
            size = Math.min(maxSize, size > 0f ? size : maxSize);
            float startY = cy + rr * 0.36f - (lines.length - 1) * size * 0.55f;
            for (int i = 0; i < lines.length; i++) {
                // Each line is refitted to 1.25 rr of width with the shared size as its cap.
                float ts = fitSize(lines[i], rr * 1.25f, size);
                caption(c, lines[i], cx, startY + i * size * 1.1f, ts,
                        down ? 0xFFA8DCDC : TEAL_DIM);
            }
        }
    }

    // Movement stick.

    void stick(Canvas c, float cx, float cy, float r, float kx, float ky) {
        // Mount ring
        paint.setStyle(Paint.Style.STROKE);
        // The mount ring is a translucent silver stroke at 0.95 r, at least 1.5 px wide.
        paint.setStrokeWidth(Math.max(1.5f, r * 0.02f));
        paint.setShader(new LinearGradient(cx - r, cy - r, cx + r, cy + r, 0x99E6E6EA, 0x995C5C68, Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, r * 0.95f, paint);
        paint.setShader(null);
        // Four cardinal ticks from 0.88 to 0.95 r, drawn after the ring so they sit on top of it.
        ticks(c, cx, cy, r * 0.88f, r * 0.95f, 4, 0xB358A0A0, Math.max(2f, r * 0.022f));
        // the floating knob, offset by the stick deflection
        float bx = cx + kx * r, by = cy + ky * r;
        // kx and ky are the deflection in units of r and are not clamped here. With r 200 and kx
        // 0.5 the knob centre is 100 px right; magnitude 1 puts it on r, just outside the mount
        // ring. The knob radius is 0.30 r.
        float br = r * 0.30f;
        paint.setStyle(Paint.Style.FILL);
        // Translucent dark knob body, drawn before its silver rim.
        paint.setColor(0x7317151B);
        c.drawCircle(bx, by, br, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, br * 0.07f));
        paint.setShader(new LinearGradient(bx - br, by - br, bx + br, by + br, 0xD9E6E6EA, 0xD95C5C68, Shader.TileMode.CLAMP));
        c.drawCircle(bx, by, br, paint);
        paint.setShader(null);
        // Faceted four-point star on the knob, at 0.55 of the knob radius.
        star(c, bx, by, br * 0.55f, 0xFFE8B7C4, 0xFF5A1228);
    }

    // Aim compass disc

    void stickLens(Canvas c, float cx, float cy, float r, float kx, float ky) {
        // Aim disc
        paint.setStyle(Paint.Style.FILL);
        // The null positions array spreads the two colours evenly from the centre to r.
        paint.setShader(new RadialGradient(cx, cy, r, new int[]{ 0x55201A24, 0x99100E14 }, null, Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, r, paint);
        paint.setShader(null);

        // 72 faint minor ticks, one every 5°.
        ticks(c, cx, cy, r * 0.86f, r * 0.92f, 72, 0x66C9C9D0, Math.max(1f, r * 0.012f));
        // Four longer, brighter cardinal ticks, drawn after the minor ones so they sit on top.
        ticks(c, cx, cy, r * 0.80f, r * 0.93f, 4, 0xCC58A0A0, Math.max(2f, r * 0.03f));
        // Silver rim at 0.97 r.
        ring(c, cx, cy, r * 0.97f, r * 0.05f);
        // Cardinal engravings
        float e = r * 0.68f, ts = r * 0.13f;
        // Each letter sits 0.68 r from the centre at size 0.13 r. caption shifts the baseline, so
        // the letters are centred on those points.
        caption(c, "N", cx, cy - e, ts, TEAL_DIM);
        caption(c, "S", cx, cy + e, ts, TEAL_DIM);
        caption(c, "W", cx - e, cy, ts, TEAL_DIM);
        caption(c, "E", cx + e, cy, ts, TEAL_DIM);
        // Floating compass lens
        float nx = cx + kx * r, ny = cy + ky * r;
        // The compass lens has radius 0.38 r and follows the deflection the same way the stick
        // knob does.
        float nr = r * 0.38f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        // Shadow disc 8% of the lens radius lower, drawn before the lens.
        c.drawCircle(nx, ny + nr * 0.08f, nr, paint);
        lens(c, nx, ny, nr);
        ring(c, nx, ny, nr * 0.92f, nr * 0.12f);
        // Star at 0.62 of the lens radius.
        star(c, nx, ny, nr * 0.62f, 0xFFE8B7C4, 0xFF5A1228);
    }

    /**
     * Draws four arms pointing right, down, left and up. Each arm is two triangles that share the
     * tip at r and the centre. (cs, sn) runs along the arm and (sx, sy) is perpendicular to it.
     * The lit triangle takes the +perpendicular corner at 0.2 r and the dark one the
     * −perpendicular corner. Example, first arm with r 10: tip (cx+10, cy), lit corner (cx+2,
     * cy+2), dark corner (cx+2, cy−2).
     */
    private void star(Canvas c, float cx, float cy, float r, int litColor, int darkColor) {
        for (int k = 0; k < 4; k++) {
            double a = Math.PI * k / 2;
            float cs = (float) Math.cos(a), sn = (float) Math.sin(a);
            // Each arm in two facet tones
            float sx = -sn, sy = cs; // perpendicular
            // The path is reset before each triangle so each fill covers only its own facet.
            path.reset();
            path.moveTo(cx + cs * r, cy + sn * r);
            path.lineTo(cx + (cs + sx) * r * 0.2f, cy + (sn + sy) * r * 0.2f);
            path.lineTo(cx, cy);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(litColor);
            c.drawPath(path, paint);
            path.reset();
            path.moveTo(cx + cs * r, cy + sn * r);
            path.lineTo(cx + (cs - sx) * r * 0.2f, cy + (sn - sy) * r * 0.2f);
            path.lineTo(cx, cy);
            path.close();
            paint.setColor(darkColor);
            c.drawPath(path, paint);
        }
    }

    // Tabs ( indicator plates )

    void tab(Canvas c, RectF b, String label, boolean active) {
        // Corner radius is 28% of the plate height.
        float r = b.height() * 0.28f;
        // Drop shadow
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x77000000);
        // The shadow is the plate shifted down by 5% of its height, drawn first so the plate
        // covers all but the lower rim.
        rect.set(b.left, b.top + b.height() * 0.05f, b.right, b.bottom + b.height() * 0.05f);
        c.drawRoundRect(rect, r, r, paint);
        // Plate
        LinearGradient g = new LinearGradient(0, b.top, 0, b.bottom,
                active ? 0xEE2A6068 : 0xEE3A1A2A,
                active ? 0xEE0E2A30 : 0xEE17151B, Shader.TileMode.CLAMP);
        // The paint is still in FILL style from the shadow step. The vertical gradient is teal for
        // the active tab and dark plum otherwise.
        paint.setShader(g);
        c.drawRoundRect(b, r, r, paint);
        paint.setShader(null);
        // Bevel ring
        paint.setStyle(Paint.Style.STROKE);
        // Bevel stroke of at least 1.5 px, 6% of the height.
        paint.setStrokeWidth(Math.max(1.5f, b.height() * 0.06f));
        paint.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom, SILVER_LIGHT, SILVER_DARK, Shader.TileMode.CLAMP));
        c.drawRoundRect(b, r, r, paint);
        paint.setShader(null);
        // Engraved text
        float ts = fitSize(label, b.width() * 0.84f, b.height() * 0.50f);
        // The active tab uses the brighter TEAL.
        caption(c, label, b.centerX(), b.centerY(), ts, active ? TEAL : TEAL_DIM);
    }

    // Face button laid out in a rect.
    void padButton(Canvas c, RectF b, String action, boolean down) {
        // Button radius is half the rect's width, so the height is not used. A square rect gives a
        // face button that fills it.
        button(c, b.centerX(), b.centerY(), b.width() * 0.5f, down, action, "");
    }

    // Toggle row.

    void row(Canvas c, RectF b, String label, boolean on, boolean showOnOff) {
        // Corner radius is 30% of the row height.
        float r = b.height() * 0.30f;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, 0xEE2B1824, 0xEE15131A, Shader.TileMode.CLAMP));
        c.drawRoundRect(b, r, r, paint);
        paint.setShader(null);
        // The on-state tint is drawn over the gradient base, still in FILL style, only when the
        // on/off state is shown.
        if (showOnOff && on) {
            paint.setColor(0x6658A0A0);
            c.drawRoundRect(b, r, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.5f, b.height() * 0.05f));
        paint.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom, SILVER_LIGHT, SILVER_DARK, Shader.TileMode.CLAMP));
        c.drawRoundRect(b, r, r, paint);
        paint.setShader(null);
        // When showOnOff is set, appends the string TouchGamepadOverlay.tr returns for the
        // matching pair. Each pair begins with three spaces that separate it from the label.
        String text = label + (showOnOff ? (on ? TouchGamepadOverlay.tr("   ON", "   \u0412\u041a\u041b") : TouchGamepadOverlay.tr("   OFF", "   \u0412\u042b\u041a\u041b")) : "");
        // Text must fit 90% of the width and is capped at 46% of the height.
        float ts = fitSize(text, b.width() * 0.9f, b.height() * 0.46f);
        caption(c, text, b.centerX(), b.centerY(), ts, (showOnOff && on) ? TEAL : TEAL_DIM);
    }

    // Drawn vector icons

    private void strokeStyle(float w, int color) {
        // Sets stroke style with round caps and joins. icon calls this first, so an earlier icon
        // that switched to FILL cannot leak its style into the next one.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
    }

    private void icon(Canvas c, String action, float cx, float cy, float r, int color) {
        // Stroke width is 20% of the glyph radius but at least 2 px. Cases that switch the paint
        // to FILL keep it until the next strokeStyle call.
        strokeStyle(Math.max(2f, r * 0.2f), color);
        switch (action) {
            // Two v chevrons 0.5 r apart, their pair centred slightly above cy.
            case "B": { // two stacked downward chevrons
                float w = r * 0.75f;
                chevron(c, cx, cy - r * 0.35f, w, false);
                chevron(c, cx, cy + r * 0.15f, w, false);
                break;
            }
            case "A": { // two upward chevrons
                float w = r * 0.75f;
                chevron(c, cx, cy - r * 0.15f, w, true);
                chevron(c, cx, cy + r * 0.35f, w, true);
                break;
            }
            // A filled circle above a filled trapezoid that widens downward.
            case "X": {
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(cx, cy - r * 0.25f, r * 0.42f, paint);
                path.reset();
                path.moveTo(cx - r * 0.22f, cy);
                path.lineTo(cx + r * 0.22f, cy);
                path.lineTo(cx + r * 0.42f, cy + r * 0.9f);
                path.lineTo(cx - r * 0.42f, cy + r * 0.9f);
                path.close();
                c.drawPath(path, paint);
                break;
            }
            case "Y": {
                rect.set(cx - r * 0.8f, cy - r * 0.8f, cx + r * 0.8f, cy + r * 0.8f);
                c.drawArc(rect, -60, 290, false, paint);
                float ex = cx + (float) Math.cos(Math.toRadians(-60)) * r * 0.8f;
                float ey = cy + (float) Math.sin(Math.toRadians(-60)) * r * 0.8f;
                path.reset();
                path.moveTo(ex + r * 0.1f, ey - r * 0.55f);
                path.lineTo(ex, ey);
                path.lineTo(ex + r * 0.62f, ey + r * 0.12f);
                c.drawPath(path, paint);
                break;
            }
            case "LB":
            case "RB": {
                // dir mirrors the shape horizontally. For LB the apex points left and the bar sits
                // on the right at 0.7 r.
                float dir = action.equals("LB") ? -1 : 1;
                // Arrow head with a bar behind it
                path.reset();
                path.moveTo(cx - dir * r * 0.15f, cy - r * 0.7f);
                path.lineTo(cx + dir * r * 0.55f, cy);
                path.lineTo(cx - dir * r * 0.15f, cy + r * 0.7f);
                c.drawPath(path, paint);
                c.drawLine(cx - dir * r * 0.7f, cy - r * 0.45f, cx - dir * r * 0.7f, cy + r * 0.45f, paint);
                break;
            }
            case "PD": { // gamepad
                rect.set(cx - r * 0.9f, cy - r * 0.55f, cx + r * 0.9f, cy + r * 0.55f);
                c.drawRoundRect(rect, r * 0.45f, r * 0.45f, paint);
                // A plus sign on the left and two filled dots on the right inside the rounded
                // body.
                c.drawLine(cx - r * 0.5f, cy, cx - r * 0.1f, cy, paint);
                c.drawLine(cx - r * 0.3f, cy - r * 0.2f, cx - r * 0.3f, cy + r * 0.2f, paint);
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(cx + r * 0.25f, cy + r * 0.12f, r * 0.1f, paint);
                c.drawCircle(cx + r * 0.52f, cy - r * 0.12f, r * 0.1f, paint);
                break;
            }
            case "MS": { // page with lines
                rect.set(cx - r * 0.6f, cy - r * 0.8f, cx + r * 0.6f, cy + r * 0.8f);
                c.drawRoundRect(rect, r * 0.12f, r * 0.12f, paint);
                // Three lines at −0.4 r, 0 and +0.4 r.
                for (int i = -1; i <= 1; i++)
                    c.drawLine(cx - r * 0.3f, cy + i * r * 0.4f, cx + r * 0.3f, cy + i * r * 0.4f, paint);
                break;
            }
            case "SE": { // two overlapping windows
                rect.set(cx - r * 0.75f, cy - r * 0.5f, cx + r * 0.25f, cy + r * 0.5f);
                c.drawRoundRect(rect, r * 0.15f, r * 0.15f, paint);
                rect.set(cx - r * 0.25f, cy - r * 0.1f, cx + r * 0.75f, cy + r * 0.9f);
                c.drawRoundRect(rect, r * 0.15f, r * 0.15f, paint);
                break;
            }
            case "SU": { // sliders
                for (int i = -1; i <= 1; i++) {
                    float y = cy + i * r * 0.55f;
                    c.drawLine(cx - r * 0.8f, y, cx + r * 0.8f, y, paint);
                    // Knobs sit at −0.3, +0.3 and +0.1 r for the top, middle and bottom tracks.
                    // Style flips to FILL for each knob and back to STROKE so the next track is
                    // stroked.
                    float kx = cx + (i == 0 ? 0.3f : i < 0 ? -0.3f : 0.1f) * r;
                    paint.setStyle(Paint.Style.FILL);
                    c.drawCircle(kx, y, r * 0.2f, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
                break;
            }
            case "IV": { // case with handle
                rect.set(cx - r * 0.8f, cy - r * 0.35f, cx + r * 0.8f, cy + r * 0.7f);
                c.drawRoundRect(rect, r * 0.15f, r * 0.15f, paint);
                rect.set(cx - r * 0.35f, cy - r * 0.75f, cx + r * 0.35f, cy - r * 0.35f);
                c.drawRoundRect(rect, r * 0.1f, r * 0.1f, paint);
                // Horizontal line across the body, 0.1 r below centre.
                c.drawLine(cx - r * 0.8f, cy + r * 0.1f, cx + r * 0.8f, cy + r * 0.1f, paint);
                break;
            }
            // A small circle at lower left, a line to a point at 0.45 r that forks into two short
            // strokes, and a vertical line ending in an upward arrowhead.
            case "BD": {
                float oy = cy + r * 0.62f;
                c.drawCircle(cx - r * 0.68f, oy, r * 0.17f, paint);
                c.drawLine(cx - r * 0.48f, oy, cx + r * 0.45f, oy, paint);
                c.drawLine(cx + r * 0.45f, oy, cx + r * 0.9f, oy - r * 0.18f, paint);
                c.drawLine(cx + r * 0.45f, oy, cx + r * 0.9f, oy + r * 0.12f, paint);
                c.drawLine(cx, oy - r * 0.32f, cx, cy - r * 0.9f, paint);
                path.reset();
                path.moveTo(cx - r * 0.32f, cy - r * 0.58f);
                path.lineTo(cx, cy - r * 0.9f);
                path.lineTo(cx + r * 0.32f, cy - r * 0.58f);
                c.drawPath(path, paint);
                break;
            }
            case "ST": { // bars
                for (int i = -1; i <= 1; i++) {
                    c.drawLine(cx - r * 0.75f, cy + i * r * 0.5f, cx + r * 0.75f, cy + i * r * 0.5f, paint);
                }
                break;
            }
            case "FL": { // light bulb with rays
                float bcy = cy - r * 0.2f;
                float br = r * 0.45f;
                rect.set(cx - br, bcy - br, cx + br, bcy + br);
                // The arc runs from 140° through 400°, leaving a gap from 40° to 140° around
                // straight down. The neck lines continue from that gap.
                c.drawArc(rect, 140, 260, false, paint);          // bulb
                c.drawLine(cx - br * 0.64f, bcy + br * 0.77f, cx - br * 0.4f, cy + r * 0.5f, paint); // left neck
                c.drawLine(cx + br * 0.64f, bcy + br * 0.77f, cx + br * 0.4f, cy + r * 0.5f, paint); // right neck
                c.drawLine(cx - br * 0.4f, cy + r * 0.5f, cx + br * 0.4f, cy + r * 0.5f, paint);    // base
                c.drawLine(cx - br * 0.3f, cy + r * 0.75f, cx + br * 0.3f, cy + r * 0.75f, paint);  // lower base
                // Five rays at −170°, −130°, −90°, −50° and −10°, each from 1.35 to 1.75 bulb
                // radii.
                for (int a = -2; a <= 2; a++) {                  // rays above the bulb
                    double rad = Math.toRadians(a * 40 - 90);
                    float dx = (float) Math.cos(rad), dy = (float) Math.sin(rad);
                    c.drawLine(cx + dx * br * 1.35f, bcy + dy * br * 1.35f,
                               cx + dx * br * 1.75f, bcy + dy * br * 1.75f, paint);
                }
                break;
            }
            case "CH": { // lightning bolt
                path.reset();
                // A closed six-point zigzag from upper right to lower left, stroked in outline.
                path.moveTo(cx + r * 0.25f, cy - r * 0.9f);
                path.lineTo(cx - r * 0.45f, cy + r * 0.1f);
                path.lineTo(cx, cy + r * 0.1f);
                path.lineTo(cx - r * 0.25f, cy + r * 0.9f);
                path.lineTo(cx + r * 0.45f, cy - r * 0.15f);
                path.lineTo(cx, cy - r * 0.15f);
                path.close();
                c.drawPath(path, paint);
                break;
            }
            case "CP": { // compass: circle with a filled needle
                // Outline circle with an upward needle filled after switching to FILL.
                c.drawCircle(cx, cy, r * 0.75f, paint);
                path.reset();
                path.moveTo(cx, cy - r * 0.6f);
                path.lineTo(cx + r * 0.22f, cy + r * 0.2f);
                path.lineTo(cx - r * 0.22f, cy + r * 0.2f);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                c.drawPath(path, paint);
                break;
            }
            case "UN": { // curved arrow
                rect.set(cx - r * 0.7f, cy - r * 0.5f, cx + r * 0.7f, cy + r * 0.9f);
                // The arc starts at the left (180°), passes over the top and stops at 50°. The
                // shaft starts at the arc's left end, (cx − 0.7 r, cy + 0.2 r), and ends in a
                // downward head.
                c.drawArc(rect, 180, 230, false, paint);
                c.drawLine(cx - r * 0.7f, cy + r * 0.2f, cx - r * 0.7f, cy + r * 0.7f, paint);
                c.drawLine(cx - r * 0.7f, cy + r * 0.7f, cx - r * 1.0f, cy + r * 0.35f, paint);
                c.drawLine(cx - r * 0.7f, cy + r * 0.7f, cx - r * 0.4f, cy + r * 0.35f, paint);
                break;
            }
            case "AN": { // aim -- compass rose / crosshair
                // Ring at 0.42 r with a tiny centre circle at 0.06 r.
                c.drawCircle(cx, cy, r * 0.42f, paint);
                c.drawCircle(cx, cy, r * 0.06f, paint);
                for (int d = 0; d < 4; d++) {
                    double a = Math.PI * d / 2;
                    float x = (float) Math.cos(a), y = (float) Math.sin(a);
                    float nx = -y, ny = x;
                    // Each spoke runs from r inward to 0.62 r. The two head points lie 0.18 r
                    // further out and to each side, so the V points toward the centre.
                    c.drawLine(cx + x * r, cy + y * r, cx + x * r * 0.62f, cy + y * r * 0.62f, paint);
                    path.reset();
                    path.moveTo(cx + x * r * 0.62f + (x + nx) * r * 0.18f, cy + y * r * 0.62f + (y + ny) * r * 0.18f);
                    path.lineTo(cx + x * r * 0.62f, cy + y * r * 0.62f);
                    path.lineTo(cx + x * r * 0.62f + (x - nx) * r * 0.18f, cy + y * r * 0.62f + (y - ny) * r * 0.18f);
                    c.drawPath(path, paint);
                }
                break;
            }
            case "AM": { // open magazine with raised bullet
                path.reset();
                path.moveTo(cx - r * 0.35f, cy + r * 0.8f);
                path.lineTo(cx - r * 0.35f, cy - r * 0.2f);
                // The quadratic's control point is at cy − r, so the rounded top peaks at
                // 0.25(−0.2) + 0.5(−1) + 0.25(−0.2) = −0.6 r.
                path.quadTo(cx, cy - r * 1.0f, cx + r * 0.35f, cy - r * 0.2f);
                path.lineTo(cx + r * 0.35f, cy + r * 0.8f);
                path.close();
                c.drawPath(path, paint);
                // Crossbar 0.2 r below centre.
                c.drawLine(cx - r * 0.35f, cy + r * 0.2f, cx + r * 0.35f, cy + r * 0.2f, paint);
                break;
            }
            case "AA": { // autoaim -- magic burst
                // Outline circle at 0.85 r around the filled star.
                c.drawCircle(cx, cy, r * 0.85f, paint);
                path.reset();
                for (int i = 0; i < 12; i++) {
                    double a = Math.PI * i / 6 - Math.PI / 2;
                    // 12 vertices alternate between 0.55 r and 0.24 r, giving six points with the
                    // first at the top.
                    float rr = (i % 2 == 0) ? r * 0.55f : r * 0.24f;
                    float x = cx + (float) Math.cos(a) * rr, y = cy + (float) Math.sin(a) * rr;
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                c.drawPath(path, paint);
                break;
            }
            case "RT": { // eight-pointed burst
                path.reset();
                for (int i = 0; i < 16; i++) {
                    double a = Math.PI * i / 8 - Math.PI / 2;
                    // 16 vertices alternate between 0.95 r and 0.42 r, giving eight points with
                    // the first at the top.
                    float rr = (i % 2 == 0) ? r * 0.95f : r * 0.42f;
                    float x = cx + (float) Math.cos(a) * rr, y = cy + (float) Math.sin(a) * rr;
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                c.drawPath(path, paint);
                break;
            }
            case "LT": { // crosshair
                c.drawCircle(cx, cy, r * 0.55f, paint);
                float outer = r * 0.95f;
                // The four lines stop 0.3 r from the centre, leaving the middle open inside the
                // 0.55 r circle.
                float inner = r * 0.3f;
                c.drawLine(cx, cy - outer, cx, cy - inner, paint);
                c.drawLine(cx, cy + inner, cx, cy + outer, paint);
                c.drawLine(cx - outer, cy, cx - inner, cy, paint);
                c.drawLine(cx + inner, cy, cx + outer, cy, paint);
                break;
            }
            case "S1":
            case "S2":
            case "S3":
            case "S4":
            case "S5":
            case "S6": // slot number
                // Draws the digit as text at 1.7 r through caption, so it uses textPaint and any
                // shadow button set on it. S7 to S9 and S0 pass button's glyph-only test but are
                // not listed here, so they fall to the default circle.
                caption(c, action.substring(1), cx, cy, r * 1.7f, color);
                break;
            case "ESC": { // special keys: small engraved X
                // An X whose arms reach 0.65 r along each axis.
                float a = r * 0.65f;
                c.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
                c.drawLine(cx + a, cy - a, cx - a, cy + a, paint);
                break;
            }
            case "LL":
            case "LR": { // hooked bent pin
                boolean mirror = action.equals("LR");
                // save and restore scope the mirror transform to this glyph. LR is LL flipped
                // around the glyph centre.
                c.save();
                if (mirror)
                    c.scale(-1, 1, cx, cy);
                c.drawLine(cx + r * 0.55f, cy + r * 0.7f, cx - r * 0.35f, cy - r * 0.7f, paint);
                rect.set(cx - r * 0.9f, cy - r * 0.9f, cx + r * 0.9f, cy + r * 0.9f);
                // The arc from 200° sweeping 140° forms the hook across the top.
                c.drawArc(rect, 200, 140, false, paint);
                c.restore();
                break;
            }
            case "QS": { // floppy disk: case with slider window and label
                // Square body with a window rectangle at the top edge and a larger label rectangle
                // near the bottom.
                rect.set(cx - r * 0.75f, cy - r * 0.75f, cx + r * 0.75f, cy + r * 0.75f);
                c.drawRoundRect(rect, r * 0.15f, r * 0.15f, paint);
                rect.set(cx - r * 0.4f, cy - r * 0.75f, cx + r * 0.4f, cy - r * 0.15f);
                c.drawRect(rect, paint);
                rect.set(cx - r * 0.45f, cy + r * 0.2f, cx + r * 0.45f, cy + r * 0.75f);
                c.drawRect(rect, paint);
                break;
            }
            case "QL": { // down arrow into a tray
                float s = r * 0.75f;
                // A tray of a base line and two short side walls, with a shaft and a downward head
                // ending just above the base.
                c.drawLine(cx - s, cy + s, cx + s, cy + s, paint);
                c.drawLine(cx - s, cy + r * 0.3f, cx - s, cy + s, paint);
                c.drawLine(cx + s, cy + r * 0.3f, cx + s, cy + s, paint);
                c.drawLine(cx, cy - r * 0.8f, cx, cy + r * 0.35f, paint);
                path.reset();
                path.moveTo(cx - r * 0.45f, cy - r * 0.05f);
                path.lineTo(cx, cy + r * 0.4f);
                path.lineTo(cx + r * 0.45f, cy - r * 0.05f);
                c.drawPath(path, paint);
                break;
            }
            case "WK": { // two footprints
                for (int i = 0; i < 2; i++) {
                    // The first print sits lower-left and the second upper-right, each an oval
                    // with a small circle 0.45 r below its reference point.
                    float gx = cx + (i == 0 ? -r * 0.42f : r * 0.42f);
                    float gy = cy + (i == 0 ? r * 0.28f : -r * 0.28f);
                    rect.set(gx - r * 0.24f, gy - r * 0.62f, gx + r * 0.24f, gy + r * 0.08f);
                    c.drawOval(rect, paint);
                    c.drawCircle(gx, gy + r * 0.45f, r * 0.15f, paint);
                }
                break;
            }
            default:
                // Any other action, including an unknown one, draws a plain circle of 0.5 r.
                c.drawCircle(cx, cy, r * 0.5f, paint);
                break;
        }
        // Only the cap goes back to BUTT here; the ROUND join from strokeStyle stays on the shared
        // paint.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    /** Horizontal chevron; up=true => ^ , else v. */
    private void chevron(Canvas c, float cx, float cy, float w, boolean up) {
        // s flips the vertical sense. Example: with w 30 and up true, h is −16.5, so the ends sit
        // at cy + 8.25 and the apex at cy − 8.25, forming a ^. The path is drawn in the paint's
        // current style, which icon has set to stroke.
        float s = up ? -1 : 1;
        float h = w * 0.55f * s;
        path.reset();
        path.moveTo(cx - w * 0.6f, cy - h * 0.5f);
        path.lineTo(cx, cy + h * 0.5f);
        path.lineTo(cx + w * 0.6f, cy - h * 0.5f);
        c.drawPath(path, paint);
    }
}
