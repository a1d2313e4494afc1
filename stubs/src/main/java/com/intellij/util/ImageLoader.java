// Stand-in for the IDE platform: loads and scales images (through javax.imageio and AWT).
package com.intellij.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class ImageLoader {
  private ImageLoader() {
  }

  /** The image in the stream (PNG, JPEG, GIF, BMP); null where it holds none. */
  public static Image loadFromStream(InputStream stream) {
    try {
      return ImageIO.read(stream);
    }
    catch (IOException e) {
      return null;
    }
  }

  /** The image scaled by the factor (smoothly). */
  public static Image scaleImage(Image image, double scale) {
    int width = Math.max(1, (int)Math.round(image.getWidth(null) * scale));
    int height = Math.max(1, (int)Math.round(image.getHeight(null) * scale));
    Image scaled = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    result.getGraphics().drawImage(scaled, 0, 0, null);
    return result;
  }
}
