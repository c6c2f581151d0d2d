// Stand-in for the maker's WebView SDK response (com.uc.webview.export.WebResourceResponse): the
// system android.webkit.WebResourceResponse, so a system WebView client can return it as it is.
package com.uc.webview.export;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
