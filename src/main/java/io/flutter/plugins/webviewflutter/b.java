/*
 * Adapts a WebView ValueCallback to a GeneratedAndroidWebView.Result, passing the received value
 * straight to success with a cast chosen by the index.
 */
package io.flutter.plugins.webviewflutter;

import android.webkit.ValueCallback;

public final class b implements ValueCallback {
  public final int a;
  public final GeneratedAndroidWebView.Result b;

  public b(GeneratedAndroidWebView.Result result, int i) {
    this.a = i;
    this.b = result;
  }

  @Override
  public final void onReceiveValue(Object result) {
    // Index 0 expects a Boolean and any other index expects a String; a value of the other type
    // throws ClassCastException, while null passes either cast.
    switch (this.a) {
      case 0:
        this.b.success((Boolean) result);
        break;
      default:
        this.b.success((String) result);
        break;
    }
  }
}
