/*
 * Forms the base for Xcode file and project templates, typed by the consumer that receives each
 * template's options. It maps the supported platforms to a category: null means Other, an empty
 * set means Multiplatform, and otherwise it means the given platforms. Supported platforms are
 * read from a plist's "Platforms" list or, failing that, from its ancestors through a lookup map.
 * getIcon resolves an icon once through a chain of sources (icon files in the base directory,
 * plist image info, the subclass default, an empty icon) and caches it.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.EmptyIcon;
import com.jetbrains.cidr.icons.MacIconUtils;
import com.jetbrains.cidr.icons.MacSystemIconFactory;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public abstract class XcodeTemplate<OPTIONS_CONSUMER> {

  /**
   * The icon size and width bounds are passed with every icon lookup here and in subclasses.
   */
  public static final int ICON_SIZE = 48;
  public static final int MIN_WIDTH = 96;
  public static final int MAX_WIDTH = 512;

  private Icon myIcon;

  /**
   * May be null; then system-symbol and bundle-image lookups are skipped.
   */
  private static final @Nullable MacSystemIconFactory ourIconFactory =
    MacSystemIconFactory.create(ICON_SIZE, 3, 7.0, null, JBColor.WHITE);

  public abstract @Nullable Set<ApplePlatform> getSupportedPlatforms();

  public TemplatePlatform getSupportedCategory() {
    Set<ApplePlatform> supported = getSupportedPlatforms();
    if (supported == null) {
      return TemplatePlatform.Other.otherInstance;
    }
    else if (supported.isEmpty()) {
      return TemplatePlatform.Multiplatform.multiplatformInstance;
    }
    else {
      return new TemplatePlatform.Platforms(supported);
    }
  }

  protected static @Nullable @Unmodifiable Set<ApplePlatform> getSupportedPlatforms(@NonNls @NotNull Map<String, Object> plist,
                                                                                     @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap) {
    // A "Platforms" list takes priority: string IDs map to known platforms, and unknown IDs or
    // non-strings are dropped, so the result can be empty, which means Multiplatform. Without that
    // list, each ancestor ID found in lookupMap is checked recursively and the first non-empty
    // result wins. Missing ancestors are skipped, and null is returned when nothing matches.
    Object platforms = plist.get("Platforms");
    if (platforms instanceof List) {
      Set<ApplePlatform> result = new HashSet<>();
      AppleSdkManager manager = AppleSdkManager.getInstance();
      for (Object each : (List<?>)platforms) {
        if (each instanceof String) ContainerUtil.addIfNotNull(result, manager.findPlatformByID((String)each));
      }
      return Collections.unmodifiableSet(result);
    }
    Object ancestors = plist.get("Ancestors");
    if (ancestors instanceof List) {
      for (Object each : (List<?>)ancestors) {
        if (each instanceof String) {
          Pair<File, Map<String, Object>> ancestor = lookupMap.get((String)each);
          if (ancestor == null) continue;
          Set<ApplePlatform> result = getSupportedPlatforms(ancestor.second, lookupMap);
          if (result != null && !result.isEmpty()) return result;
        }
      }
    }
    return null;
  }

  public abstract @NotNull String getDisplayName();

  public abstract @NotNull String getDescription();

  protected abstract @NotNull File getBaseFile();

  protected abstract @Nullable Icon getDefaultIcon();

  public @Nullable Icon getIcon() {
    // The lookup runs only while myIcon is null, so a resolved icon is reused.
    if (myIcon == null) {
      @NonNls String[] imageTypes = new String[]{"png", "tiff", "icns"};
      @NonNls String[] imageNames = new String[]{"TemplateIcon-1016", "TemplateIcon"};
      for (String type : imageTypes) {
        boolean isPng = type.equalsIgnoreCase("png");
        for (String name : imageNames) {
          File f = new File(getBaseFile(), name + (isPng ? "@2x." : ".") + type);
          if (f.exists()) {
            myIcon = MacIconUtils.getImageFromFile(f, ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
            break;
          }
        }
      }
      // Each key present in the image info reassigns myIcon, so FileTypeIcon overrides
      // BundleImageName, which overrides SystemSymbolName.
      if (myIcon == null) {
        Plist imageInfo = getImageInfo();
        if (imageInfo != null) {
          String symbolName = imageInfo.getString("SystemSymbolName");

          if (symbolName != null && ourIconFactory != null) {
            myIcon = ourIconFactory.getIconForSystemSymbolName(symbolName);
          }

          String bundleImageName = imageInfo.getString("BundleImageName");

          if (bundleImageName != null && ourIconFactory != null) {
            String bundleIdentifier = imageInfo.getString("BundleIdentifier");
            myIcon = ourIconFactory.getIconForBundleImage(bundleIdentifier, bundleImageName);
          }

          String fileType = imageInfo.getString("FileTypeIcon");
          if (fileType != null) {
            myIcon = MacIconUtils.getIconForFileType(fileType, ICON_SIZE, MIN_WIDTH, MAX_WIDTH);
          }
        }
      }
      myIcon = myIcon != null ? myIcon : getDefaultIcon();
    }
    // The empty-icon fallback makes every return non-null, and caching it means later calls skip
    // the lookup.
    myIcon = myIcon != null ? myIcon : EmptyIcon.create(ICON_SIZE);
    return myIcon;
  }

  protected abstract @Nullable Plist getImageInfo();

  public abstract @Nullable String populate(@NotNull Map<String, Object> props, @NotNull Project project) throws IOException;

  /**
   * Defaults to true; subclasses override it when populate can run outside a write action.
   */
  public boolean isWriteActionRequired() {
    return true;
  }

  public abstract void iterateOptions(@NotNull OPTIONS_CONSUMER consumer);

  @Override
  public String toString() {
    return getDisplayName();
  }

  public static class TemplatePlatform {
    /**
     * Platforms checks membership, Multiplatform matches any platform only when the flag is set,
     * and Other never matches.
     */
    public boolean matches(@Nullable ApplePlatform platform, boolean matchMultiplatformToAny) {
      if (this instanceof Platforms) {
        return ((Platforms)this).platforms.contains(platform);
      }
      return matchMultiplatformToAny && this instanceof Multiplatform;
    }

    /**
     * For two Platforms values, only the first item of the argument's set is checked, so {IOS,
     * MACOS} matches a target whose set is {MACOS}. Multiplatform and Other keep identity
     * equality, so their shared instances match themselves.
     */
    public boolean matches(@Nullable TemplatePlatform platform, boolean matchMultiplatformToAny) {
      if (equals(platform)) return true;
      if (this instanceof Platforms && platform instanceof Platforms) {
        return ((Platforms)this).platforms.contains(ContainerUtil.getFirstItem(((Platforms)platform).platforms));
      }
      return matchMultiplatformToAny && this instanceof Multiplatform && platform instanceof Platforms;
    }


    public static class Platforms extends TemplatePlatform {
      public final @NotNull Set<ApplePlatform> platforms;

      public Platforms(@NotNull Set<ApplePlatform> platforms) {
        this.platforms = platforms;
      }

      /**
       * Value equality on the set lets the fresh instances from getSupportedCategory compare
       * equal; hashCode uses the same set.
       */
      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        Platforms platform = (Platforms)o;
        return platforms.equals(platform.platforms);
      }

      @Override
      public int hashCode() {
        return Objects.hash(platforms);
      }
    }

    public static class Multiplatform extends TemplatePlatform {
      public static final Multiplatform multiplatformInstance = new Multiplatform();
    }

    public static class Other extends TemplatePlatform {
      public static final Other otherInstance = new Other();
    }
  }
}
