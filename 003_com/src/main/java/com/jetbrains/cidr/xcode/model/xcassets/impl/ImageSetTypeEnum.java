/*
 * Describes the kinds of asset catalog set directories, each tied to a directory extension, and
 * for each kind supplies its action and dialog labels, its template info and the data object built
 * for a directory. It also turns the string properties of one image entry, read from an
 * ImagePropertiesHolder under keys such as "idiom", "size", "subtype", "orientation" and
 * "minimum-system-version", into localized display and scale labels. The enum-level methods are
 * the defaults. IMAGE_SET and APP_ICON replace the display name, IMAGE_SET also extends the scale
 * label, and ICON_SET replaces the info and data factory. The only state is the three final fields
 * set per constant.
 */
package com.jetbrains.cidr.xcode.model.xcassets.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.model.xcassets.ImagePropertiesHolder;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetType;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetTypeInfo;
import com.jetbrains.cidr.xcode.model.xcassets.impl.templates.Templates;

import java.util.Collections;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ImageSetTypeEnum implements ImageSetType {

  /**
   * The display name is the idiom label alone, without the orientation, extent or version parts
   * the default adds.
   */
  IMAGE_SET(AppCodeBundle.messagePointer("action.image.set.text"), AppCodeBundle.messagePointer("dialog.title.new.image.set"), "imageset") {
    @NotNull
    @Override
    public String getDisplayName(@NotNull ImagePropertiesHolder provider) {
      return getIdiomDisplayString(provider);
    }

    @NotNull
    @Override
    public String getScaleString(@NotNull ImagePropertiesHolder provider) {
      String scale = super.getScaleString(provider);
      String screenWidth = getScreenWidthString(provider);
      // The screen-width label goes in front of the default scale, for example ">145" with scale
      // "2x" gives the 42mm message followed by " 2x"; with no recognized width the scale is
      // returned unchanged.
      String result = screenWidth == null ? scale : screenWidth + " " + scale;
      return result;
    }
  },
  /**
   * Returns empty template info instead of consulting Templates, and builds IconSetData rather
   * than the default JsonSetData.
   */
  ICON_SET(AppCodeBundle.messagePointer("action.os.x.icon.text"), AppCodeBundle.messagePointer("dialog.title.new.os.x.icon"), "iconset") {
    @NotNull
    @Override
    public ImageSetTypeInfo getInfo(@NotNull Project project) {
      return new ImageSetTypeInfo(Collections.emptyList(), MultiMap.createLinked());
    }

    @NotNull
    @Override
    public ImageSetData dataForDirectory(@NotNull PsiDirectory directory) {
      return new IconSetData(this, directory);
    }
  },
  /**
   * Uses every default behaviour of the enum.
   */
  LAUNCH_IMAGE(AppCodeBundle.messagePointer("action.launch.image.text"), AppCodeBundle.messagePointer("dialog.title.new.launch.image"), "launchimage"),
  @NonNls APP_ICON(AppCodeBundle.messagePointer("action.app.icon.text"), AppCodeBundle.messagePointer("dialog.title.new.app.icon"), "appiconset") {
    @NotNull
    @Override
    public String getDisplayName(@NotNull ImagePropertiesHolder provider) {
      // The "unassigned" flag is checked first, so such an entry is labelled the same whatever its
      // idiom or size.
      if (provider.getBool("unassigned")) {
        return AppCodeBundle.message("unassigned");
      } else {
        return getIconTypeDisplayString(provider);
      }
    }

    @NotNull
    @NlsSafe
    private static String getIconTypeDisplayString(@NotNull ImagePropertiesHolder provider) {
      @NonNls String idiom = provider.getString("idiom");
      @NonNls String sizeString = provider.getString("size");
      @NonNls String size = parseSize(sizeString);
      if (size == null) {
        // This branch runs when the size is missing or not square. For example idiom "ipad" with
        // size "20x30" gives the iPad label plus " 20x30", and a null or empty size gives the
        // idiom label alone.
        return getIdiomDisplayString(idiom) + (StringUtil.isEmpty(sizeString) ? "" : " " + sizeString);
      } else {
        @Nls String type = getIconTypeDisplayString(idiom, size);
        @NlsSafe
        String result = (type.isEmpty() ? "" : type + " - ") + size + "pt";
        return result;
      }
    }

    @NotNull
    @Nls
    private static String getIconTypeDisplayString(@Nullable @NonNls String idiom, @NotNull @NlsSafe String size) {
      // Stays null when the idiom and size pair has no entry below, including every idiom not
      // listed, so the return falls back to the plain idiom label.
      String result = null;
      if (idiom == null) {
        // A null idiom cannot be switched on, so it goes straight to the idiom helper, which
        // returns the unknown message.
        return getIdiomDisplayString(idiom);
      }
      switch (idiom) {
        case "iphone":
          switch (size) {
            case "29":
              result = AppCodeBundle.message("iphone.spotlight.ios.5.6.settings");
              break;
            case "40":
              result = AppCodeBundle.message("iphone.spotlight");
              break;
            case "57":
              result = AppCodeBundle.message("iphone.app.ios.5.6");
              break;
            case "60":
              result = AppCodeBundle.message("iphone.app");
              break;
          }
          break;
        case "ipad":
          switch (size) {
            case "29":
              result = AppCodeBundle.message("ipad.settings");
              break;
            case "40":
              result = AppCodeBundle.message("ipad.spotlight");
              break;
            case "50":
              result = AppCodeBundle.message("ipad.spotlight.ios.5.6");
              break;
            case "72":
              result = AppCodeBundle.message("ipad.app.ios.5.6");
              break;
            case "76":
              result = AppCodeBundle.message("ipad.app");
              break;
            case "83.5":
              result = AppCodeBundle.message("ipad.pro.app");
              break;
          }
          break;
        case "watch":
          switch (size) {
            case "24":
              result = AppCodeBundle.message("apple.watch.notification.center");
              break;
            case "27.5":
              result = AppCodeBundle.message("apple.watch.notification.center");
              break;
            case "29":
              result = AppCodeBundle.message("apple.watch.companion.settings");
              break;
            case "40":
              result = AppCodeBundle.message("apple.watch.home.screen");
              break;
            case "44":
              result = AppCodeBundle.message("apple.watch.long.look");
              break;
            case "86":
            case "98":
              result = AppCodeBundle.message("apple.watch.short.look");
              break;
          }
          break;
        case "mac":
          // An empty string rather than null, so the fallback is skipped and the caller drops the
          // " - " separator for mac.
          result = "";
          break;
      }
      return result != null ? result : getIdiomDisplayString(idiom);
    }

    @Nullable
    @NlsSafe
    private static String parseSize(@Nullable String sizeString) {
      if (sizeString == null) {
        return null;
      }
      // The pattern is anchored at both ends, so find() succeeds only when the whole string is one
      // width-by-height pair.
      Matcher matcher = SIZE_PATTERN.matcher(sizeString);
      if (!matcher.find()) {
        return null;
      }
      String hor = matcher.group(1);
      // Group 3 is the height, because group 2 is the optional fractional part of the width.
      String vert = matcher.group(3);
      // Only square sizes are accepted. "83.5x83.5" yields "83.5", while "20x30" yields null so
      // the caller shows the raw string instead.
      if (!hor.equals(vert)) {
        return null;
      }
      return hor;
    }
  };

  /**
   * Kept as suppliers, so the localized text is produced only when a caller calls get(), not when
   * the enum is initialized.
   */
  @NotNull
  private final Supplier<@NotNull @NlsActions.ActionText String> myActionName;
  @NotNull
  private final Supplier<@NotNull @NlsContexts.DialogTitle String> myDialogTitle;
  /**
   * Directory suffix that identifies this kind of set, such as "imageset" or "appiconset".
   */
  @NotNull
  @NonNls
  private final String myExtension;

  ImageSetTypeEnum(@NotNull Supplier<@NlsActions.ActionText String> actionName,
                   @NotNull Supplier<@NlsContexts.DialogTitle String> dialogTitle,
                   @NotNull @NonNls String extension) {
    myActionName = actionName;
    myDialogTitle = dialogTitle;
    myExtension = extension;
  }

  @Override
  @NotNull
  public String getExtension() {
    return myExtension;
  }

  @NotNull
  @Override
  @NlsSafe
  public String getDisplayName(@NotNull ImagePropertiesHolder spec) {
    // Builds the idiom label, then adds each optional part with a leading space. For example idiom
    // "iphone", orientation "portrait", no extent and no minimum version give the iPhone message,
    // "Portrait" and the ios.5.6 message.
    StringBuilder sb = new StringBuilder();
    sb.append(getIdiomDisplayString(spec));
    String orientationString = getOrientationDisplayString(spec);
    if (orientationString != null) {
      sb.append(" ").append(orientationString);
    }
    String extentString = getExtentDisplayString(spec);
    if (extentString != null) {
      sb.append(" ").append(extentString);
    }
    String versionString = getVersionDisplayString(spec);
    if (versionString != null) {
      sb.append(" ").append(versionString);
    }
    return sb.toString();
  }

  @NotNull
  @Override
  public ImageSetTypeInfo getInfo(@NotNull Project project) {
    return Templates.forType(this, project);
  }

  @NotNull
  @Override
  public String getScaleString(@NotNull ImagePropertiesHolder provider) {
    // A subtype takes precedence over the scale. Recognized subtypes are replaced by messages, an
    // unrecognized subtype passes through unchanged, and the scale is read only when there is no
    // subtype.
    String scale = provider.getString("subtype");
    if (scale == null) {
      scale = provider.getString("scale");
    }
    else if ("retina4".equals(scale)) {
      scale = AppCodeBundle.message("retina.4");
    }
    else if ("667h".equals(scale)) {
      scale = AppCodeBundle.message("retina.hd.4.7");
    }
    else if ("736h".equals(scale)) {
      scale = AppCodeBundle.message("retina.hd.5.5");
    }
    else if ("38mm".equals(scale)) {
      scale = AppCodeBundle.message("38mm.2x");
    }
    else if ("42mm".equals(scale)) {
      scale = AppCodeBundle.message("42mm.2x");
    }
    // When neither subtype nor scale is present, the label falls back to the 1x message.
    String result = scale == null ? AppCodeBundle.message("1x") : scale;
    return result;
  }

  @Nullable
  @NlsSafe
  private static String getOrientationDisplayString(@NotNull ImagePropertiesHolder provider) {
    // Entries with the tv idiom never show an orientation, even when one is set.
    if ("tv".equals(provider.getString("idiom"))) {
      return null;
    }
    String orientation = provider.getString("orientation");
    // Only the first letter is upper-cased, so "landscape" becomes "Landscape".
    return orientation == null ? null : StringUtil.capitalize(orientation);
  }

  @Nullable
  @Nls
  private static String getVersionDisplayString(@NotNull ImagePropertiesHolder provider) {
    @NlsSafe
    String iosVersion = provider.getString("minimum-system-version");
    // These two version values produce no suffix at all. A missing version produces the ios.5.6
    // message, and any other value is shown exactly as written.
    if ("7.0".equals(iosVersion) || "9.0".equals(iosVersion)) {
      return null;
    }
    return iosVersion == null ? AppCodeBundle.message("ios.5.6") : iosVersion;
  }

  @NotNull
  @Nls
  private static String getIdiomDisplayString(@NotNull ImagePropertiesHolder provider) {
    @NonNls String idiom = provider.getString("idiom");
    return getIdiomDisplayString(idiom);
  }

  @NotNull
  @Nls
  private static String getIdiomDisplayString(@Nullable @NlsSafe @NonNls String idiom) {
    // A missing idiom gets the unknown message, while an idiom not listed below falls to the
    // default branch and is shown as its raw string.
    if (idiom == null) {
      return AppCodeBundle.message("unknown.upper.case");
    }
    String result;
    switch (idiom) {
      case "iphone":
        result = AppCodeBundle.message("iphone");
        break;
      case "ipad":
        result = AppCodeBundle.message("ipad");
        break;
      case "mac":
        result = AppCodeBundle.message("mac");
        break;
      case "watch":
        result = AppCodeBundle.message("apple.watch");
        break;
      case "tv":
        result = AppCodeBundle.message("apple.tv");
        break;
      case "car":
        result = AppCodeBundle.message("carplay");
        break;
      case "universal":
        result = AppCodeBundle.message("universal");
        break;
      default:
        result = idiom;
    }
    return result;
  }

  @Nls
  private static String getExtentDisplayString(@NotNull ImagePropertiesHolder spec) {
    String extent = spec.getString("extent");
    // Only the exact value "to-status-bar" produces text; any other extent, or none, adds nothing
    // to the display name.
    if ("to-status-bar".equals(extent)) {
      return AppCodeBundle.message("without.status.bar");
    }
    return null;
  }

  @Nullable
  @Nls
  private static String getScreenWidthString(@NotNull ImagePropertiesHolder provider) {
    String screenWidth = provider.getString("screen-width");
    // The comparison is exact, so any other spelling of the width, or none, gives null and the
    // scale label is left without a prefix.
    if ("<=145".equals(screenWidth)) {
      return AppCodeBundle.message("38mm");
    }
    else if (">145".equals(screenWidth)) {
      return AppCodeBundle.message("42mm");
    }
    return null;
  }

  @NotNull
  @Override
  public ImageSetData dataForDirectory(@NotNull PsiDirectory directory) {
    // The default data object for every kind except ICON_SET, which overrides this method.
    return new JsonSetData(this, directory);
  }

  @NotNull
  @Override
  public Supplier<@NotNull @NlsActions.ActionText String> getDynamicActionName() {
    // Returns the supplier itself, so the caller decides when to resolve the localized text.
    return myActionName;
  }

  @NotNull
  @Override
  public String getDialogTitle() {
    // Resolves the localized title at call time.
    String result = myDialogTitle.get();
    return result;
  }

  // Matches icon sizes of the form "<width>x<height>", e.g. "29x29" or "83.5x83.5"
  private static final Pattern SIZE_PATTERN = Pattern.compile("^(\\d+(\\.\\d+)?)x(\\d+(\\.\\d+)?)$");
}
