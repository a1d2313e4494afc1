// Stand-in for the IDE platform: an icon over an image.
package com.intellij.util.ui;

import java.awt.Image;
import javax.swing.ImageIcon;

public class JBImageIcon extends ImageIcon {
  public JBImageIcon(Image image) {
    super(image);
  }
}
