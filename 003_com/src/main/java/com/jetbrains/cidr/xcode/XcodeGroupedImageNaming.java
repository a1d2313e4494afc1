/*
 * Groups image files with their device, scale and size variants by reducing each file name to a
 * shared base name. It decides whether a file is an image by calling the images plugin's
 * ImageFileTypeManager through reflection. The reflective lookup runs once, on first use, and the
 * resulting predicate is reused for every file. If the lookup fails, every file is treated as not
 * an image. Base names come from stripping suffixes in a fixed order while keeping the extension.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ExceptionUtil;
import com.jetbrains.objc.OCGroupedFileNaming;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class XcodeGroupedImageNaming implements OCGroupedFileNaming {
  private static final Logger LOG = Logger.getInstance(XcodeGroupedImageNaming.class);

  private static final Pattern NxM = Pattern.compile("\\d+x\\d+");
  private static final Pattern RETINA = Pattern.compile("@\\d+x");

  /**
   * A ProcessCanceledException found anywhere in the cause chain is rethrown so cancellation still
   * propagates, and other failures are logged. A missing plugin makes requireNonNull throw, which
   * lands in the outer catch and yields a predicate that always returns false.
   */
  private static final NotNullLazyValue<Predicate<VirtualFile>> isImage =
    NotNullLazyValue.createValue(() -> {
      // ImageFileTypeManager.isImage is looked up by reflection from the images plugin.
      try {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.platform.images"));
        ClassLoader classLoader = Objects.requireNonNull(plugin).getClassLoader();
        Class<?> aClass = classLoader.loadClass("org.intellij.images.fileTypes.ImageFileTypeManager");

        Method getInstance = aClass.getMethod("getInstance");
        getInstance.setAccessible(true);
        Object instance = getInstance.invoke(null);
        Method isImage = instance.getClass().getMethod("isImage", VirtualFile.class);
        isImage.setAccessible(true);

        // The reflected instance and method are looked up once and reused for each file.
        return new Predicate<VirtualFile>() {
          @Override
          public boolean test(VirtualFile file) {
            try {
              return (Boolean)isImage.invoke(instance, file);
            }
            catch (Exception e) {
              // Reflection wraps exceptions thrown by isImage, so the cause chain is searched for
              // cancellation before the error is logged and false is returned.
              ProcessCanceledException pce = ExceptionUtil.findCause(e, ProcessCanceledException.class);
              if (pce != null) {
                throw pce;
              }
              LOG.error(e);
              return false;
            }
          }
        };
      }
      catch (Exception e) {
        ProcessCanceledException pce = ExceptionUtil.findCause(e, ProcessCanceledException.class);
        if (pce != null) {
          throw pce;
        }
        LOG.error(e);
        return new Predicate<VirtualFile>() {
          @Override
          public boolean test(VirtualFile file) {
            return false;
          }
        };
      }
    });

  @Override
  public boolean isGroupedFile(@NotNull VirtualFile file) {
    return isImageFile(file);
  }

  @Override
  public @NotNull String getBaseName(@NotNull String name) {
    return iconBaseName(name);
  }

  public static boolean isImageFile(@NotNull VirtualFile file) {
    return isImage.getValue().test(file);
  }

  public static String iconBaseName(@NotNull String name) {
    String extension = FileUtilRt.getExtension(name);
    if (!StringUtil.isEmpty(extension)) {
      extension = '.' + extension;
    }

    String basename = FileUtilRt.getNameWithoutExtension(name);

    basename = stripSuffix(basename, "~ipad");
    basename = stripSuffix(basename, "~iphone");
    basename = stripRetinaSuffix(basename);
    basename = stripDashSuffix(basename);
    basename = strip_NxM_suffix(basename);

    return basename + extension;
  }

  private static String stripSuffix(@NotNull String subject, @NotNull @NonNls String suffix) {
    return subject.endsWith(suffix) ? subject.substring(0, subject.length() - suffix.length()) : subject;
  }

  private static String stripDashSuffix(@NotNull String subject) {
    // The dash is stripped only when a digit follows it and it is neither the first nor the last
    // character. "Default-568h" becomes "Default", while "my-icon" is unchanged.
    int pos = subject.lastIndexOf('-');
    if (pos > 0 && pos + 1 < subject.length()) {
      if (!Character.isDigit(subject.charAt(pos + 1))) return subject;
      return subject.substring(0, pos);
    }
    return subject;
  }

  private static String strip_NxM_suffix(@NotNull String subject) {
    int pos = subject.lastIndexOf('_');
    // A name with no underscore, or with one only at the start, is returned unchanged.
    // "launch_1024x768" becomes "launch".
    if (pos <= 0) return subject;
    String suffix = subject.substring(pos + 1);
    if (!NxM.matcher(suffix).matches()) return subject;
    return subject.substring(0, pos);
  }

  private static String stripRetinaSuffix(@NotNull String subject) {
    int at = subject.lastIndexOf('@');
    // All the text from the last '@' to the end must match. "logo@2x" becomes "logo", but
    // "logo@2x_a" and a name starting with '@' stay unchanged.
    if (at <= 0) return subject;
    String suffix = subject.substring(at);
    if (RETINA.matcher(suffix).matches()) return subject.substring(0, at);
    return subject;
  }
}
