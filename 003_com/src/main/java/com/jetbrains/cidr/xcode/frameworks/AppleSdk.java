package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.apple.sdk.AppleSdkBase;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

/**
 * One SDK of the Xcode installation ({@code Platforms/X.platform/Developer/SDKs/Y.sdk}), described by its
 * {@code SDKSettings.plist}: canonical name (e.g. {@code iphoneos17.2}), version and default build settings; its
 * platform is the installation's platform of the same name. A macOS SDK that supports Mac Catalyst has a variant
 * ({@code iosmac}) standing for it.
 */
public class AppleSdk extends AppleSdkBase {
  public static final String CATALYST_VARIANT = "iosmac";

  @NotNull private final VirtualFile myRoot;
  @NotNull private final Plist mySpec;
  @NotNull private final AppleSdkManager myManager;
  @NotNull private final String myName;
  @Nullable private final String myVariant;

  private AppleSdk(@NotNull VirtualFile root, @NotNull Plist spec, @NotNull AppleSdkManager manager, @Nullable String variant) {
    myRoot = root;
    mySpec = spec;
    myManager = manager;
    myName = spec.getNotNullString("CanonicalName");
    myVariant = variant;
  }

  /** Throws when the settings have no canonical name. */
  @NotNull
  public static AppleSdk createFromSpec(@NotNull VirtualFile root, @NotNull Plist spec, @NotNull AppleSdkManager manager)
    throws InvalidSpecException {
    if (spec.getString("CanonicalName") == null) throw new InvalidSpecException("No CanonicalName in the SDK settings of " + root);
    return new AppleSdk(root, spec, manager, null);
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    String name = mySpec.getString("DisplayName", myName);
    return isMacCatalyst() ? name + " (Mac Catalyst)" : name;
  }

  @NotNull
  public String getShortDisplayName() {
    return mySpec.getString("MinimalDisplayName", getVersionString());
  }

  @NotNull
  @Override
  public String getVersionString() {
    return mySpec.getString("Version", "");
  }

  @NotNull
  @Override
  public String getHomePath() {
    return myRoot.getPath();
  }

  @NotNull
  public VirtualFile getRoot() {
    return myRoot;
  }

  @Nullable
  @Override
  public String getVariant() {
    return myVariant;
  }

  /** The SDK-relative folders of its headers and of its frameworks (the SDK type's roots). */
  public static final String[] DEFAULT_INCLUDE_PATHS = {"usr/include"};
  public static final String[] DEFAULT_FRAMEWORK_PATHS = {"System/Library/Frameworks"};

  /** The folders the SDK's frameworks are searched in: the SDK's own, then the platform's developer frameworks. */
  @NotNull
  public List<String> getAllFrameworkSearchPaths() {
    return List.of(new File(getHomePath(), "System/Library/Frameworks").getPath(),
                   new File(getPlatformDir(), "Developer/Library/Frameworks").getPath());
  }

  /** The platform's name, e.g. {@code iphoneos}: the SDK's PLATFORM_NAME, else its canonical name without the version. */
  @NotNull
  @Override
  public String getPlatformName() {
    String name = getDefaultProperties().getString("PLATFORM_NAME");
    if (name != null) return name;
    int i = 0;
    while (i < myName.length() && !Character.isDigit(myName.charAt(i))) i++;
    return myName.substring(0, i);
  }

  @NotNull
  public ApplePlatform.Type getPlatformType() {
    return AppleSdkManager.getPlatformTypeBySettingValue(getPlatformName());
  }

  /** The installation's platform of this SDK. */
  public ApplePlatform getPlatform() {
    ApplePlatform platform = myManager.findPlatformByName(getPlatformName());
    return platform != null ? platform : myManager.findPlatformByType(getPlatformType());
  }

  /** The {@code X.platform} folder the SDK is in. */
  @NotNull
  public File getPlatformDir() {
    ApplePlatform platform = getPlatform();
    if (platform != null) return platform.getRoot();
    File sdk = new File(getHomePath());
    File platformDir = sdk.getParentFile() == null ? null : sdk.getParentFile().getParentFile();
    return platformDir == null || platformDir.getParentFile() == null ? sdk : platformDir.getParentFile();
  }

  /** The SDK a variant belongs to (the plain macOS SDK of the Catalyst one); the SDK itself otherwise. */
  @NotNull
  public AppleSdk getBaseSdk() {
    return myVariant == null ? this : new AppleSdk(myRoot, mySpec, myManager, null);
  }

  /** The Mac Catalyst variant of a macOS SDK that supports it. */
  @Nullable
  public AppleSdk getCatalystVariant() {
    if (myVariant != null || !isMacOS()) return null;
    Dictionary targets = mySpec.getDictionary("SupportedTargets");
    return targets != null && targets.containsKey(CATALYST_VARIANT) ? new AppleSdk(myRoot, mySpec, myManager, CATALYST_VARIANT) : null;
  }

  /** The given variant of the SDK (e.g. {@code iosmac}), when its settings list it among the supported targets. */
  @Nullable
  public AppleSdk getVariant(@NotNull String variant) {
    Dictionary targets = mySpec.getDictionary("SupportedTargets");
    return targets != null && targets.containsKey(variant) ? new AppleSdk(myRoot, mySpec, myManager, variant) : null;
  }

  /** The vendor and system of the LLVM target triple ({@code apple-ios}), from the SDK's supported-target settings. */
  @NotNull
  public String getDefaultLLVMTargetTripleBase() {
    Dictionary targets = mySpec.getDictionary("SupportedTargets");
    Dictionary own = targets == null ? null : targets.getDictionary(myVariant != null ? myVariant : getPlatformName());
    String vendor = own == null ? null : own.getString("LLVMTargetTripleVendor");
    String sys = own == null ? null : own.getString("LLVMTargetTripleSys");
    return (vendor != null ? vendor : "apple") + "-" + (sys != null ? sys : getPlatformName());
  }

  /** The SDK's default build settings ({@code DefaultProperties} of SDKSettings.plist). */
  @NotNull
  public Dictionary getDefaultProperties() {
    return mySpec.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
  }

  /** The platform's default build settings. */
  @NotNull
  public Dictionary getPlatformDefaultProperties() {
    ApplePlatform platform = getPlatform();
    return platform == null ? Dictionary.EMPTY_DICTIONARY : platform.getDeclaredBuildSettingValues();
  }

  /** The deployment targets the SDK allows, from its settings; empty when it names none. */
  @NotNull
  public List<String> getValidDeploymentTargets() {
    Dictionary targets = mySpec.getDictionary("SupportedTargets");
    Dictionary own = targets == null ? null : targets.getDictionary(myVariant != null ? myVariant : getPlatformName());
    List<String> list = own == null ? null : own.getAttributeList("ValidDeploymentTargets", String.class, null);
    return list == null ? List.of() : list;
  }

  @Override
  public int compareTo(@NotNull AppleSdkBase other) {
    if (!(other instanceof AppleSdk o)) return super.compareTo(other);
    int byType = getPlatformType().compareTo(o.getPlatformType());
    if (byType != 0) return byType;
    int byVersion = compareVersions(getVersionString(), o.getVersionString());
    return byVersion != 0 ? byVersion : myName.compareTo(o.myName);
  }

  /** Whether the SDK can build for the deployment target: a version (digits and dots) no later than the SDK's own. */
  public boolean isDeploymentTargetValid(@NotNull String deploymentTarget) {
    return deploymentTarget.matches("\\d+(\\.\\d+)*") && compareVersions(deploymentTarget, getVersionString()) <= 0;
  }

  private static int compareVersions(@NotNull String a, @NotNull String b) {
    String[] pa = a.split("\\."), pb = b.split("\\.");
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
      int x = i < pa.length ? parse(pa[i]) : 0, y = i < pb.length ? parse(pb[i]) : 0;
      if (x != y) return Integer.compare(x, y);
    }
    return 0;
  }

  private static int parse(String s) {
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AppleSdk && ((AppleSdk)o).myRoot.equals(myRoot) && java.util.Objects.equals(((AppleSdk)o).myVariant, myVariant);
  }

  @Override
  public int hashCode() {
    return myRoot.hashCode() * 31 + (myVariant == null ? 0 : myVariant.hashCode());
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
