package webview;

import android.webkit.WebView;

public final class ClassLoaderProvider {
    private ClassLoaderProvider() {}

    /** The class loader of the WebView provider (API 28+). */
    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }
}
