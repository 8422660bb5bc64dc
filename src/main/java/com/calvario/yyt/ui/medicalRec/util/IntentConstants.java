/*
 * Collects the string keys under which Intent extras are stored and read, so both sides of an
 * Intent use the same literal; the class holds only constants.
 */
package com.calvario.yyt.ui.medicalRec.util;

public class IntentConstants {

	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
	public static final String EXTRA_BUCKET_NAME = "buck_name";
	public static final String EXTRA_ATTACHMENT_LIST = "attachment_list";

}
