// Stand-in for the IDE platform: images read from encoded bytes (PNG, ...) through the JDK's image reader, and scaled.
package com.intellij.util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
  private ImageLoader() {
  }

  /** Null where the bytes are no image the reader knows. */
  public static Image loadFromStream(InputStream stream) {
    try {
      return javax.imageio.ImageIO.read(stream);
    }
    catch (IOException e) {
      return null;
    }
  }

  public static Image scaleImage(Image image, double scale) {
    int width = (int)Math.round(image.getWidth(null) * scale);
    int height = (int)Math.round(image.getHeight(null) * scale);
    return image.getScaledInstance(Math.max(width, 1), Math.max(height, 1), Image.SCALE_SMOOTH);
  }
}
