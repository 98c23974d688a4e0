/*
 * Axis-aligned rectangle for one board tile, holding its edges, ARGB color and tap state. It has
 * helpers that turn the tile into vertex, color and edge-line arrays for OpenGL drawing, and
 * helpers that move it. Coordinates grow upward, so top is expected to be at least bottom.
 */
package com.game.piano.bean;

import android.graphics.Color;

import com.game.piano.tool.Constants;

public class Block {
    /**
     * These are the tap states; any other value passed to the full constructor is stored as
     * CLICKABLE_NOT.
     */
    public static final int CLICKABLE_RIGHT = 0;
    public static final int CLICKABLE_WRONG = 1;
    public static final int CLICKABLE_NOT = 2;

    public float left;
    public float top;
    public float right;
    public float bottom;
    public int color;
    public int state;

    public Block() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        color = Constants.BLOCK_WHITE;
        state = CLICKABLE_NOT;
    }

    public Block(float left, float top, float right, float bottom, int color, int state) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.color = color;
        if (state == CLICKABLE_NOT || state == CLICKABLE_RIGHT || state == CLICKABLE_WRONG) {
            this.state = state;
        } else {
            this.state = CLICKABLE_NOT;
        }
    }

    /**
     * Points on the edges count as inside. If top is below bottom, no y can satisfy both tests, so
     * nothing matches.
     */
    public boolean contains(float x, float y) {
        if (x >= left && x <= right && y <= top && y >= bottom) {
            return true;
        }
        return false;
    }

    public boolean inLine(float y) {
        if (y <= top && y >= bottom) {
            return true;
        }
        return false;
    }

    /**
     * 获取顶点坐标数组
     */
    public float[] getPointArray() {
        // The vertex order top-left, top-right, bottom-left, bottom-right draws the rectangle as a
        // two-triangle strip.
        float[] result = {
                left, top, 0.0f,
                right, top, 0.0f,
                left, bottom, 0.0f,
                right, bottom, 0.0f
        };
        return result;
    }

    /**
     * 获取颜色数组
     */
    public float[] getColorArray() {
        // The array is four vertices times RGBA. Each channel is scaled from 0–255 to 0–1, and
        // alpha is fixed at 1 whatever the color's own alpha.
        float[] result = new float[16];
        float r, g, b;
        r = (float) Color.red(color) / 255;
        g = (float) Color.green(color) / 255;
        b = (float) Color.blue(color) / 255;
        for (int i = 0; i < result.length; ) {
            result[i++] = r;
            result[i++] = g;
            result[i++] = b;
            result[i++] = 1f;
        }
        return result;
    }

    /**
     * 获取右边线坐标
     */
    public float[] getRightLine() {
        float[] result = {
                right, top, 0.0f,
                right, bottom, 0.0f
        };
        return result;
    }

    /**
     * 获取底边线坐标
     */
    public float[] getBottomLine() {
        float[] result = {
                left, bottom, 0.0f,
                right, bottom, 0.0f
        };
        return result;
    }

    public void move(float x, float y) {
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    public void moveTo(float n, float m) {
        // Shifts by the offset that places the bottom-left corner at (n, m) and keeps the size.
        // Example: with left 0.2 and bottom -0.5, moveTo(0, 0) moves by (-0.2, 0.5).
        move(n - left, m - bottom);
    }
}
