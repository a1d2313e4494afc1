/*
 * Describes a project template tied to Apple platforms and gives subclasses shared helpers for
 * platform filtering and icon loading. Platform support comes from a template property map: an
 * explicit Platforms list, or else the first listed ancestor template, looked up by name, that
 * yields a non-empty set. Icons are read from a TIFF, ICNS or other image file, scaled to 16 and
 * 32 pixels, and cached once per instance, falling back to default icons and then to empty ones.
 * Subclasses supply the names, the icons, option iteration and the populate step.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.ide.NativeIconProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.Icns;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;

import gnu.trove.THashSet;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeTemplate<OPTIONS_CONSUMER> {
  /**
   * Small and big icon pair, filled lazily on first request and never recomputed afterwards.
   */
  private Couple<Icon> cachedIcons;

  @NotNull
  abstract public Set<ApplePlatform> getSupportedPlatforms();

  /**
   * An empty supported set means the template accepts any platform, so with an empty set every
   * non-null platform returns true, while a null platform is always rejected.
   */
  public boolean supportsPlatform(@Nullable ApplePlatform platform) {
    if (platform == null) return false;
    final Set<ApplePlatform> platforms = getSupportedPlatforms();
    return platforms.isEmpty() || platforms.contains(platform);
  }

  @NotNull
  protected static Set<ApplePlatform> getSupportedPlatforms(@NotNull Map<String, Object> plist,
                                                            @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap) {
    // An explicit Platforms list wins outright, even when none of its IDs resolve and the result
    // is empty; IDs whose lookup gives null are skipped by addIfNotNull.
    final Object platforms = plist.get("Platforms");
    if (platforms instanceof List) {
      final Set<ApplePlatform> set = new THashSet<ApplePlatform>();
      final AppleSdkManager sdkManager = AppleSdkManager.getInstance();
      for (Object platform : (List<?>)platforms) {
        if (platform instanceof String) {
          ContainerUtil.addIfNotNull(set, sdkManager.findPlatformByID((String)platform));
        }
      }
      return Collections.unmodifiableSet(set);
    }

    // Only reached without a Platforms list; ancestors are tried in list order, recursing through
    // their own plists, and the first one with a non-empty result is used. Names missing from
    // lookupMap are ignored.
    final Object ancestors = plist.get("Ancestors");
    if (ancestors instanceof List) {
      for (Object ancestor : (List<?>)ancestors) {
        if (ancestor instanceof String) {
          final Pair<File, Map<String, Object>> ancestorProps = lookupMap.get((String)ancestor);
          if (ancestorProps != null) {
            final Set<ApplePlatform> supportedPlatforms = getSupportedPlatforms(ancestorProps.second, lookupMap);
            if (!supportedPlatforms.isEmpty()) return Collections.unmodifiableSet(supportedPlatforms);
          }
        }
      }
    }

    return Collections.emptySet();
  }

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract String getDescription();

  @Nullable
  public Icon getIcon() {
    return getCachedSmallAndBigIcons().first;
  }

  @Nullable
  public Icon getBiggerIcon() {
    return getCachedSmallAndBigIcons().second;
  }

  /**
   * Each slot is filled independently: for example, if getSmallAndBigIcons yields only a big icon,
   * the small one comes from getDefaultIcons, and if that is also null an empty 16-pixel icon is
   * used.
   */
  @NotNull
  protected Couple<Icon> getCachedSmallAndBigIcons() {
    if (cachedIcons == null) {
      final Couple<Icon> smallAndBigIcons = getSmallAndBigIcons();
      Icon small = smallAndBigIcons.first;
      Icon big = smallAndBigIcons.second;

      if (small == null || big == null) {
        final Couple<Icon> fallbackIcons = getDefaultIcons();
        if (small == null) small = fallbackIcons.first;
        if (big == null) big = fallbackIcons.second;
      }

      if (small == null) small = Icns.Type.ICON_16.getEmptyIcon();
      if (big == null) big = Icns.Type.ICON_32.getEmptyIcon();

      cachedIcons = Couple.of(small, big);
    }
    return cachedIcons;
  }

  @NotNull
  protected abstract Couple<Icon> getSmallAndBigIcons();

  @NotNull
  protected abstract Couple<Icon> getDefaultIcons();

  /**
   * Tries in order a TIFF read through ImageIO, then an ICNS parse, and only when the ICNS parse
   * throws IOException a plain toolkit image. A missing file gives an empty couple.
   */
  @NotNull
  protected static Couple<Icon> readIconsFrom(@NotNull File iconsFile) {
    if (iconsFile.exists()) {
      Image image = null;

      if (FileUtilRt.extensionEquals(iconsFile.getName(), "tiff")) {
        image = readTiffImage(iconsFile);
      }

      if (image == null) {
        try {
          final Icns icns = Icns.read(iconsFile.getPath());
          // The ICNS result is returned as is, so either entry may still be absent;
          // getCachedSmallAndBigIcons fills such gaps.
          final Couple<Icon> result = Couple.of(icns.findIcon(Icns.Type.ICON_16), icns.findIcon(Icns.Type.ICON_32));
          return result;
        } catch (IOException e) {
          // not an icns file, let the toolkit try to load it as a plain image
          image = Toolkit.getDefaultToolkit().getImage(iconsFile.getPath());
        }
      }

      if (image != null) {
        final Couple<Icon> result = Couple.of(resize(image, 16), resize(image, 32));
        return result;
      }
    }

    return Couple.<Icon>getEmpty();
  }

  @Nullable
  protected static Icon getSystemIcon(@Nullable File file) {
    return NativeIconProvider.getNativeIcon(file);
  }

  @NotNull
  private static Icon resize(@NotNull final Image image, int toSize) {
    final Icon icon = new ImageIcon(image);
    final BufferedImage scaledImage = new BufferedImage(toSize, toSize, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D scaledImageGraphics = scaledImage.createGraphics();
    scaledImageGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    scaledImageGraphics.drawImage(image, 0, 0, toSize, toSize, null);
    scaledImageGraphics.dispose();

    return new ImageIcon(scaledImage);
  }

  @Nullable
  private static Image readTiffImage(@NotNull File file) {
    try {
      final ImageInputStream inputStream = ImageIO.createImageInputStream(file);
      BufferedImage image = null;

      try {
        final Iterator tiffImageReaders = ImageIO.getImageReadersBySuffix("TIFF");
        while (tiffImageReaders.hasNext()) {
          final ImageReader reader = (ImageReader)tiffImageReaders.next();
          try {
            reader.setInput(inputStream);
            // pick the first frame that is not fully opaque
            for (int j = 0; j < reader.getNumImages(false); j++) {
              final BufferedImage img = reader.read(j);
              if (img.getColorModel().getTransparency() != ColorModel.OPAQUE) {
                image = img;
                break;
              }
            }
          }
          finally {
            // Each reader is disposed before the next one is tried, and the shared stream is
            // closed in the outer finally.
            reader.dispose();
          }
          if (image != null) break;
        }
      }
      finally {
        if (inputStream != null) inputStream.close();
      }
      return image;
    }
    catch (IOException ignore) {
    }

    return null;
  }

  /**
   * Creates the template's content for the given options, project and platform; a checked
   * IOException may propagate to the caller.
   */
  @Nullable
  abstract public String populate(@NotNull Map<String, Object> options, @NotNull Project project, @NotNull ApplePlatform platform)
    throws IOException;

  abstract public void iterateOptions(@NotNull OPTIONS_CONSUMER consumer);

  /**
   * The display name serves as the text form, so the template prints as its display name wherever
   * toString is used.
   */
  @Override
  public String toString() {
    return getDisplayName();
  }
}
