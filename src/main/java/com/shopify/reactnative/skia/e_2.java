package com.shopify.reactnative.skia;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class e_2 extends SurfaceView implements SurfaceHolder.Callback {
    public d_2 a;

    public e_2(Context context) {
        super(context);
    }

    /**
     * a must be assigned before the view is attached or detached, or this call throws.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.a.surfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        d_2 skiaViewDelegate = this.a;
        Surface surface = surfaceHolder.getSurface();
        int width = getWidth();
        int height = getHeight();
        // a must be a SkiaPictureView here, or this cast throws ClassCastException.
        SkiaPictureView skiaPictureView = (SkiaPictureView) skiaViewDelegate;
        Log.i("SkiaView", "onSurfaceTextureSizeChanged " + width + "/" + height);
        skiaPictureView.surfaceSizeChanged(surface, width, height, true, skiaPictureView.b);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        d_2 skiaViewDelegate = this.a;
        Surface surface = surfaceHolder.getSurface();
        int width = getWidth();
        int height = getHeight();
        SkiaPictureView skiaPictureView = (SkiaPictureView) skiaViewDelegate;
        skiaPictureView.surfaceAvailable(surface, width, height, true, skiaPictureView.b);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.a.surfaceDestroyed();
    }
}
