// Stand-in for the WebView type that androidx.webkit hands to the provider.
package S3

class i
