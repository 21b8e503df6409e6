package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Transparent in-game touch overlay, drawn only during gameplay through SpyArt: a movement stick,
 * an aim disc, the gamepad's face and shoulder buttons and the menu button. Touches become the
 * input of a hardware gamepad (key events and joystick axes), dispatched to the window so the
 * focused game view gets them; a touch on no control is left to the views below.
 */
public class TouchGamepadOverlay extends View {
    /** The overlay's labels are Russian. */
    static boolean sRu;
    /** The game is in play, not in a menu. */
    static volatile boolean sGameplay;

    private static final int STICK = 0;
    private static final int AIM = 1;
    private static final int ESC = 10;
    /** The controls: the two sticks, then the buttons, each with the key it sends. */
    private static final String[] ACTIONS = { "STICK", "AIM", "A", "B", "X", "Y", "LB", "RB", "LT", "RT", "ESC" };
    private static final int[] KEYS = { 0, 0,
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
            KeyEvent.KEYCODE_ESCAPE };

    private final float[] cx = new float[ACTIONS.length];
    private final float[] cy = new float[ACTIONS.length];
    private final float[] radius = new float[ACTIONS.length];
    private final boolean[] down = new boolean[ACTIONS.length];
    /** Stick deflections in -1..1: movement x, y, then aim x, y. */
    private final float[] axes = new float[4];
    /** Pointer id -> the control its finger holds. */
    private final SparseIntArray held = new SparseIntArray();
    private final SpyArt art;

    public TouchGamepadOverlay(Context context) {
        super(context);
        // SpyArt reads sRu once, in its constructor.
        sRu = "ru".equals(language(context));
        art = new SpyArt(context);
    }

    /** The game's language file (ltjs/language.txt in the work folder), without its quotes. */
    private static String language(Context context) {
        File f = new File(new File(FirstRunInstaller.workDir(context), "ltjs"), "language.txt");
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            return r.readLine().trim().replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The label in the overlay's language. */
    static String tr(String en, String ru) {
        return sRu ? ru : en;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float u = Math.min(w, h);
        place(STICK, u * 0.30f, h - u * 0.30f, u * 0.22f);
        place(AIM, w - u * 0.30f, h - u * 0.30f, u * 0.22f);
        // A, B, X, Y as a diamond beside the aim disc; the shoulder buttons above the sticks.
        float fx = w - u * 0.80f, fy = h - u * 0.30f, d = u * 0.14f, r = u * 0.07f;
        place(2, fx, fy + d, r);
        place(3, fx + d, fy, r);
        place(4, fx - d, fy, r);
        place(5, fx, fy - d, r);
        place(6, u * 0.42f, u * 0.36f, r);
        place(7, w - u * 0.42f, u * 0.36f, r);
        place(8, u * 0.18f, u * 0.36f, r);
        place(9, w - u * 0.18f, u * 0.36f, r);
        place(ESC, w / 2f, u * 0.15f, u * 0.09f);
    }

    private void place(int control, float x, float y, float r) {
        cx[control] = x;
        cy[control] = y;
        radius[control] = r;
    }

    /** The control under a point, or -1. */
    private int hit(float x, float y) {
        for (int i = 0; i < ACTIONS.length; i++) {
            if (Math.hypot(x - cx[i], y - cy[i]) <= radius[i]) return i;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (!sGameplay) return;
        art.stick(c, cx[STICK], cy[STICK], radius[STICK], axes[0], axes[1]);
        art.stickLens(c, cx[AIM], cy[AIM], radius[AIM], axes[2], axes[3]);
        for (int i = 2; i < ESC; i++) art.button(c, cx[i], cy[i], radius[i], down[i], ACTIONS[i], "");
        art.buttonLens(c, cx[ESC], cy[ESC], radius[ESC], down[ESC], "ESC", tr("MENU", "\u041c\u0415\u041d\u042e"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sGameplay) return false;
        int action = e.getActionMasked();
        int i = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int control = hit(e.getX(i), e.getY(i));
                // A first finger on no control is not consumed, so it reaches the game view.
                if (control < 0) return action != MotionEvent.ACTION_DOWN;
                held.put(e.getPointerId(i), control);
                if (control <= AIM) move(control, e.getX(i), e.getY(i)); else press(control, true);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int p = 0; p < e.getPointerCount(); p++) {
                    int control = held.get(e.getPointerId(p), -1);
                    if (control == STICK || control == AIM) move(control, e.getX(p), e.getY(p));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                release(e.getPointerId(i));
                break;
            case MotionEvent.ACTION_CANCEL:
                while (held.size() > 0) release(held.keyAt(0));
                break;
        }
        invalidate();
        return true;
    }

    private void release(int pointerId) {
        int control = held.get(pointerId, -1);
        held.delete(pointerId);
        if (control == STICK || control == AIM) {
            axes[control * 2] = 0;
            axes[control * 2 + 1] = 0;
            sendAxes();
        } else if (control > AIM) {
            press(control, false);
        }
    }

    /** The knob follows the finger, clamped to the ring. */
    private void move(int control, float x, float y) {
        float dx = (x - cx[control]) / radius[control];
        float dy = (y - cy[control]) / radius[control];
        float len = (float) Math.hypot(dx, dy);
        if (len > 1) {
            dx /= len;
            dy /= len;
        }
        axes[control * 2] = dx;
        axes[control * 2 + 1] = dy;
        sendAxes();
    }

    private void press(int control, boolean isDown) {
        down[control] = isDown;
        long now = SystemClock.uptimeMillis();
        getRootView().dispatchKeyEvent(new KeyEvent(now, now,
                isDown ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KEYS[control], 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                control == ESC ? InputDevice.SOURCE_KEYBOARD : InputDevice.SOURCE_GAMEPAD));
    }

    /** Both sticks as one joystick event: AXIS_X/AXIS_Y move, AXIS_Z/AXIS_RZ aim. */
    private void sendAxes() {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.setAxisValue(MotionEvent.AXIS_X, axes[0]);
        pc.setAxisValue(MotionEvent.AXIS_Y, axes[1]);
        pc.setAxisValue(MotionEvent.AXIS_Z, axes[2]);
        pc.setAxisValue(MotionEvent.AXIS_RZ, axes[3]);
        long now = SystemClock.uptimeMillis();
        MotionEvent m = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{ pp }, new MotionEvent.PointerCoords[]{ pc },
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        getRootView().dispatchGenericMotionEvent(m);
        m.recycle();
    }
}
