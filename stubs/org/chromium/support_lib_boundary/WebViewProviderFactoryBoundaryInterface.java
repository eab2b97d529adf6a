// Stand-in for the chromium support library's WebViewProviderFactoryBoundaryInterface.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    /**
     * The library's createWebView takes a WebView; this stub takes an S3.i instead.
     */
    InvocationHandler createWebView(S3.i webView);

    InvocationHandler getWebkitToCompatConverter();

    InvocationHandler getStatics();

    String[] getSupportedFeatures();
}
