// Stand-in for androidx.core's styleable arrays of gradient colours, in attribute id order.
package coreattrs;

public final class CoreStyleable {
    private CoreStyleable() {
    }

    /**
     * Unlike androidx.core's R.styleable, no named index constants come with these arrays.
     */
    public static final int[] GRADIENT_COLOR = {
        android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX,
        android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
        android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
        android.R.attr.endY
    };

    public static final int[] GRADIENT_COLOR_ITEM = {android.R.attr.color, android.R.attr.offset};
}
