package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One SDK of the Xcode installation ({@code Platforms/X.platform/Developer/SDKs/Y.sdk}), described by its
 * {@code SDKSettings.plist}: canonical name (e.g. {@code iphoneos17.2}), version, and the default build settings of
 * the SDK and of its platform ({@code Info.plist} of the platform folder).
 */
public class AppleSdk {
  @NotNull private final File myRoot;
  @NotNull private final Plist mySettings;
  @NotNull private final Plist myPlatformInfo;

  public AppleSdk(@NotNull File root, @NotNull Plist settings, @NotNull Plist platformInfo) {
    myRoot = root;
    mySettings = settings;
    myPlatformInfo = platformInfo;
  }

  /** The SDKs of the Xcode in use, sorted by platform and version. */
  @NotNull
  public static List<AppleSdk> findAll() {
    return findAll(XcodeBase.getInstance().getSubFile("Platforms"));
  }

  @NotNull
  public static List<AppleSdk> findAll(@NotNull File platformsDir) {
    List<AppleSdk> result = new ArrayList<>();
    File[] platforms = platformsDir.listFiles((dir, name) -> name.endsWith(".platform"));
    if (platforms == null) return result;
    for (File platform : platforms) {
      Plist platformInfo = readPlist(new File(platform, "Info.plist"));
      File[] sdks = new File(platform, "Developer/SDKs").listFiles((dir, name) -> name.endsWith(".sdk"));
      if (sdks == null) continue;
      for (File sdk : sdks) {
        Plist settings = readPlist(new File(sdk, "SDKSettings.plist"));
        if (settings != null && settings.getString("CanonicalName") != null) {
          result.add(new AppleSdk(sdk, settings, platformInfo == null ? new Plist() : platformInfo));
        }
      }
    }
    result.sort(Comparator.comparing(AppleSdk::getPlatformName).thenComparing(AppleSdk::getVersionString));
    return result;
  }

  /**
   * The SDK an {@code SDKROOT} value names: a canonical name ({@code iphoneos17.2}), a platform name taking its newest
   * SDK ({@code iphoneos}), or a path.
   */
  @Nullable
  public static AppleSdk find(@Nullable String sdkRoot) {
    if (sdkRoot == null || sdkRoot.isEmpty()) return null;
    AppleSdk found = null;
    for (AppleSdk sdk : findAll()) {
      if (sdkRoot.equals(sdk.getName()) || sdkRoot.equals(sdk.getHomePath())) return sdk;
      if (sdkRoot.equals(sdk.getPlatformName())) found = sdk;
    }
    return found;
  }

  @Nullable
  private static Plist readPlist(@NotNull File file) {
    return file.isFile() ? PlistDriver.readAnyFormatSafe(file) : null;
  }

  /** The canonical name, e.g. {@code iphoneos17.2}. */
  @NotNull
  public String getName() {
    return mySettings.getNotNullString("CanonicalName");
  }

  @NotNull
  public String getDisplayName() {
    return mySettings.getString("DisplayName", getName());
  }

  @NotNull
  public String getVersionString() {
    return mySettings.getString("Version", "");
  }

  /** The platform's name, e.g. {@code iphoneos}, {@code macosx}. */
  @NotNull
  public String getPlatformName() {
    String name = getDefaultProperties().getString("PLATFORM_NAME");
    if (name != null) return name;
    String canonical = getName();
    int i = 0;
    while (i < canonical.length() && !Character.isDigit(canonical.charAt(i))) i++;
    return canonical.substring(0, i);
  }

  @NotNull
  public File getRoot() {
    return myRoot;
  }

  @NotNull
  public String getHomePath() {
    return myRoot.getPath();
  }

  /** The {@code X.platform} folder the SDK is in. */
  @NotNull
  public File getPlatformDir() {
    File sdks = myRoot.getParentFile();
    File developer = sdks == null ? null : sdks.getParentFile();
    File platform = developer == null ? null : developer.getParentFile();
    return platform == null ? myRoot : platform;
  }

  /** The SDK's default build settings ({@code DefaultProperties} of SDKSettings.plist). */
  @NotNull
  public Dictionary getDefaultProperties() {
    return mySettings.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
  }

  /** The platform's default build settings ({@code DefaultProperties} of the platform's Info.plist). */
  @NotNull
  public Dictionary getPlatformDefaultProperties() {
    return myPlatformInfo.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
  }

  public boolean isMacOS() {
    return "macosx".equals(getPlatformName());
  }

  public boolean isDevice() {
    String platform = getPlatformName();
    return !platform.endsWith("simulator") && !isMacOS();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AppleSdk && ((AppleSdk)o).myRoot.equals(myRoot);
  }

  @Override
  public int hashCode() {
    return myRoot.hashCode();
  }

  @Override
  public String toString() {
    return getName() + " at " + myRoot;
  }
}
