// Stand-in for the Facebook SDK's ShareDialog: can always show link content; show() sends nothing and succeeds
// (the code registers no callback for it), keeping the last content for tests.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** For tests: the last link content shown. */
    public static ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
    }
}
