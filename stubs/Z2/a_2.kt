// Stand-in for androidx.webkit's WebView provider factory.
package Z2

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

interface a_2 {
    fun F(): Boolean

    fun a(webView: S3.i): WebViewProviderBoundaryInterface

    fun c(): Array<String>

    fun getStatics(): StaticsBoundaryInterface

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
