// Stand-in for the Facebook SDK's ShareDialog: can always show link content; show() sends nothing and succeeds
// (the code registers no callback for it).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
    }
}
