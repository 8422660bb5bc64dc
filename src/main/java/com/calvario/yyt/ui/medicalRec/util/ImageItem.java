/*
 * Serializable image record with id, source and thumbnail paths and a selection flag; the fixed
 * serialVersionUID keeps serialized forms compatible.
 */
package com.calvario.yyt.ui.medicalRec.util;

import java.io.Serializable;

public class ImageItem implements Serializable{
  private static final long serialVersionUID = -7188270558443739436L;
  public String imageId;
  public String sourcePath;
  public String thumbnailPath;
  public boolean isSelected = false;
}
