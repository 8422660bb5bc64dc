// Stand-in for KJFrame's org.kymjs.kjframe.bitmap.BitmapConfig (not served by any registry):
// the static image settings that AppConfig writes; images go through Universal-Image-Loader.
package org.kymjs.kjframe.bitmap;

public class BitmapConfig {

    /** Folder name for the image cache; kept for AppConfig, Universal-Image-Loader keeps its own. */
    public static String CACHEPATH = "/imageCache";
}
