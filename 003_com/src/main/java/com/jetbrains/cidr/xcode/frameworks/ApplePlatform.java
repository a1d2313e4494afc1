package com.jetbrains.cidr.xcode.frameworks;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.plist.Plist;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A platform of the Xcode installation ({@code Platforms/X.platform}), read from its {@code Info.plist}: name,
 * family, version, default build settings, and the architectures its specs declare. Platforms sort by {@link Type}
 * declaration order.
 */
public class ApplePlatform implements AppleBuildSystemProvider, BuildSettingValuesProvider, Comparable<ApplePlatform> {
  /** The platform kinds; {@link AppleSdkManager#getPlatformTypeBySettingValue} matches names by prefix in this order. */
  public enum Type {
    MACOS("macosx"),
    IOS_SIMULATOR("iphonesimulator"),
    IOS("iphoneos"),
    TVOS_SIMULATOR("appletvsimulator"),
    TVOS("appletvos"),
    WATCH_SIMULATOR("watchsimulator"),
    WATCH("watchos"),
    DRIVERKIT("driverkit");

    private final String platformName;

    Type(String name) {
      platformName = name;
    }

    @NotNull
    public String getPlatformName() {
      return platformName;
    }
  }

  @NotNull private final File root;
  @NotNull private final AppleSdkManager sdkManager;
  @NotNull private final String name;
  @NotNull private final String displayName;
  @NotNull private final String version;
  @NotNull private final String identifier;
  @Nullable private final String familyIdentifier;
  @NotNull private final Type type;
  @NotNull private final Dictionary defaultProperties;
  @NotNull private final List<AppleArchitecture> architectures;

  /** Throws when the plist is no platform's or lacks the name or identifier. */
  ApplePlatform(@NotNull File root, @NotNull Plist spec, @NotNull AppleSdkManager manager) throws InvalidSpecException {
    this.root = root;
    this.sdkManager = manager;
    String specName = spec.getString("Name");
    String specIdentifier = spec.getString("Identifier", spec.getString("CFBundleIdentifier"));
    if (specName == null || specIdentifier == null || spec.containsKey("Type") && !"Platform".equals(spec.getString("Type"))) {
      throw new InvalidSpecException("Not a platform specification: " + root);
    }
    name = specName;
    identifier = specIdentifier;
    displayName = spec.getString("FamilyName", spec.getString("Description", specName));
    familyIdentifier = spec.getString("FamilyIdentifier");
    version = spec.getString("Version", spec.getString("CFBundleShortVersionString", ""));
    type = AppleSdkManager.getPlatformTypeBySettingValue(name);
    defaultProperties = spec.getDictionary("DefaultProperties", Dictionary.EMPTY_DICTIONARY);
    architectures = Collections.unmodifiableList(loadArchitectures());
  }

  /** The Architecture entries of the .xcspec files under each developer library root's Xcode folder. */
  @NotNull
  private List<AppleArchitecture> loadArchitectures() {
    List<AppleArchitecture> result = loadSpecs("Architecture", plist -> new AppleArchitecture(plist, this));
    Collections.sort(result);
    return result;
  }

  /** The entries of a type in the .xcspec files under each developer library root's Xcode folder. */
  @NotNull
  private <T> List<T> loadSpecs(@NotNull String typeName, @NotNull SpecListHelper.Factory<T> factory) {
    List<T> result = new ArrayList<>();
    for (File libraryRoot : getDeveloperLibraryRoots()) {
      File[] dirs = new File(libraryRoot, "Xcode").listFiles(File::isDirectory);
      if (dirs == null) continue;
      for (File dir : dirs) {
        File[] specs = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".xcspec"));
        if (specs == null) continue;
        for (File spec : specs) {
          result.addAll(SpecListHelper.readSpecs(spec, typeName, factory));
        }
      }
    }
    return result;
  }

  @Nullable private volatile List<AppleProductType> productTypes;
  @Nullable private volatile List<ApplePackageType> packageTypes;

  /** The product type of the id the platform's specs declare (ProductType entries); null for none. */
  @Nullable
  public AppleProductType findProductType(@Nullable String id) {
    if (id == null) return null;
    List<AppleProductType> types = productTypes;
    if (types == null) productTypes = types = loadSpecs("ProductType", plist -> new AppleProductType(plist, this));
    for (AppleProductType each : types) {
      if (id.equals(each.getId())) return each;
    }
    return null;
  }

  /** The package type of the id the platform's specs declare (PackageType entries); null for none. */
  @Nullable
  public ApplePackageType findPackageType(@Nullable String id) {
    if (id == null) return null;
    List<ApplePackageType> types = packageTypes;
    if (types == null) packageTypes = types = loadSpecs("PackageType", plist -> new ApplePackageType(plist, this));
    for (ApplePackageType each : types) {
      if (id.equals(each.getId())) return each;
    }
    return null;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  /** The family, e.g. {@code com.apple.platform.iphoneos} for the device and its simulator. */
  @NotNull
  public String getFamilyIdentifier() {
    return familyIdentifier != null ? familyIdentifier : getBasePlatform().getIdentifier();
  }

  @NotNull
  public String getVersion() {
    return version;
  }

  @NotNull
  public String getIdentifier() {
    return identifier;
  }

  @NotNull
  public Type getType() {
    return type;
  }

  public boolean isMacOS() {
    return type == Type.MACOS;
  }

  public boolean isIOS() {
    return type == Type.IOS || type == Type.IOS_SIMULATOR;
  }

  public boolean isIOSDevice() {
    return type == Type.IOS;
  }

  public boolean isIOSSimulator() {
    return type == Type.IOS_SIMULATOR;
  }

  public boolean isTv() {
    return type == Type.TVOS || type == Type.TVOS_SIMULATOR;
  }

  public boolean isWatch() {
    return type == Type.WATCH || type == Type.WATCH_SIMULATOR;
  }

  /** Whether products of the platform run on a connected device (an iOS, tvOS or watchOS device). */
  public boolean isDevice() {
    return type == Type.IOS || type == Type.TVOS || type == Type.WATCH;
  }

  public boolean isSimulator() {
    return type == Type.IOS_SIMULATOR || type == Type.TVOS_SIMULATOR || type == Type.WATCH_SIMULATOR;
  }

  /** Whether products of the two platforms run alike: the same platform, or a device platform and its simulator. */
  public boolean isCompatiblePlatform(@NotNull ApplePlatform other) {
    return getBasePlatform().equals(other.getBasePlatform());
  }

  /** The device platform of a simulator platform (when installed); the platform itself otherwise. */
  @NotNull
  public ApplePlatform getBasePlatform() {
    Type base = type == Type.IOS_SIMULATOR ? Type.IOS : type == Type.TVOS_SIMULATOR ? Type.TVOS : type == Type.WATCH_SIMULATOR ? Type.WATCH : null;
    ApplePlatform platform = base == null ? null : sdkManager.findPlatformByType(base);
    return platform != null ? platform : this;
  }

  @NotNull
  public List<AppleSdk> getSdks() {
    return sdkManager.findSdksForPlatform(type);
  }

  /** The SDK itself when it is of this platform, else this platform's SDK of the same version. */
  @Nullable
  public AppleSdk findSuitableSdk(@NotNull AppleSdk sdk) {
    if (sdk.getPlatform() == this) return sdk;
    for (AppleSdk s : getSdks()) {
      if (s.getVersionString().equals(sdk.getVersionString())) return s;
    }
    return null;
  }

  @NotNull
  public List<AppleArchitecture> getArchitectures() {
    return architectures;
  }

  @Nullable
  public AppleArchitecture getStandardNativeArchitecture() {
    for (String archId : AppleArchitecture.PLATFORM_STANDARD_ARCHS_ID) {
      AppleArchitecture architecture = findArchitectureById(archId);
      if (architecture != null) return architecture;
    }
    XCLog.LOG.warn("Standard architecture not found for " + getDisplayName() + " among " + architectures);
    return null;
  }

  @Nullable
  public AppleArchitecture findArchitectureBySetting(@Nullable String setting) {
    if (setting == null) return null;
    for (AppleArchitecture architecture : architectures) {
      if (setting.equals(architecture.getArchitectureSetting())) return architecture;
    }
    return null;
  }

  @Nullable
  public AppleArchitecture findArchitectureById(@Nullable String id) {
    if (id == null) return null;
    for (AppleArchitecture arch : architectures) {
      if (arch.getId().equals(id)) return arch;
    }
    return null;
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type) {
    return sdkManager.findBuildSystem(type, name);
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystem(@Nullable String id) {
    return sdkManager.findBuildSystem(id, name);
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystemByRef(@Nullable String ref) {
    return sdkManager.findBuildSystemByRef(ref);
  }

  @NotNull
  @Override
  public List<AppleBuildSystem> getBuildSystems() {
    return sdkManager.getBuildSystems();
  }

  @NotNull
  @Override
  public String getDomain() {
    return name;
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    return defaultProperties;
  }

  @NotNull
  public File getRoot() {
    return root;
  }

  @NotNull
  public String getRootSubFilePath(@Nullable String subPath) {
    return (subPath == null ? root : new File(root, subPath)).getPath();
  }

  @NotNull
  public List<File> getDeveloperRoots() {
    File developerRoot = new File(root, "Developer");
    File parent = root.getParentFile();
    File grandParent = parent == null ? null : parent.getParentFile();
    return isMacOS() && grandParent != null ? Arrays.asList(developerRoot, grandParent) : Collections.singletonList(developerRoot);
  }

  /** The file at that path below each developer folder of the platform. */
  @NotNull
  public List<File> getDeveloperSubFiles(@NotNull String relativePath) {
    List<File> res = new ArrayList<>();
    for (File developerRoot : getDeveloperRoots()) res.add(new File(developerRoot, relativePath));
    return Collections.unmodifiableList(res);
  }

  @NotNull
  public List<File> getDeveloperLibraryRoots() {
    List<File> res = new ArrayList<>();
    for (File developerRoot : getDeveloperRoots()) res.add(new File(developerRoot, "Library"));
    return Collections.unmodifiableList(res);
  }

  @NotNull
  public File getSdksRoot() {
    return new File(root, "Developer/SDKs");
  }

  @Override
  public int compareTo(@NotNull ApplePlatform o) {
    return type.compareTo(o.type);
  }

  @Override
  public String toString() {
    return displayName + " " + version + " (" + name + ")";
  }
}
