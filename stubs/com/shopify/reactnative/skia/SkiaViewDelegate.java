// Stand-in for Skia's view delegate: the owner of a surface view's surface.
package com.shopify.reactnative.skia;

public interface SkiaViewDelegate {
    void surfaceDestroyed();
}
