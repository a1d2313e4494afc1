/*
 * Discovers Apple platforms, SDKs and build-system specs from the active Xcode installation and
 * answers lookups over them. initComponent reads .platform bundles first, then .sdk bundles from
 * the top-level SDKs folder and from each platform's SDK root, then BuildSystem entries from
 * .xcspec files in framework and plugin resource folders, and finally builds a dictionary of
 * default build settings. Every list is stored as a trimmed, unmodifiable snapshot, so later
 * lookups are plain linear scans that never rescan the disk. Build-system queries go to a provider
 * that reads this manager's list. A static main with helpers prints where a word appears in plist
 * files under a fixed folder.
 */
package com.jetbrains.cidr.xcode.frameworks;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableFunction;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystemProviderImpl;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.objc.OCLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every field below is assigned only in initComponent, so despite the NotNull annotations they
 * hold null until the component has been initialised.
 */
public class AppleSdkManager implements ApplicationComponent, AppleBuildSystemProvider, BuildSettingValuesProvider {
  @NotNull
  private List<ApplePlatform> platforms;
  @NotNull
  private List<AppleSdk> sdks;
  @NotNull
  private List<AppleBuildSystem> buildSystems;
  @NotNull
  private AppleBuildSystemProvider buildSystemProvider;
  @NotNull
  private Dictionary declaredBuildSettings;

  @NotNull
  public static AppleSdkManager getInstance() {
    return ApplicationManager.getApplication().getComponent(AppleSdkManager.class);
  }

  @NotNull
  public String getComponentName() {
    return getClass().getSimpleName();
  }

  public void disposeComponent() {
  }

  public void initComponent() {
    // The log line records which Xcode installation the results below were read from.
    OCLog.LOG.info("Configuring SDKs for Xcode " + Xcode.getDisplayVersion() + " located in " + Xcode.getBaseFile());


    final ArrayList<ApplePlatform> platforms = new ArrayList<ApplePlatform>();
    final ArrayList<AppleSdk> sdks = new ArrayList<AppleSdk>();
    final ArrayList<AppleBuildSystem> buildSystems = new ArrayList<AppleBuildSystem>();

    // Platforms are read and published before any SDK, because the SDK scan also walks each
    // platform's SDK root and each SDK is built with this manager passed in.
    readPlatforms(Xcode.getSubFile("Platforms"), platforms);
    platforms.trimToSize();
    this.platforms = Collections.unmodifiableList(platforms);

    // The same SDK can be reachable from the top-level SDKs folder and from a platform folder;
    // readSdksFrom drops such repeats by their canonical root.
    readSdksFrom(Xcode.getSubFile("SDKs"), sdks);
    for (ApplePlatform platform : platforms) {
      readSdksFrom(platform.getSdksRoot(), sdks);
    }
    // Sorting uses AppleSdk's own ordering, and that order decides which SDK counts as "first" in
    // getDefaultSdk, findSdksForPlatform and the deployment-target offer.
    ContainerUtil.sort(sdks);
    sdks.trimToSize();
    this.sdks = Collections.unmodifiableList(sdks);

    readBuildSystems(buildSystems);
    buildSystems.trimToSize();
    this.buildSystems = Collections.unmodifiableList(buildSystems);
    // The anonymous provider takes its build-system list from this manager, so the find methods
    // inherited from AppleBuildSystemProviderImpl search the specs read just above.
    buildSystemProvider = new AppleBuildSystemProviderImpl(null) {
      @NotNull
      public List<AppleBuildSystem> getBuildSystems() {
        return AppleSdkManager.this.buildSystems;
      }
    };

    // Must run after sdks is assigned, since createBuildSettings calls getDefaultSdk, which
    // filters this.sdks.
    declaredBuildSettings = createBuildSettings();
  }

  private void readPlatforms(@NotNull File dir, List<ApplePlatform> outs) {
    final File[] listFiles = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return StringUtil.endsWithIgnoreCase(name, ".platform");
      }
    });
    // listFiles returns null when the folder is missing or unreadable, and then no platform is
    // added.
    if (listFiles == null) return;

    for (File platformDir : listFiles) {
      try {
        final Plist infoPlist = readPlist(new File(platformDir, "Info.plist"));
        // A platform folder with no Info.plist file, or whose Info.plist is a directory, is
        // skipped silently; only an InvalidSpecException from the constructor is logged.
        if (infoPlist == null) continue;

        final ApplePlatform platform = new ApplePlatform(platformDir, infoPlist, this);
        outs.add(platform);
        OCLog.LOG.info("Platform configured: '" + platform + "'");
      }
      catch (InvalidSpecException e) {
        OCLog.LOG.info("invalid platform: " + platformDir.getPath(), e);
      }
    }
  }

  private void readSdksFrom(@NotNull File dir, List<AppleSdk> outs) {
    final File[] listFiles = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return StringUtil.endsWithIgnoreCase(name, ".sdk");
      }
    });
    if (listFiles == null) return;

    for (File sdkRootOrLink : listFiles) {
      try {
        // Canonicalising resolves symbolic links so that a link and its target map to the same
        // root; if it fails, the warning is logged and the uncanonicalised file is used.
        sdkRootOrLink = sdkRootOrLink.getCanonicalFile();
      }
      catch (IOException e) {
        XCLog.LOG.warn(e);
      }
      final VirtualFile sdkRoot = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(sdkRootOrLink);
      // The duplicate check looks only at SDKs already collected into outs, so whichever folder is
      // scanned first keeps the SDK.
      if (sdkRoot == null || findSdkInList(sdkRoot, outs) != null) continue;

      try {
        final Plist infoPlist = readPlist(new File(sdkRoot.getPath(), "SDKSettings.plist"));
        if (infoPlist == null) continue;

        final AppleSdk sdk = new AppleSdk(sdkRoot, infoPlist, this);
        outs.add(sdk);
        OCLog.LOG.info("SDK configured: '" + sdk + "' for platform: '" + sdk.getPlatform() + "'");
      }
      catch (InvalidSpecException e) {
        OCLog.LOG.info("invalid sdk: " + sdkRoot.getPath(), e);
      }
    }
  }

  private void readBuildSystems(final List<AppleBuildSystem> outs) {

    // Offers MACOSX_DEPLOYMENT_TARGET values from 10.6 up to the version of the first macOS SDK
    final NullableFunction<String, List<Object>> overrider = new NullableFunction<String, List<Object>>() {
      @Nullable
      public List<Object> fun(String s) {
        if ("MACOSX_DEPLOYMENT_TARGET".equals(s)) {
          final AppleSdk sdk = ContainerUtil.getFirstItem(findSdksForPlatform(ApplePlatform.Type.MACOS));
          if (sdk == null) return null;

          final String macOSXDeploymentTarget = sdk.getVersionString();
          final ArrayList<Object> result = new ArrayList<Object>();
          result.add("");
          // The candidates run from 10.6 through 10.14 and stop at the SDK's version; for an SDK
          // version of "10.9" the result is "", "10.6", "10.7", "10.8", "10.9", with the empty
          // string first.
          for (int minor = 6; minor < 15; minor++) {
            final String version = "10." + minor;
            result.add(version);

            // If the SDK version matches none of the candidates, the loop runs out at 14, logs an
            // error, and still returns "" plus all nine versions from 10.6 to 10.14.
            if (macOSXDeploymentTarget.equals(version)) break;
            else if (minor == 14)
              XCLog.LOG.error("Unexpected OS X version: " + macOSXDeploymentTarget);
          }
          result.trimToSize();
          return result;
        }
        // Returning null for every other setting name leaves its values to the build system
        // itself.
        return null;
      }
    };

    final List<File> specsFolders = getSpecsFolders();
    for (File specsFolder : specsFolders) {
      final File[] files = specsFolder.listFiles();
      if (files == null) continue;

      for (final File specFile : files) {
        // The suffix test ignores case, so ".XCSPEC" files are read too; each file may contain
        // several BuildSystem entries, and all of them are added.
        if (StringUtil.endsWithIgnoreCase(specFile.getName(), ".xcspec")) {
          final Collection<? extends AppleBuildSystem> specs =
            SpecListHelper.readSpecs(specFile, "BuildSystem", new SpecListHelper.Factory<AppleBuildSystem>() {
              public AppleBuildSystem create(@NotNull Plist plist) throws InvalidSpecException {
                // Every build system shares the same overrider, so only MACOSX_DEPLOYMENT_TARGET
                // gets the SDK-derived list.
                return new AppleBuildSystem(specFile, plist, AppleSdkManager.this, overrider);
              }
            });
          outs.addAll(specs);
        }
      }
    }
  }


  /**
   * Matches bundle names whose extension contains "plugin", for example "Foo.xcplugin" or
   * "Bar.pbplugin", but not "Foo.framework".
   */
  private static final Pattern pluginBundlePattern = Pattern.compile(".+\\.\\w*plugin\\w*");

  @NotNull
  static List<File> getSpecsFolders() {
    final List<File> specsFolders = new ArrayList<File>();

    // Each root is searched exactly two levels deep: its child folders, and the bundles directly
    // inside them.
    collectSpecsFolders(Xcode.getBaseFile(), specsFolders);
    collectSpecsFolders(Xcode.getApplicationContentsSubFile(null), specsFolders);
    collectSpecsFolders(Xcode.getSubFile("Library"), specsFolders);
    collectSpecsFolders(Xcode.getSubFile("Library/Xcode"), specsFolders);

    return specsFolders;
  }

  private static void collectSpecsFolders(File frameworksRoot, List<File> specsFolders) {
    final File[] platformFrameworks = frameworksRoot.listFiles();
    if (platformFrameworks == null) return;

    for (File frameworksFolder : platformFrameworks) {
      final File[] files = frameworksFolder.listFiles();
      if (files == null) continue;

      for (File file : files) {
        final String name = file.getName();
        // This suffix test is case-sensitive, unlike the .sdk, .platform and .xcspec tests;
        // frameworks keep specs in Resources, plugin bundles in Contents/Resources.
        if (name.endsWith(".framework")) {
          specsFolders.add(new File(file, "Resources"));
        }
        else if (pluginBundlePattern.matcher(name).matches()) {
          specsFolders.add(new File(file, "Contents/Resources"));
        }
      }
    }
  }

  @Nullable
  private static Plist readPlist(File plistFile) {
    // Missing files and directories give null without calling the parser, so callers treat "no
    // plist" as "skip this entry".
    return plistFile.exists() && !plistFile.isDirectory() ? PlistDriver.readAnyFormatSafe(plistFile) : null;
  }

  private Dictionary createBuildSettings() {
    final Dictionary d = new Dictionary();

    // These three version values are stored directly, not through putSetting, so they are neither
    // trimmed nor quoted.
    d.setAttribute("MAC_OS_X_VERSION_ACTUAL", SystemInfo.getMacOSVersionCode());
    d.setAttribute("MAC_OS_X_VERSION_MAJOR", SystemInfo.getMacOSMajorVersionCode());
    d.setAttribute("MAC_OS_X_VERSION_MINOR", SystemInfo.getMacOSMinorVersionCode());
    d.setAttribute("HOME", "~");

    putSetting(d, "SYSTEM_APPS_DIR", "/Applications");
    putSetting(d, "SYSTEM_ADMIN_APPS_DIR", "/Applications/Utilities");
    putSetting(d, "SYSTEM_DEMOS_DIR", "/Applications/Extras");
    putSetting(d, "SYSTEM_DEVELOPER_DIR", Xcode.getBasePath());
    // Values may refer to other settings as $(NAME); here DEVELOPER_DIR is defined in terms of
    // SYSTEM_DEVELOPER_DIR rather than as a copy of its path.
    putSetting(d, "DEVELOPER_DIR", "$(SYSTEM_DEVELOPER_DIR)");
    putSetting(d, "SYSTEM_DEVELOPER_APPS_DIR", Xcode.getApplicationsSubFilePath(null));
    putSetting(d, "SYSTEM_DEVELOPER_JAVA_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Java Tools");
    putSetting(d, "SYSTEM_DEVELOPER_PERFORMANCE_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Performance Tools");
    putSetting(d, "SYSTEM_DEVELOPER_GRAPHICS_TOOLS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Graphics Tools");
    putSetting(d, "SYSTEM_DEVELOPER_UTILITIES_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Utilities");
    putSetting(d, "SYSTEM_DEVELOPER_DEMOS_DIR", "$(SYSTEM_DEVELOPER_APPS_DIR)/Utilities/Built Examples");
    putSetting(d, "SYSTEM_DEVELOPER_DOC_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library");
    putSetting(d, "SYSTEM_DEVELOPER_TOOLS_DOC_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/documentation/DeveloperTools");
    putSetting(d, "SYSTEM_DEVELOPER_RELEASENOTES_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/releasenotes");
    putSetting(d, "SYSTEM_DEVELOPER_TOOLS_RELEASENOTES_DIR", "$(SYSTEM_DEVELOPER_DIR)/ADC Reference Library/releasenotes/DeveloperTools");
    putSetting(d, "SYSTEM_LIBRARY_DIR", "/System/Library");
    putSetting(d, "SYSTEM_CORE_SERVICES_DIR", "/System/Library/CoreServices");
    putSetting(d, "SYSTEM_DOCUMENTATION_DIR", "/Library/Documentation");
    putSetting(d, "LOCAL_ADMIN_APPS_DIR", "/Applications/Utilities");
    putSetting(d, "LOCAL_APPS_DIR", "/Applications");
    putSetting(d, "LOCAL_DEVELOPER_DIR", "/Library/Developer");
    putSetting(d, "LOCAL_LIBRARY_DIR", "/Library");
    putSetting(d, "USER_APPS_DIR", "$(HOME)/Applications");
    putSetting(d, "USER_LIBRARY_DIR", "$(HOME)/Library");
    putSetting(d, "MAN_PAGE_DIRECTORIES", "/usr/share/man");

    final AppleSdk sdk = getDefaultSdk();
    // With a macOS SDK present this is the folder holding that SDK's root; with none it falls back
    // to an SDKs folder under the developer directory.
    putSetting(d, "DEVELOPER_SDK_DIR", sdk != null ? sdk.getRoot().getParent().getPath() : "$(SYSTEM_DEVELOPER_DIR)/SDKs");

    putSetting(d, "CONFIGURATION_BUILD_DIR", "$(BUILD_DIR)/$(CONFIGURATION)$(EFFECTIVE_PLATFORM_NAME)");
    putSetting(d, "CONFIGURATION_TEMP_DIR", "$(PROJECT_TEMP_DIR)/$(CONFIGURATION)$(EFFECTIVE_PLATFORM_NAME)");

    return d;
  }

  private static void putSetting(Dictionary d, final String settingName, final String value) {
    // A value containing a space is wrapped in double quotes after its inner quotes are escaped;
    // "$(SYSTEM_DEVELOPER_APPS_DIR)/Java Tools" is stored with surrounding quotes, while
    // "/Applications" is stored unchanged.
    final String v = value.trim();
    d.setAttribute(settingName, v.contains(" ") ? '"' + StringUtil.escapeQuotes(v) + '"' : v);
  }


  @NotNull
  public List<ApplePlatform> getPlatforms() {
    return platforms;
  }

  @Nullable
  public ApplePlatform findPlatformByName(@Nullable String name) {
    if (name == null) return null;

    for (final ApplePlatform platform : platforms) {
      // Name matching is case-sensitive, while findPlatformByID ignores case.
      if (platform.getName().equals(name)) return platform;
    }
    return null;
  }

  @Nullable
  public ApplePlatform findPlatformByType(@Nullable ApplePlatform.Type type) {
    if (type == null) return null;

    for (final ApplePlatform platform : platforms) {
      if (platform.getType() == type) return platform;
    }
    return null;
  }

  @Nullable
  public ApplePlatform findPlatformBySettingValue(@Nullable String value) {
    // Unknown or null values resolve to the macOS type, so this finds the macOS platform whenever
    // one was read.
    return findPlatformByType(getPlatformTypeBySettingValue(value));
  }

  @Nullable
  public ApplePlatform findPlatformByID(@NotNull String id) {
    for (final ApplePlatform platform : platforms) {
      if (id.equalsIgnoreCase(platform.getIdentifier())) return platform;
    }
    return null;
  }

  @NotNull
  public static ApplePlatform.Type getPlatformTypeBySettingValue(@Nullable String value) {
    if (value != null) {
      for (ApplePlatform.Type type : ApplePlatform.Type.values()) {
        // Types are tried in enum order and the first whose platform name is a prefix of the value
        // wins, so a name that is a prefix of another must come later to avoid shadowing it.
        if (value.startsWith(type.getPlatformName())) {
          return type;
        }
      }
    }
    return ApplePlatform.Type.MACOS;
  }


  @NotNull
  public List<AppleSdk> getSdks() {
    return sdks;
  }

  @Nullable
  public AppleSdk getDefaultSdk() {
    // The default is the first macOS SDK in sorted order, or null when no macOS SDK was found.
    return ContainerUtil.getFirstItem(findSdksForPlatform(ApplePlatform.Type.MACOS), (AppleSdk)null);
  }

  @Nullable
  public AppleSdk findSdk(@Nullable String name) {
    if (name == null) return null;

    for (final AppleSdk sdk : sdks) {
      if (name.equals(sdk.getName())) return sdk;
    }
    return null;
  }

  @Nullable
  public AppleSdk findSdkByRootFile(@Nullable VirtualFile file) {
    return findSdkInList(file, sdks);
  }

  @Nullable
  private static AppleSdk findSdkInList(@Nullable VirtualFile file, @NotNull List<AppleSdk> sdks) {
    if (file == null) return null;

    for (final AppleSdk sdk : sdks) {
      if (file.equals(sdk.getRoot())) return sdk;
    }
    return null;
  }

  @Nullable
  public AppleSdk findSdkBySettingValue(@Nullable String value) {
    // Resolution order: a blank value gives the default SDK, then the value is tried as an SDK
    // name, then as a platform name whose first SDK is used, and last as an SDK root path.
    if (StringUtil.isEmptyOrSpaces(value)) return getDefaultSdk();

    final AppleSdk sdk = findSdk(value);
    if (sdk != null) return sdk;

    final ApplePlatform platform = findPlatformByName(value);
    if (platform != null) return ContainerUtil.getFirstItem(platform.getSdks());

    return findSdkByPath(value);
  }

  @Nullable
  public AppleSdk findSdkByPath(@Nullable String path) {
    if (path == null) return null;
    for (AppleSdk sdk : sdks) {
      // pathsEqual compares paths as FileUtil defines path equality rather than as exact strings.
      if (FileUtil.pathsEqual(sdk.getRoot().getPath(), path)) return sdk;
    }
    return null;
  }

  @NotNull
  public List<AppleSdk> findSdksForPlatform(@Nullable ApplePlatform.Type platformType) {
    // A null type gives an empty list instead of null, so callers can always iterate the result.
    if (platformType == null) return Collections.emptyList();
    final List<AppleSdk> sdks = new SmartList<AppleSdk>();
    for (AppleSdk sdk : this.sdks) {
      if (platformType == sdk.getPlatformType()) {
        sdks.add(sdk);
      }
    }
    // The filter keeps the sorted order of this.sdks, and the returned list cannot be changed.
    return Collections.unmodifiableList(sdks);
  }


  @NotNull
  public static String getStandardNativeArchitectureId(@Nullable ApplePlatform platform) {
    final AppleArchitecture arch = platform != null ? platform.getStandardNativeArchitecture() : null;
    final String realArch = arch != null ? ContainerUtil.getFirstItem(arch.getRealArchitectures()) : null;
    // Falls back to the fixed macOS architecture when there is no platform, when the platform has
    // no standard native architecture, or when that architecture lists no real architectures.
    return realArch != null ? realArch : getActualMacOSNativeArchitectureId();
  }

  @NotNull
  public static String getActualMacOSNativeArchitectureId() {
    return "x86_64";
  }

  @Nullable
  public AppleBuildSystem findBuildSystem(@Nullable AppleBuildSystem.Type buildSystemType) {
    // These four methods only delegate; they return results once initComponent has created the
    // provider.
    return buildSystemProvider.findBuildSystem(buildSystemType);
  }

  @Nullable
  public AppleBuildSystem findBuildSystem(@Nullable String name) {
    return buildSystemProvider.findBuildSystem(name);
  }

  @Nullable
  public AppleBuildSystem findBuildSystemByRef(@Nullable String ref) {
    return buildSystemProvider.findBuildSystemByRef(ref);
  }

  @NotNull
  public List<AppleBuildSystem> getBuildSystems() {
    return buildSystemProvider.getBuildSystems();
  }

  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    // The dictionary is shared with every caller and not copied.
    return declaredBuildSettings;
  }








  /**
   * A standalone utility that only prints matches; it does not touch the component state set up in
   * initComponent.
   */
  public static void main(String[] args) {
    searchPlists(new File("/Applications/Xcode-6.0.app/Contents/Developer/Library/Xcode/Templates"),
                 "ibCustomModuleProvider");
  }

  // Recursively prints every plist key or value under root that equals the given word
  private static void searchPlists(File root, String word) {
    final File[] children = root.listFiles();
    // A non-null child list means root is a directory, so it is descended into and never parsed
    // itself.
    if (children != null) {
      for (File child : children) {
        searchPlists(child,word);
      }
      return;
    }

    Plist p = null;
    try {
      // Any Throwable is swallowed so that one unparsable file does not stop the walk; files that
      // are not plists just yield null or fail here.
      p = PlistDriver.readAnyFormatSafe(root);
    }catch (Throwable ignored) {}

    if (p == null) return;

    searchMap(root, word, "", p);
  }

  private static void searchMap(File root, String word, String prefix, Map map) {
    for (Object o : map.entrySet()) {
      final Map.Entry e = (Map.Entry)o;
      // Both the key and its value are tested under the same dotted path, which starts with a dot,
      // for example ".Options.Name".
      searchValue(root,  word , prefix + "." + e.getKey(), e.getKey());
      searchValue(root,  word , prefix + "." + e.getKey(), e.getValue());
    }
  }

  private static void searchValue(File file, String search, String path, Object value) {
    // The comparison ignores case and uses String.valueOf, so numbers and booleans can match their
    // text form too.
    if (search.equalsIgnoreCase(String.valueOf(value))) {
      System.out.println("Found in " + file  + ": " + path + "=" + value);
    }

    if (value instanceof Collection) {
      for (Object o : (Collection)value) {
        // Collection elements keep their parent's path, so a match inside an array reports no
        // index.
        searchValue(file, search, path, o);
      }
    }
    else if (value instanceof Map) {
      searchMap(file, search, path, (Map)value);
    }
  }
}
