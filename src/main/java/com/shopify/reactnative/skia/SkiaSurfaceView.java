/*
 * Forwards Android surface lifecycle callbacks to the object held in the public delegate field,
 * which callers must set before any callback or detach arrives. On creation and on every size
 * change, it passes the holder's Surface to the delegate, cast to SkiaPictureView, together with
 * the view's own laid-out width and height and that object's b field. Destruction reaches
 * delegate.surfaceDestroyed from two paths: the holder callback and detachment from the window.
 */
package com.shopify.reactnative.skia;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class SkiaSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SkiaViewDelegate delegate;

    public SkiaSurfaceView(Context context) {
        super(context);
    }

    /**
     * delegate must be assigned before the view is attached or detached, or this call throws.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.delegate.surfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int surfaceWidth, int surfaceHeight) {
        Surface surface = surfaceHolder.getSurface();
        // The size comes from getWidth and getHeight, not from the surfaceWidth and surfaceHeight
        // arguments, so the delegate receives the view's layout size.
        int width = getWidth();
        int height = getHeight();
        // delegate must be a SkiaPictureView here, or this cast throws ClassCastException.
        SkiaPictureView skiaPictureView = (SkiaPictureView) this.delegate;
        Log.i("SkiaView", "onSurfaceTextureSizeChanged " + width + "/" + height);
        skiaPictureView.surfaceSizeChanged(surface, width, height, true, skiaPictureView.b);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Surface surface = surfaceHolder.getSurface();
        int width = getWidth();
        int height = getHeight();
        SkiaPictureView skiaPictureView = (SkiaPictureView) this.delegate;
        skiaPictureView.surfaceAvailable(surface, width, height, true, skiaPictureView.b);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // This is the same teardown call that onDetachedFromWindow makes.
        this.delegate.surfaceDestroyed();
    }
}
