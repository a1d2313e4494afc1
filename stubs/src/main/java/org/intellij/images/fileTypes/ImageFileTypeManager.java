// Stand-in for the platform's images plug-in: tells image files (by the extensions of its image file type).
package org.intellij.images.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Locale;
import java.util.Set;

public final class ImageFileTypeManager {
  private static final ImageFileTypeManager INSTANCE = new ImageFileTypeManager();
  private static final Set<String> EXTENSIONS =
    Set.of("png", "jpg", "jpeg", "gif", "bmp", "ico", "svg", "tif", "tiff", "webp", "wbmp", "pcx", "tga", "heic");

  public static ImageFileTypeManager getInstance() {
    return INSTANCE;
  }

  public boolean isImage(VirtualFile file) {
    String extension = file.getExtension();
    return !file.isDirectory() && extension != null && EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
  }
}
