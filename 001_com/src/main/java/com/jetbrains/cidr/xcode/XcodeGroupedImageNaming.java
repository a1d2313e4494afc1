/*
 * Lets image files be grouped by a shared base name, so resolution, device and size variants of
 * one image fall under one name. A file counts as an image only when its type is a user binary
 * type named "Images". The base name comes from stripping known suffixes from the name without
 * extension and then reattaching the extension.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UserBinaryFileType;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.OCGroupedFileNaming;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeGroupedImageNaming implements OCGroupedFileNaming {
  /**
   * Matches a whole WIDTHxHEIGHT size such as 24x24.
   */
  private final static Pattern sizePattern = Pattern.compile("\\d+x\\d+");

  @Override
  public boolean isGroupedFile(@NotNull VirtualFile file) {
    return isImageType(file.getFileType());
  }

  @NotNull
  @Override
  public String getBaseName(@NotNull String baseName) {
    return iconBaseName(baseName);
  }

  public static boolean isImageType(@Nullable FileType type) {
    return type instanceof UserBinaryFileType && Comparing.equal(type.getName(), "Images");
  }

  public static String iconBaseName(@NotNull String iconFileName) {
    String ext = FileUtilRt.getExtension(iconFileName);
    if (!StringUtil.isEmpty(ext)) {
      // No dot is added when there is no extension, so "icon" stays "icon" rather than becoming
      // "icon.".
      ext = ('.' + ext);
    }
    String name = stripSizeSuffix(stripDashNumberSuffix(removeSuffix(removeSuffix(removeSuffix(FileUtil.getNameWithoutExtension(iconFileName), "~ipad"), "~iphone"), "@2x")));
    return name + ext;
  }

  //drop a suffix like '-1234'
  private static String stripDashNumberSuffix(String name) {
    int idx = name.lastIndexOf('-');
    // Only the character right after the last dash must be a digit; a dash at the start or end
    // leaves the name unchanged.
    if (idx <= 0 || idx + 1 >= name.length()) return name;
    if (!Character.isDigit(name.charAt(idx + 1))) return name;

    return name.substring(0, idx);
  }

  //drop a suffix like '_24x24'
  private static String stripSizeSuffix(String name) {
    int idx = name.lastIndexOf('_');
    // "icon_24x24" becomes "icon", while "icon_large" or a name whose only underscore is at the
    // start is kept.
    if (idx <= 0) return name;
    String suffix = name.substring(idx + 1);
    if (!sizePattern.matcher(suffix).matches()) return name;
    return name.substring(0, idx);
  }

  private static String removeSuffix(final String name, final String suffix) {
    return name.endsWith(suffix) ? name.substring(0, (name.length() - suffix.length())) : name;
  }
}
