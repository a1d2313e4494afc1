// Stand-in for the C-family engine's Apple SDK layer: an SDK as the engine sees it (name, version, folder, platform).
package com.jetbrains.apple.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppleSdkBase implements Comparable<AppleSdkBase> {
  /** SDKs order by platform, then name. */
  @Override
  public int compareTo(@NotNull AppleSdkBase o) {
    int byPlatform = getPlatformName().compareTo(o.getPlatformName());
    return byPlatform != 0 ? byPlatform : getName().compareTo(o.getName());
  }

  /** The canonical name, e.g. {@code iphoneos17.2}. */
  @NotNull
  public abstract String getName();

  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract String getVersionString();

  @NotNull
  public abstract String getHomePath();

  /** The platform's name, e.g. {@code iphoneos}, {@code macosx}, {@code appletvsimulator}. */
  @NotNull
  public abstract String getPlatformName();

  /** The variant of a macOS SDK ({@code iosmac} for Mac Catalyst), null for the plain one. */
  @Nullable
  public String getVariant() {
    return null;
  }

  @NotNull
  public String getUniqueID() {
    String variant = getVariant();
    return variant == null ? getName() : getName() + "-" + variant;
  }

  public boolean isMacCatalyst() {
    return "iosmac".equals(getVariant());
  }

  public boolean isMacOS() {
    return getPlatformName().equals("macosx");
  }

  public boolean isIOS() {
    return getPlatformName().startsWith("iphone");
  }

  public boolean isIOSDevice() {
    return getPlatformName().equals("iphoneos");
  }

  public boolean isIOSSimulator() {
    return getPlatformName().equals("iphonesimulator");
  }

  public boolean isTv() {
    return getPlatformName().startsWith("appletv");
  }

  public boolean isTvDevice() {
    return getPlatformName().equals("appletvos");
  }

  public boolean isTvSimulator() {
    return getPlatformName().equals("appletvsimulator");
  }

  public boolean isWatch() {
    return getPlatformName().startsWith("watch");
  }

  public boolean isWatchDevice() {
    return getPlatformName().equals("watchos");
  }

  public boolean isWatchSimulator() {
    return getPlatformName().equals("watchsimulator");
  }

  public boolean isSimulator() {
    return getPlatformName().endsWith("simulator");
  }

  public boolean isDevice() {
    return !isSimulator() && !isMacOS() && !isLinux() && !isWindows();
  }

  public boolean isLinux() {
    return getPlatformName().equals("linux");
  }

  public boolean isWindows() {
    return getPlatformName().equals("windows");
  }

  /** The target triple for the architecture, e.g. {@code arm64-apple-ios}. */
  @NotNull
  public String getDefaultLLVMTargetTriple(@NotNull String arch) {
    return arch + "-" + getDefaultLLVMTargetTripleBase();
  }

  /** The triple without the architecture: vendor and system. */
  @NotNull
  public String getDefaultLLVMTargetTripleBase() {
    if (isLinux()) return "unknown-linux-gnu";
    if (isWindows()) return "unknown-windows-msvc";
    return "apple-" + getPlatformName();
  }

  /** A file under the platform folder the SDK is in ({@code X.platform/Developer/SDKs/Y.sdk}). */
  @NotNull
  public java.io.File getPlatformRootSubFilePath(@NotNull String relativePath) {
    java.io.File sdk = new java.io.File(getHomePath());
    java.io.File sdks = sdk.getParentFile();
    java.io.File developer = sdks == null ? null : sdks.getParentFile();
    java.io.File platform = developer == null || developer.getParentFile() == null ? sdk : developer.getParentFile();
    return new java.io.File(platform, relativePath);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
