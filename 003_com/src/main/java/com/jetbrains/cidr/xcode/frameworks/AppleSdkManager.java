/*
 * Discovers the Xcode platforms, SDKs and build-system specs once, when the instance is built, and
 * then answers lookups over them. The constructor works inside one read action. It scans the
 * Platforms folder for .platform bundles and reads each platform's SDK bundles. It then gathers
 * BuildSystem specs from the xcspec provider of each platform domain and from legacy spec folders.
 * It sorts the results and publishes them as unmodifiable lists. Last, it builds the built-in
 * build settings, which need the SDK list to be set already. Lookups scan the sorted lists in
 * order, and build-system lookups go to an inner provider whose domain is "default".
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileFilters;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableFunction;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.AppleSdkManagerBase;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.XcodeBase;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProviderImpl;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.xcspec.XCSpecFile;
import com.jetbrains.cidr.xcode.xcspec.XcodeExtensionsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppleSdkManager extends AppleSdkManagerBase implements AppleBuildSystemProvider, BuildSettingValuesProvider {

  /**
   * Matches a name with a dot followed by an extension that contains "plugin", except an extension
   * that is exactly the word "ideplugin". For example, "Foo.xcplugin" matches, but "Foo.ideplugin"
   * does not, because the negative lookahead after the dot rejects it; such bundles are handled
   * separately in collectSpecDirs.
   */
  private static final Pattern PLUGIN_PATTERN = Pattern.compile(".+\\.(?!ideplugin\\b)\\w*plugin\\w*");

  private @NotNull List<ApplePlatform> mySortedPlatforms;
  private @NotNull List<AppleSdk> mySortedSdks;
  /**
   * Derived from mySortedSdks by filterSwiftPackageSdks; updateSortedSdks sets both so the two
   * lists always agree.
   */
  private @NotNull List<AppleSdk> mySwiftPackageSdks;
  private @NotNull List<AppleBuildSystem> myBuildSystems;
  /**
   * Receives every build-system query; it sees the list in myBuildSystems and the domain
   * "default".
   */
  private @NotNull AppleBuildSystemProvider myBuildSystemProvider;
  private @NotNull Dictionary myBuiltInBuildSettings;

  /**
   * The cast assumes the instance registered for the base class is this subclass.
   */
  public static @NotNull AppleSdkManager getInstance() {
    return (AppleSdkManager)AppleSdkManagerBase.getInstance();
  }

  public AppleSdkManager() {
    final XcodeBase xcode = XcodeBase.getInstance();
    final XcodeExtensionsManager extensionsManager = XcodeExtensionsManager.getInstance();
    // All discovery, including the VFS lookups in readSdksFrom, runs inside this single read
    // action.
    ReadAction.run(() -> {
      XCLog.LOG.info("Configuring SDKs for Xcode " + xcode.getDisplayVersion() + " located in " + xcode.getBaseFile());

      final ArrayList<ApplePlatform> platforms = new ArrayList<>();
      final ArrayList<AppleSdk> sdks = new ArrayList<>();
      final ArrayList<AppleBuildSystem> buildSystems = new ArrayList<>();

      final File platformsRoot = xcode.getSubFile("Platforms");
      readPlatforms(platformsRoot, platforms);
      ContainerUtil.sort(platforms);
      platforms.trimToSize();
      mySortedPlatforms = Collections.unmodifiableList(platforms);
      for (final ApplePlatform platform : platforms) {
        readSdksFrom(platform.getSdksRoot(), sdks);
      }

      // Platform type names are collected into a set, so each domain's xcspec files are requested
      // once even when several platforms share a type.
      readBuildSystems(ContainerUtil.map2Set(platforms, it -> it.getType().getPlatformName()), buildSystems, extensionsManager);

      ContainerUtil.sort(sdks);
      sdks.trimToSize();
      // This has to run before fillBuiltInBuildSettings, because getDefaultSdk there scans
      // mySortedSdks to compute DEVELOPER_SDK_DIR.
      updateSortedSdks(sdks);

      buildSystems.trimToSize();
      myBuildSystems = Collections.unmodifiableList(buildSystems);
      // Build systems are served from the list read above under the fixed domain "default", and
      // the public findBuildSystem methods delegate here.
      myBuildSystemProvider = new AppleBuildSystemProviderImpl(null) {
        @Override
        public @NotNull List<AppleBuildSystem> getBuildSystems() {
          return myBuildSystems;
        }

        @Override
        public @NotNull String getDomain() {
          return "default";
        }
      };

      myBuiltInBuildSettings = fillBuiltInBuildSettings();
    });
  }

  /**
   * The Swift list is filtered from the already sorted list, so it keeps the same sort order.
   */
  private void updateSortedSdks(@NotNull List<AppleSdk> sdks) {
    mySortedSdks = Collections.unmodifiableList(sdks);
    mySwiftPackageSdks = filterSwiftPackageSdks(mySortedSdks);
  }

  /**
   * listFiles returns null when the folder is missing or unreadable, so there are then no
   * platforms. A bundle with no Info.plist is skipped quietly, and a bundle with an invalid spec
   * is logged and skipped, so one bad bundle does not stop the scan.
   */
  private void readPlatforms(@NotNull File dir, List<ApplePlatform> result) {
    final File[] platforms = dir.listFiles(FileFilters.withExtension("platform"));
    if (platforms == null) return;
    for (File eachPlatform : platforms) {
      try {
        final Plist spec = readSpec(new File(eachPlatform, "Info.plist"));
        if (spec == null) continue;
        final ApplePlatform platform = new ApplePlatform(eachPlatform, spec, this);
        result.add(platform);
        XCLog.LOG.info("Platform configured: '" + platform + "'");
      }
      catch (InvalidSpecException e) {
        XCLog.LOG.info("invalid platform: " + eachPlatform.getPath(), e);
      }
    }
  }

  /**
   * SDK paths are made canonical so that a symlinked alias and its target give the same root. The
   * duplicate check runs against every SDK gathered so far, across all platforms, so each real SDK
   * is added once. If canonicalization fails, the original path is kept. A root that the local VFS
   * cannot find is skipped.
   */
  private void readSdksFrom(@NotNull File dir, List<AppleSdk> result) {
    final File[] sdks = dir.listFiles(FileFilters.withExtension("sdk"));
    if (sdks == null) return;
    for (File eachSdk : sdks) {
      try {
        eachSdk = eachSdk.getCanonicalFile(); // resolve symlinks
      }
      catch (IOException e) {
        XCLog.LOG.warn(e);
      }
      final VirtualFile sdkRoot = StandardFileSystems.local().refreshAndFindFileByPath(FileUtil.toSystemIndependentName(eachSdk.getAbsolutePath()));
      if (sdkRoot != null && findSdkByRootFile(sdkRoot, result) == null) {
        try {
          final Plist spec = readSpec(new File(sdkRoot.getPath(), "SDKSettings.plist"));
          if (spec == null) continue;
          final AppleSdk sdk = AppleSdk.createFromSpec(sdkRoot, spec, this);
          result.add(sdk);
          XCLog.LOG.info("SDK configured: '" + sdk + "' for platform: '" + sdk.getPlatform() + "'");
        }
        catch (InvalidSpecException e) {
          XCLog.LOG.info("invalid sdk: " + sdkRoot.getPath(), e);
        }
      }
    }
  }

  private void readBuildSystems(@NotNull Set<String> platformDomains,
                                List<AppleBuildSystem> result,
                                @NotNull XcodeExtensionsManager extensionsManager) {
    // Provides the allowed values only for MACOSX_DEPLOYMENT_TARGET, and returns null for every
    // other setting or when there is no macOS SDK. The list is "" followed by "10.6" and up to the
    // first macOS SDK's version string. For example, version "10.9" gives ["", "10.6", "10.7",
    // "10.8", "10.9"]. A version the loop never reaches yields "10.6" to "10.14" and logs an
    // error.
    final NullableFunction<String, List<Object>> overrider = name -> {
      if (!"MACOSX_DEPLOYMENT_TARGET".equals(name)) return null;

      final AppleSdk sdk = ContainerUtil.getFirstItem(findSdksForPlatform(ApplePlatform.Type.MACOS));
      if (sdk == null) return null;

      final String maxVersion = sdk.getVersionString();
      final ArrayList<Object> versions = new ArrayList<>();
      versions.add("");
      for (int i = 6; i < 15; i++) {
        final String eachVersion = "10." + i;
        versions.add(eachVersion);
        if (maxVersion.equals(eachVersion)) break;
        if (i == 14) XCLog.LOG.error("Unexpected OS X version: " + maxVersion);
      }
      versions.trimToSize();
      return versions;
    };

    // Files from all domains go into one set, so equal entries are read only once.
    final Set<XCSpecFile> xcSpecFiles = platformDomains.stream()
      .flatMap(it -> extensionsManager.getXCSpecFileList(it).stream())
      .collect(Collectors.toSet());

    for (XCSpecFile file : xcSpecFiles) {
      XCLog.LOG.debug("Processing xcspec file from XCSpecProvider: " + file);

      // Each BuildSystem entry in the file becomes a build system tagged with the domain of the
      // file it came from.
      result.addAll(SpecListHelper.readSpecs(file.getFile(), "BuildSystem", plist -> {
          return new AppleBuildSystem(file.getFile(), plist, this, overrider, file.getDomain());
        }
      ));
    }

    // These are legacy folders, and each build system found in them is tagged with the "default"
    // domain. Only names ending in .xcspec, in any letter case, are read.
    for (File eachSpecFolder : getSpecsFolders()) {
      final File[] specFiles = eachSpecFolder.listFiles();
      if (specFiles == null) continue;
      for (File eachSpecFile : specFiles) {
        if (StringUtil.endsWithIgnoreCase(eachSpecFile.getName(), ".xcspec")) {
          result.addAll(SpecListHelper.readSpecs(eachSpecFile, "BuildSystem", plist -> {
              return new AppleBuildSystem(eachSpecFile, plist, this, overrider, "default");
            }
          ));
        }
      }
    }
  }

  @Deprecated
  static @NotNull List<File> getSpecsFolders() {
    final XcodeBase xcode = XcodeBase.getInstance();
    if (xcode.getVersion().isOrGreaterThan(13, 3)) return Collections.emptyList();

    final List<File> result = new ArrayList<>();

    collectSpecDirs(xcode.getBaseFile(), result);
    collectSpecDirs(xcode.getApplicationContentsSubFile(null), result);
    collectSpecDirs(xcode.getSubFile("Library"), result);
    collectSpecDirs(xcode.getSubFile("Library/Xcode"), result);

    return result;
  }

  /**
   * Looks exactly two levels below the parent, at parent/<dir>/<entry>, and skips OtherFrameworks.
   * A .framework entry gives its Resources folder, and a plugin-pattern entry gives
   * Contents/Resources. An .ideplugin, which the pattern excludes, instead gives the Resources
   * folder of each framework inside its Contents/Frameworks.
   */
  private static void collectSpecDirs(File parent, List<File> result) {
    final File[] dirs = parent.listFiles();
    if (dirs == null) return;

    for (File eachDir : dirs) {
      if ("OtherFrameworks".equals(eachDir.getName())) continue;

      final File[] subDirs = eachDir.listFiles();
      if (subDirs == null) continue;
      for (File eachSubDir : subDirs) {
        final String name = eachSubDir.getName();
        if (name.endsWith(".framework")) {
          result.add(new File(eachSubDir, "Resources"));
        }
        else {
          Matcher matcher = PLUGIN_PATTERN.matcher(name);
          if (matcher.matches()) {
            result.add(new File(eachSubDir, "Contents/Resources"));
          }
        }

        // This check is separate from the branch above, because .ideplugin names never match
        // PLUGIN_PATTERN.
        if (name.endsWith(".ideplugin")) {
          final File[] pluginFrameworksDir = new File(eachSubDir, "Contents/Frameworks").listFiles();
          if (pluginFrameworksDir != null) {
            for (File eachPluginFramework : pluginFrameworksDir) {
              final String frameworkName = eachPluginFramework.getName();
              if (frameworkName.endsWith(".framework")) {
                result.add(new File(eachPluginFramework, "Resources"));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns null for a missing path or a directory. Otherwise it returns what
   * PlistDriver.readAnyFormatSafe gives, and callers also check that result for null.
   */
  private static @Nullable Plist readSpec(File settingsFile) {
    return settingsFile.exists() && !settingsFile.isDirectory() ? PlistDriver.readAnyFormatSafe(settingsFile) : null;
  }

  /**
   * Values are stored unexpanded and may refer to other settings with $(NAME). For example,
   * DEVELOPER_DIR refers to SYSTEM_DEVELOPER_DIR, and USER_LIBRARY_DIR refers to HOME, which is
   * "~".
   */
  private Dictionary fillBuiltInBuildSettings() {
    final Dictionary result = new Dictionary();

    // platform-dependent:
    result.setAttribute("MAC_OS_X_VERSION_ACTUAL", SystemInfo.getMacOSVersionCode());
    result.setAttribute("MAC_OS_X_VERSION_MAJOR", SystemInfo.getMacOSMajorVersionCode());
    result.setAttribute("MAC_OS_X_VERSION_MINOR", SystemInfo.getMacOSMinorVersionCode());

    result.setAttribute("HOME", "~");

    addBuildSettingPath(result, "SYSTEM_APPS_DIR", "/Applications");
    addBuildSettingPath(result, "SYSTEM_ADMIN_APPS_DIR", "/Applications/Utilities");
    addBuildSettingPath(result, "SYSTEM_DEMOS_DIR", "/Applications/Extras");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_DIR", XcodeBase.getInstance().getBasePath());
    addBuildSettingPath(result, "DEVELOPER_DIR", "$(SYSTEM_DEVELOPER_DIR)");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_APPS_DIR", XcodeBase.getInstance().getApplicationsSubFilePath(null));
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_JAVA_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Java Tools");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_PERFORMANCE_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Performance Tools");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_GRAPHICS_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Graphics Tools");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_UTILITIES_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Utilities");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_DEMOS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Utilities/Built Examples");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_DOC_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_TOOLS_DOC_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/documentation/DeveloperTools");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_RELEASENOTES_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/releasenotes");
    addBuildSettingPath(result, "SYSTEM_DEVELOPER_TOOLS_RELEASENOTES_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/releasenotes/DeveloperTools");
    addBuildSettingPath(result, "SYSTEM_LIBRARY_DIR", "/System/Library");
    addBuildSettingPath(result, "SYSTEM_CORE_SERVICES_DIR", "/System/Library/CoreServices");
    addBuildSettingPath(result, "SYSTEM_DOCUMENTATION_DIR", "/Library/Documentation");

    addBuildSettingPath(result, "LOCAL_ADMIN_APPS_DIR", "/Applications/Utilities");
    addBuildSettingPath(result, "LOCAL_APPS_DIR", "/Applications");
    addBuildSettingPath(result, "LOCAL_DEVELOPER_DIR", "/Library/Developer");
    addBuildSettingPath(result, "LOCAL_LIBRARY_DIR", "/Library");
    addBuildSettingPath(result, "USER_APPS_DIR", "$(HOME)/Applications");
    addBuildSettingPath(result, "USER_LIBRARY_DIR", "$(HOME)/Library");

    addBuildSettingPath(result, "MAN_PAGE_DIRECTORIES", "/usr/share/man");

    // generated rather than static
    final AppleSdk defaultSdk = getDefaultSdk();
    // This is the folder that holds the default SDK bundle, that is, the parent of its root. With
    // no macOS SDK it falls back to a reference below SYSTEM_DEVELOPER_DIR.
    addBuildSettingPath(result, "DEVELOPER_SDK_DIR",
                        defaultSdk != null ? defaultSdk.getRoot().getParent().getPath() : "$(SYSTEM_DEVELOPER_DIR)/SDKs");
    addBuildSettingPath(result, "CONFIGURATION_BUILD_DIR", "$(BUILD_DIR)/$(CONFIGURATION)$(EFFECTIVE_PLATFORM_NAME)");
    addBuildSettingPath(result, "CONFIGURATION_TEMP_DIR", "$(PROJECT_TEMP_DIR)/$(CONFIGURATION)$(EFFECTIVE_PLATFORM_NAME)");

    return result;
  }

  /**
   * Trims the value, then wraps it in quotes and escapes inner quotes when it contains a space.
   * For example, "$(SYSTEM_DEVELOPER_APPS_DIR)/Java Tools" is stored quoted, while "/Applications"
   * is stored as is. Only the space character triggers quoting.
   */
  private static void addBuildSettingPath(Dictionary settings, @NonNls @NotNull String name, @NonNls @NotNull String value) {
    value = value.trim();
    settings.setAttribute(name, value.contains(" ") ? "\"" + StringUtil.escapeQuotes(value) + "\"" : value);
  }

  public @NotNull List<ApplePlatform> getPlatforms() {
    return mySortedPlatforms;
  }

  /**
   * Compares names exactly, with case, and returns the first match in sorted order.
   */
  public @Nullable ApplePlatform findPlatformByName(@Nullable String platformName) {
    if (platformName == null) return null;
    for (ApplePlatform each : mySortedPlatforms) {
      if (each.getName().equals(platformName)) return each;
    }
    return null;
  }

  public @Nullable ApplePlatform findPlatformByType(@Nullable ApplePlatform.Type type) {
    if (type == null) return null;
    for (ApplePlatform each : mySortedPlatforms) {
      if (each.getType() == type) return each;
    }
    return null;
  }

  public @Nullable ApplePlatform findPlatformBySettingValue(@Nullable String settingValue) {
    return findPlatformByType(getPlatformTypeBySettingValue(settingValue));
  }

  /**
   * Unlike the name lookup, this compares identifiers without regard to letter case.
   */
  public @Nullable ApplePlatform findPlatformByID(@NotNull String identifier) {
    for (ApplePlatform platform : mySortedPlatforms) {
      if (identifier.equalsIgnoreCase(platform.getIdentifier())) {
        return platform;
      }
    }
    return null;
  }

  /**
   * Picks the first type, in enum declaration order, whose platform name is a prefix of the value.
   * A null or unmatched value falls back to MACOS, so this never returns null.
   */
  public static @NotNull ApplePlatform.Type getPlatformTypeBySettingValue(@Nullable String value) {
    if (value != null) {
      for (ApplePlatform.Type eachType : ApplePlatform.Type.values()) {
        if (value.startsWith(eachType.getPlatformName())) return eachType;
      }
    }
    return ApplePlatform.Type.MACOS;
  }

  public @NotNull List<AppleSdk> getSdks() {
    return mySortedSdks;
  }

  public @NotNull List<AppleSdk> getSwiftSdks() {
    return mySwiftPackageSdks;
  }

  /**
   * Drops SDKs whose names start with "driverkit". It keeps iOS and tv SDKs, and macOS SDKs each
   * followed at once by their Catalyst variant when there is one. SDKs of any other platform are
   * left out.
   */
  private static @NotNull List<AppleSdk> filterSwiftPackageSdks(@NotNull List<AppleSdk> sdks) {
    List<AppleSdk> result = new ArrayList<>();
    for (AppleSdk sdk : sdks) {
      if (sdk.getName().startsWith("driverkit")) continue;

      ApplePlatform platform = sdk.getPlatform();
      if (platform.isIOS() || platform.isTv()) {
        result.add(sdk);
      }
      else if (platform.isMacOS()) {
        result.add(sdk);

        AppleSdk catalystSdk = sdk.getCatalystVariant();
        if (catalystSdk != null) {
          result.add(catalystSdk);
        }
      }
    }
    return result;
  }

  @Override
  public @Nullable AppleSdk getHostSwiftSdk() {
    return getDefaultSdk();
  }

  /**
   * Returns the first SDK of the macOS type, in sorted order, whose name starts with "macosx", or
   * null when there is none.
   */
  public @Nullable AppleSdk getDefaultSdk() {
    return ContainerUtil.find(findSdksForPlatform(ApplePlatform.Type.MACOS), it -> it.getName().startsWith("macosx"));
  }

  @Override
  public @Nullable AppleSdk findSdk(@NotNull String name) {
    for (AppleSdk each : mySortedSdks) {
      if (name.equals(each.getName())) return each;
    }
    return null;
  }

  /**
   * Canonicalizes the given root, as readSdksFrom does, so a symlinked path still matches the
   * stored root.
   */
  public @Nullable AppleSdk findSdkByRootFile(@Nullable VirtualFile root) {
    return findSdkByRootFile(root != null ? root.getCanonicalFile() : null, mySortedSdks);
  }

  private static @Nullable AppleSdk findSdkByRootFile(@Nullable VirtualFile root, @NotNull List<AppleSdk> sdks) {
    if (root == null) return null;
    for (AppleSdk each : sdks) {
      if (root.equals(each.getRoot())) return each;
    }
    return null;
  }

  /**
   * Resolves in this order: a blank value gives the default SDK, then an exact SDK name, then a
   * platform name, which gives that platform's first SDK. Anything else is tried as a file path.
   */
  public @Nullable AppleSdk findSdkBySettingValue(@Nullable String value) {
    if (StringUtil.isEmptyOrSpaces(value)) return getDefaultSdk();

    final AppleSdk result = findSdk(value);
    if (result != null) return result;

    final ApplePlatform platform = findPlatformByName(value);
    if (platform != null) return ContainerUtil.getFirstItem(platform.getSdks());

    return findSdkByPath(value);
  }

  @Override
  public @Nullable AppleSdk findSdkByPath(@Nullable String path) {
    if (path == null) {
      return null;
    }
    try {
      path = new File(path).getCanonicalPath();
    }
    catch (IOException ignored) {
    }
    for (AppleSdk each : mySortedSdks) {
      if (FileUtil.pathsEqual(each.getRoot().getPath(), path)) return each;
    }
    return null;
  }

  public @NotNull List<AppleSdk> findSdksForPlatformName(@NotNull String name) {
    return findSdksForPlatform(getPlatformTypeBySettingValue(name));
  }

  /**
   * Builds a new unmodifiable list on each call, in sorted SDK order, and returns an empty list
   * for a null type.
   */
  public @NotNull List<AppleSdk> findSdksForPlatform(@Nullable ApplePlatform.Type type) {
    if (type == null) return Collections.emptyList();
    final List<AppleSdk> result = new SmartList<>();
    for (AppleSdk each : mySortedSdks) {
      if (type == each.getPlatformType()) result.add(each);
    }
    return Collections.unmodifiableList(result);
  }

  /**
   * Prefers the host architecture when it is among the real architectures of the platform's
   * standard architecture, and otherwise takes the first of them. With a null platform, no
   * standard architecture or an empty list, it falls back to the host architecture id.
   */
  public static @NotNull String getStandardNativeArchitectureId(@Nullable ApplePlatform platform) {
    if (platform != null) {
      final AppleArchitecture standard = platform.getStandardNativeArchitecture();
      if (standard != null) {
        final List<String> realArchitectures = standard.getRealArchitectures();
        if (realArchitectures.contains(ArchitectureValue.HOST_ARCH.getId())) {
          return ArchitectureValue.HOST_ARCH.getId();
        }
        final String id = ContainerUtil.getFirstItem(realArchitectures);
        if (id != null) {
          return id;
        }
      }
    }
    return getActualMacOSNativeArchitectureId();
  }

  public static @NotNull @NonNls String getActualMacOSNativeArchitectureId() {
    return ArchitectureValue.HOST_ARCH.getId();
  }

  /**
   * Uses the provider's own domain, which is "default".
   */
  public @Nullable AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type) {
    return myBuildSystemProvider.findBuildSystem(type, myBuildSystemProvider.getDomain());
  }

  @Override
  public @Nullable AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type type, @Nullable String domain) {
    return myBuildSystemProvider.findBuildSystem(type, domain);
  }

  @Override
  public @Nullable AppleBuildSystem findBuildSystem(@Nullable String id, @Nullable String domain) {
    return myBuildSystemProvider.findBuildSystem(id, domain);
  }

  @Override
  public @Nullable AppleBuildSystem findBuildSystemByRef(@Nullable String ref) {
    return myBuildSystemProvider.findBuildSystemByRef(ref);
  }

  @Override
  public @NotNull List<AppleBuildSystem> getBuildSystems() {
    return myBuildSystemProvider.getBuildSystems();
  }

  @Override
  public @Nullable String getDomain() {
    return myBuildSystemProvider.getDomain();
  }

  @Override
  public @NotNull Dictionary getDeclaredBuildSettingValues() {
    return myBuiltInBuildSettings;
  }
}
