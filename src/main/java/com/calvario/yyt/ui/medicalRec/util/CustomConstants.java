/*
 * Groups shared constants: an application name, two preference keys for image lists and a maximum
 * image count of 9.
 */
package com.calvario.yyt.ui.medicalRec.util;

public class CustomConstants {

    public static final String APPLICATION_NAME = "myApp";
    public static final String PREF_SELECTED_IMAGES = "pref_selected_images";
    public static final String PREF_TEMP_IMAGES = "pref_temp_images";

    public static final int MAX_IMAGE_SIZE = 9;
}
