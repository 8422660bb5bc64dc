// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served by any registry):
// an image attached to a share; the stand-in shares nothing, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
