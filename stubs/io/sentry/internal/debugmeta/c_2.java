// Stand-in for a small holder class that R8 merged under this name: two values, b and c.
package io.sentry.internal.debugmeta;

import java.util.List;

public final class c_2 {
    public Object b;
    public Object c;

    /** Gradient colour stops: the colours and their offsets. */
    public c_2(List<Integer> colors, List<Float> offsets) {
        int[] colorArray = new int[colors.size()];
        float[] offsetArray = new float[offsets.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
            offsetArray[i] = offsets.get(i);
        }
        b = colorArray;
        c = offsetArray;
    }

    /** Start, center and end colours at 0, 0.5 and 1. */
    public c_2(int startColor, int centerColor, int endColor) {
        b = new int[] {startColor, centerColor, endColor};
        c = new float[] {0f, 0.5f, 1f};
    }

    /** Start and end colours at 0 and 1. */
    public c_2(int startColor, int endColor) {
        b = new int[] {startColor, endColor};
        c = new float[] {0f, 1f};
    }
}
