// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry):
// an image attached to a share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
