// Stand-in for the NGA ad SDK's web view of an ad's template page: it keeps the ad that
// loadAdContent hands it for the page, which reads it through WebContext's "nga" interface.
package cn.alletia.nga.plugin.tit.core;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
    String adContent;

    public AdWebView(Context context) {
        super(context);
    }

    public void loadAdContent(String content) {
        adContent = content;
    }
}
