/*
 * Models one Apple SDK platform read from its platform spec plist. The constructor checks the spec
 * and reads its name, identifiers and version. loadSpecs then scans the platform's developer
 * Library/Xcode directories for .xcspec files and fills the architecture, product type, package
 * type and build system lists through the spec factories; these lists are read-only after
 * construction. Simulator platforms resolve to their device platform through the shared
 * AppleSdkManager, which also supplies SDKs, and that mapping drives family identifiers and
 * compatibility checks.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProviderImpl;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplePlatform implements AppleBuildSystemProvider, BuildSettingValuesProvider, Comparable<ApplePlatform> {
  /**
   * Declaration order is also the sort order used by compareTo, so reordering these constants
   * changes how platforms sort.
   */
  public enum Type {
    MACOS("macosx"),
    IOS_SIMULATOR("iphonesimulator"),
    IOS("iphoneos"),
    TVOS_SIMULATOR("appletvsimulator"),
    TVOS("appletvos"),
    WATCH_SIMULATOR("watchsimulator"),
    WATCH("watchos"),
    DRIVERKIT("driverkit");

    /**
     * Setting-value string for the kind, e.g. iphonesimulator for IOS_SIMULATOR.
     */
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

  /**
   * These four are non-final only because loadSpecs assigns them during construction; each ends up
   * as a trimmed, unmodifiable list.
   */
  @NotNull private List<AppleArchitecture> architectures;
  @NotNull private List<AppleProductType> productTypes;
  @NotNull private List<ApplePackageType> packageTypes;
  @NotNull private List<AppleBuildSystem> buildSystems;

  @NotNull private final DefaultProperties properties;
  @NotNull private final AppleBuildSystemProviderImpl buildSystemProvider;

  /**
   * Package-private. The spec's Type key must read Platform, or InvalidSpecException is thrown
   * before any other key is read.
   */
  ApplePlatform(@NotNull final File root, @NotNull final Plist spec, @NotNull final AppleSdkManager manager) throws InvalidSpecException {
    this.root = root;
    this.sdkManager = manager;

    if (!"Platform".equals(spec.getString("Type"))) {
      throw InvalidSpecException.unexpectedPListFormat(spec);
    }

    name = spec.getNotNullString("Name");
    displayName = spec.getNotNullString("FamilyName");
    identifier = spec.getNotNullString("Identifier");
    familyIdentifier = spec.getString("FamilyIdentifier");
    // Version wins; when it is absent, the CFBundleShortVersionString key is read through
    // getNotNullString instead.
    final String version = spec.getString("Version");
    this.version =
      version != null
      ? version
      : spec.getNotNullString("CFBundleShortVersionString");

    // The kind is looked up from name through the manager rather than read from the spec.
    this.type = AppleSdkManager.getPlatformTypeBySettingValue(name);

    // properties is built before loadSpecs, which hands this not yet fully built platform to each
    // spec factory; buildSystemProvider is assigned only after loading finishes.
    properties = new DefaultProperties(spec);
    loadSpecs();

    // The anonymous provider reads buildSystems each time it is asked, so the lookups delegated to
    // it search the list loadSpecs produced.
    buildSystemProvider = new AppleBuildSystemProviderImpl(manager) {
      @NotNull
      @Override
      public List<AppleBuildSystem> getBuildSystems() {
        return ApplePlatform.this.buildSystems;
      }
    };
  }

  /**
   * Gathers candidate spec directories and reads every .xcspec in them once per kind. It then
   * adjusts ARCHS_STANDARD when the case below applies, sorts the architectures and freezes all
   * four lists.
   */
  private void loadSpecs() {
    ArrayList<AppleArchitecture> architectures = new ArrayList<AppleArchitecture>();
    ArrayList<AppleProductType> productTypes = new ArrayList<AppleProductType>();
    ArrayList<ApplePackageType> packageTypes = new ArrayList<ApplePackageType>();
    ArrayList<AppleBuildSystem> buildSystems = new ArrayList<AppleBuildSystem>();

    final List<File> specDirs = new ArrayList<File>();
    // Under each Library root, every directory V in Xcode is a spec directory, and so is
    // V/sub/Contents/Resources for each subdirectory of V. listFiles returns null for a missing or
    // unreadable directory, which is then skipped.
    for (File developerRoot : getDeveloperLibraryRoots()) {
      final File xcodeRoot = new File(developerRoot, "Xcode");
      final File[] xcodeRootVersions = xcodeRoot.listFiles();
      if (xcodeRootVersions == null) {
        continue;
      }

      for (File version : xcodeRootVersions) {
        if (!version.isDirectory()) {
          continue;
        }

        specDirs.add(version);

        final File[] folders = version.listFiles();
        if (folders != null) {
          for (File folder : folders) {
            if (folder.isDirectory()) {
              specDirs.add(new File(folder, "Contents/Resources"));
            }
          }
        }
      }
    }

    for (File specDir : specDirs) {
      final File[] specFiles = specDir.listFiles();
      if (specFiles == null) {
        continue;
      }

      for (File specFile : specFiles) {
        // The suffix match ignores case, so a name ending in .XCSPEC counts too.
        if (!StringUtil.endsWithIgnoreCase(specFile.getName(), ".xcspec")) {
          continue;
        }

        // Each file is parsed for all four kinds. Results are appended in listing order with no
        // de-duplication across files.
        architectures.addAll(SpecListHelper.readSpecs(specFile, "Architecture", new ArchitectureSpecFactory(this)));
        productTypes.addAll(SpecListHelper.readSpecs(specFile, "ProductType", new ProductTypeSpecFactory(this)));
        packageTypes.addAll(SpecListHelper.readSpecs(specFile, "PackageType", new PackageTypeSpecFactory(this)));
        buildSystems.addAll(SpecListHelper.readSpecs(specFile, "BuildSystem", new BuildSystemSpecFactory(this, specFile)));
      }
    }

    // If several spec files define the same setting, the last matching architecture in the list
    // wins.
    AppleArchitecture ARCHS_STANDARD = null;
    AppleArchitecture ARCHS_STANDARD_INCLUDING_64_BIT = null;
    AppleArchitecture ARCHS_STANDARD_32_BIT = null;
    for (AppleArchitecture arch : architectures) {
      final String archSetting = arch.getArchitectureSetting();
      if ("ARCHS_STANDARD".equals(archSetting)) ARCHS_STANDARD = arch;
      if ("ARCHS_STANDARD_INCLUDING_64_BIT".equals(archSetting)) ARCHS_STANDARD_INCLUDING_64_BIT = arch;
      if ("ARCHS_STANDARD_32_BIT".equals(archSetting)) ARCHS_STANDARD_32_BIT = arch;
    }

    //If ARCHS_STANDARD lists the same archs as ARCHS_STANDARD_INCLUDING_64_BIT instead of the 32-bit ones,
    //replace them with the archs of ARCHS_STANDARD_32_BIT
    if (ARCHS_STANDARD_INCLUDING_64_BIT != null && ARCHS_STANDARD_INCLUDING_64_BIT.isListInEnum()) {
      // Example: ARCHS_STANDARD {arm64}, INCLUDING_64_BIT {arm64}, 32_BIT {armv7}. The first set
      // differs from the 32-bit one and equals the 64-bit one, so ARCHS_STANDARD becomes [armv7].
      // Sets are compared, so order and duplicates do not matter. Any other combination only logs
      // a warning, and a missing entry logs an error.
      if (ARCHS_STANDARD != null && ARCHS_STANDARD_32_BIT != null) {
        List<String> actualArchs = ARCHS_STANDARD.getRealArchitectures();
        List<String> actualArchs64 = ARCHS_STANDARD_INCLUDING_64_BIT.getRealArchitectures();
        List<String> actualArchs32 = ARCHS_STANDARD_32_BIT.getRealArchitectures();
        if (!new HashSet<String>(actualArchs).equals(new HashSet<String>(actualArchs32)) &&
            new HashSet<String>(actualArchs).equals(new HashSet<String>(actualArchs64))) {
          ARCHS_STANDARD.__replaceRealArchitectures(actualArchs32);
        }
        else {
          XCLog.LOG.warn("Xcode seems to fixed ARCH_STANDARD arch, please check.\nARCH_STANDARD=" +  ARCHS_STANDARD
                 + "\nARCHS_STANDARD_INCLUDING_64_BIT=" + ARCHS_STANDARD_INCLUDING_64_BIT + "\nARCHS_STANDARD_32_BIT=" + ARCHS_STANDARD_32_BIT
                 );
        }
      }
      else {
        XCLog.LOG.error("ARCH_STANDARD=" +  ARCHS_STANDARD + "\nARCHS_STANDARD_INCLUDING_64_BIT=" + ARCHS_STANDARD_INCLUDING_64_BIT + "\nARCHS_STANDARD_32_BIT=" + ARCHS_STANDARD_32_BIT);
      }
    }

    // Sorting uses AppleArchitecture's own ordering and runs after the adjustment above, so every
    // later lookup sees the sorted list.
    Collections.sort(architectures);

    architectures.trimToSize();
    productTypes.trimToSize();
    packageTypes.trimToSize();
    buildSystems.trimToSize();

    // The getters return these wrapped lists, so callers cannot add or remove specs.
    this.architectures = Collections.unmodifiableList(architectures);
    this.productTypes = Collections.unmodifiableList(productTypes);
    this.packageTypes = Collections.unmodifiableList(packageTypes);
    this.buildSystems = Collections.unmodifiableList(buildSystems);
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  /**
   * The family, e.g. com.apple.platform.iphoneos for the device and its simulator.
   */
  @NotNull
  public String getFamilyIdentifier() {
    // Falls back to the base platform's identifier, so a simulator spec without FamilyIdentifier
    // reports its device platform's identifier when the manager finds one.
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
    return isIOSDevice() || isIOSSimulator();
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

  /**
   * MACOS and DRIVERKIT count as neither device nor simulator here or in isSimulator.
   */
  public boolean isDevice() {
    return type == Type.IOS || type == Type.TVOS || type == Type.WATCH;
  }

  public boolean isSimulator() {
    return type == Type.IOS_SIMULATOR || type == Type.TVOS_SIMULATOR || type == Type.WATCH_SIMULATOR;
  }

  /**
   * True for the same platform, or a device platform and its simulator (e.g. an iOS device and an
   * iOS simulator); null is never compatible.
   */
  public boolean isCompatiblePlatform(@Nullable ApplePlatform otherPlatform) {
    if (otherPlatform == null) return false;
    // Comparison is by base platform, so IOS_SIMULATOR and IOS are compatible, while two different
    // simulator kinds are not.
    return getBasePlatform().equals(otherPlatform.getBasePlatform());
  }

  @NotNull
  public ApplePlatform getBasePlatform() {
    // A simulator maps to its device platform when the manager knows one. Otherwise, and for
    // every other type, the platform is its own base.
    if (isSimulator()) {
      // Example: TVOS_SIMULATOR is not IOS_SIMULATOR but isTv holds, so TVOS is looked up;
      // WATCH_SIMULATOR falls through to WATCH.
      final ApplePlatform base = sdkManager.findPlatformByType(isIOSSimulator() ? Type.IOS : isTv() ? Type.TVOS : Type.WATCH);
      if (base != null) {
        return base;
      }
    }
    return this;
  }

  @NotNull
  public List<AppleSdk> getSdks() {
    // SDKs are looked up by type in the manager, not stored on the platform.
    return sdkManager.findSdksForPlatform(type);
  }

  @Nullable
  public AppleSdk findSuitableSdk(@NotNull final AppleSdk sdk) {
    // This is an identity check, not equals: an SDK already owned by this instance is returned
    // unchanged.
    if (sdk.getPlatform() == this) return sdk;

    // Otherwise returns the first SDK of this platform whose version string matches exactly, e.g.
    // a device SDK at 1.2 maps to this simulator's 1.2 SDK. Returns null when none matches.
    for (AppleSdk s : getSdks()) {
      if (s.getVersionString().equals(sdk.getVersionString())) {
        return s;
      }
    }
    return null;
  }

  @NotNull
  public List<AppleArchitecture> getArchitectures() {
    return architectures;
  }

  @Nullable
  public AppleArchitecture getStandardNativeArchitecture() {
    // Ids are tried in the order PLATFORM_STANDARD_ARCHS_ID lists them, and the first one this
    // platform defines wins.
    for (String archId : AppleArchitecture.PLATFORM_STANDARD_ARCHS_ID) {
      final AppleArchitecture architecture = findArchitectureById(archId);
      if (architecture != null) {
        return architecture;
      }
    }

    // When nothing matched, every known architecture is logged, one per line, and null is
    // returned.
    XCLog.LOG.error("Standard architecture not found for " + getDisplayName() + " among:\n" +
                    StringUtil.join(architectures, new Function<AppleArchitecture, String>() {
                      @Override
                      public String fun(AppleArchitecture architecture) {
                        return architecture.toString();
                      }
                    }, "\n"));

    return null;
  }

  @Nullable
  public AppleArchitecture findArchitectureById(@Nullable String id) {
    if (id == null) return null;
    for (AppleArchitecture arch : architectures) {
      // Uses getId().equals, whereas findArchitectureBySetting uses Comparing.equal so that
      // architectures without a setting simply don't match.
      if (arch.getId().equals(id)) {
        return arch;
      }
    }
    return null;
  }

  @Nullable
  public AppleArchitecture findArchitectureBySetting(@Nullable String setting) {
    if (setting == null) return null;
    for (AppleArchitecture architecture : architectures) {
      if (Comparing.equal(architecture.getArchitectureSetting(), setting)) {
        return architecture;
      }
    }
    return null;
  }

  @NotNull
  public List<AppleProductType> getProductTypes() {
    return productTypes;
  }

  @Nullable
  public AppleProductType findProductType(@Nullable String id) {
    if (id == null) return null;
    for (AppleProductType pt : productTypes) {
      if (pt.getId().equals(id)) {
        return pt;
      }
    }
    return null;
  }

  @NotNull
  public List<ApplePackageType> getPackageTypes() {
    return packageTypes;
  }

  @Nullable
  public ApplePackageType findPackageType(@Nullable String id) {
    if (id == null) return null;
    for (ApplePackageType pt : packageTypes) {
      if (pt.getId().equals(id)) {
        return pt;
      }
    }
    return null;
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type) {
    // Each build system method forwards to buildSystemProvider, whose list is this platform's
    // buildSystems.
    return buildSystemProvider.findBuildSystem(type);
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystem(@Nullable String id) {
    return buildSystemProvider.findBuildSystem(id);
  }

  @Nullable
  @Override
  public AppleBuildSystem findBuildSystemByRef(@Nullable String ref) {
    return buildSystemProvider.findBuildSystemByRef(ref);
  }

  @NotNull
  @Override
  public List<AppleBuildSystem> getBuildSystems() {
    return buildSystemProvider.getBuildSystems();
  }

  @NotNull
  @Override
  public String getDomain() {
    // The platform name doubles as the domain of its declared build setting values.
    return name;
  }

  @NotNull
  @Override
  public Dictionary getDeclaredBuildSettingValues() {
    // These defaults come from the platform spec parsed in the constructor.
    return properties.defaultProperties;
  }

  @NotNull
  public File getRoot() {
    return root;
  }

  @NotNull
  public File getRootSubFile(@Nullable String subPath) {
    // A null subPath yields root itself rather than a child.
    return subPath == null ? root : new File(root, subPath);
  }

  @NotNull
  public String getRootSubFilePath(@Nullable String subPath) {
    return getRootSubFile(subPath).getPath();
  }

  @NotNull
  public List<File> getDeveloperRoots() {
    final File developerRoot = new File(root, "Developer");
    // macOS also counts root's grandparent as a developer root, listed second; other platforms
    // have only root/Developer. loadSpecs and the library and sub-file helpers below all start
    // from this list.
    return isMacOS() ? Arrays.asList(developerRoot, root.getParentFile().getParentFile()) : Arrays.asList(developerRoot);
  }

  @NotNull
  public List<File> getDeveloperSubFiles(@Nullable String subPath) {
    List<File> roots = getDeveloperRoots();
    // With no subPath, the roots list is returned as is.
    if (subPath == null) return roots;

    final List<File> res = new ArrayList<File>(roots.size());
    for (File root : roots) {
      res.add(new File(root, subPath));
    }
    return res;
  }

  @NotNull
  public List<File> getDeveloperLibraryRoots() {
    final List<File> res = new ArrayList<File>();
    for (File developerRoot : getDeveloperRoots()) {
      res.add(new File(developerRoot, "Library"));
    }
    // Read-only, with one Library entry per developer root, in the same order.
    return Collections.unmodifiableList(res);
  }

  @NotNull
  public File getSdksRoot() {
    return new File(root, "Developer/SDKs");
  }

  @Override
  public int compareTo(@NotNull ApplePlatform o) {
    // Orders by Type declaration order only, so MACOS sorts before IOS_SIMULATOR, and two
    // platforms of the same type compare as 0.
    return type.compareTo(o.type);
  }

  @Override
  public String toString() {
    // Example: displayName D, version 1.0 and name n give "D 1.0 (n)".
    return displayName + " " + version + " (" + name + ")";
  }

}
