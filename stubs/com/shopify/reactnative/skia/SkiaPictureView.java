// Stand-in for Skia's picture view: keeps the surface the renderer draws a picture on, and its size.
package com.shopify.reactnative.skia;

import android.view.Surface;

public class SkiaPictureView implements SkiaViewDelegate {
    public boolean b;
    public Surface surface;
    public int width;
    public int height;

    public void surfaceAvailable(Surface surface, int width, int height, boolean opaque, boolean debug) {
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    public void surfaceSizeChanged(Surface surface, int width, int height, boolean opaque, boolean debug) {
        surfaceAvailable(surface, width, height, opaque, debug);
    }

    @Override
    public void surfaceDestroyed() {
        if (surface != null) surface.release();
        surface = null;
    }
}
