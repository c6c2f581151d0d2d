// Stand-in for the maker's WebView SDK annotation (com.uc.webview.export.JavascriptInterface):
// marks a method that page scripts may call, as android.webkit.JavascriptInterface does.
package com.uc.webview.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
