// Stand-in for KJFrame's org.kymjs.kjframe.KJBitmap (not served by any registry): hands each
// image on to Universal-Image-Loader (the app initialises it; if nothing has, it is initialised
// here with its default configuration).
package org.kymjs.kjframe;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class KJBitmap {

    /** Shows the image at url (or a file path) in the view, or errorResId when it cannot be loaded. */
    public void displayWithErrorBitmap(ImageView view, String url, int errorResId) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(
                    view.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(errorResId)
                .showImageForEmptyUri(errorResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // a plain file path (a photo just taken) goes on as a file URI
        loader.displayImage(url != null && url.startsWith("/") ? ImageDownloader.Scheme.FILE.wrap(url) : url,
                view, options);
    }
}
