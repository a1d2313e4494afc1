/*
 * Works out which Swift language version code insight should assume, and finds the Swift
 * toolchain's compiler and tools. The raw compiler version comes from running the toolchain's
 * swift with --version and parsing a line of its output; it is kept in a static field once found.
 * An effective version is then derived from the compiler version and an optional compatibility
 * version, and cached per resolve configuration until compiler settings change. Test overrides
 * held in static volatile fields take precedence over both. Subclasses supply the toolchain path
 * and may supply a compatibility version and deployment target; platform and target checks read
 * the configuration's SDK.
 */
package com.jetbrains.swift;

import com.google.common.collect.ImmutableSortedSet;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ComparatorUtil;
import com.jetbrains.apple.sdk.AppleSdkBase;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.swift.codeinsight.availability.SwiftAvailability;
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor;
import com.jetbrains.swift.psi.types.SwiftContext;

import java.io.File;
import java.util.NavigableSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@SuppressWarnings("BundleResourceChecker")
public abstract class SwiftCompilerSettings {
  /**
   * Used with matches(), so the whole line must fit; the leading .* allows any prefix. For "Apple
   * Swift version 5.9.2 (swiftlang-x)", groups 1 to 3 give 5, 9 and 2, and group 5 gives
   * "(swiftlang-x)". For "Swift version 5.10-dev", the -dev suffix is skipped, the bugfix part is
   * missing so it becomes 0, and group 5 is null.
   */
  private static final Pattern SWIFT_VERSION_PATTERN = Pattern.compile("^.*Swift version (?:([0-9]+)\\.([0-9]+)(?:\\.([0-9]+))?)(?:-dev)?( (.*)?)?");

  /**
   * Returned when the version can't be read; getSwiftVersionOrNull turns it into null. Because it
   * is so high, isCompilerVersion answers true for any major below 99 while the version is
   * unknown.
   */
  public static final Version SWIFT_UNKNOWN_VERSION = new Version(99, 0, 0);

  // overriding version in tests
  private static volatile Version ourCompilerVersionInTests = null;
  /**
   * A compatibility override applies on its own, against the real compiler version, even when no
   * compiler override is set.
   */
  private static volatile Version ourCompatibilityVersionInTests = null;
  /**
   * Unlike the two version overrides, this one is not tied to a disposable; only resetTestVersion
   * clears it.
   */
  private static volatile @Nullable SwiftAvailability ourAvailabilityInTests = null;
  /**
   * Filled lazily by getCompilerVersion. Neither the test setters nor resetTestVersion touch it,
   * so a compiler override only hides it and never replaces it.
   */
  private static volatile Version ourCompilerVersionCache = null;

  public static SwiftCompilerSettings getInstance() {
    return ApplicationManager.getApplication().getService(SwiftCompilerSettings.class);
  }

  @NotNull
  public static Version getSwiftVersion(@NotNull SwiftContext context) {
    PsiFile file = context.findFile();
    // No file means no active configuration, and with a null configuration the version is computed
    // without the per-configuration cache.
    OCResolveConfiguration configuration = file != null ? OCFileActiveConfigurationCache.getActiveConfiguration(file) : null;
    return getInstance().getConfiguredSwiftVersion(configuration);
  }

  @NotNull
  public static Version getSwiftVersion(@Nullable Project project, @Nullable VirtualFile context) {
    // Both a project and a file are needed to look up the active configuration; if either is
    // missing, the version falls back to the configuration-less path.
    OCResolveConfiguration configuration = project != null && context != null ? OCFileActiveConfigurationCache.getActiveConfiguration(context, project) : null;
    Version testVersion = getTestVersion(getCompilerVersion());
    return testVersion != null ? testVersion : getInstance().getConfiguredSwiftVersion(configuration);
  }

  @NotNull
  public static Version getSwiftVersion(@Nullable OCResolveConfiguration configuration) {
    return getInstance().getConfiguredSwiftVersion(configuration);
  }

  @TestOnly
  @NotNull
  public static Version getSwiftVersion() {
    return getInstance().getConfiguredSwiftVersion(null);
  }

  /**
   * @return compatibility version
   */
  @Nullable
  public static Version getSwiftCompatibilityVersion(@Nullable OCResolveConfiguration configuration) {
    Version compatibilityVersion = ourCompatibilityVersionInTests;
    // A test override is first snapped to a supported compatibility version, while a value from
    // getCompatibilityVersion is passed through unchanged.
    compatibilityVersion = compatibilityVersion == null ? getInstance().getCompatibilityVersion(configuration) : getAuthoritativeSwiftCompatibilityVersion(compatibilityVersion);
    return compatibilityVersion;
  }

  /**
   * A sorted set, so first, last and floor give the lowest, highest and nearest-below supported
   * versions.
   */
  private final static NavigableSet<Version> ourAuthoritativeSwiftCompatibilityVersions =
    ImmutableSortedSet.of(new Version(4, 0, 0),
                          new Version(4, 2, 0),
                          new Version(5, 0, 0));

  /**
   * @return Supported compatibility versions
   */
  public static NavigableSet<Version> getAuthoritativeSwiftCompatibilityVersions() {
    return ourAuthoritativeSwiftCompatibilityVersions;
  }

  @NotNull
  public static Version getAuthoritativeSwiftCompatibilityVersion(@NotNull Version compatibilityVersion) {
    Version highestSupportedAuthoritativeVersion = ourAuthoritativeSwiftCompatibilityVersions.last();
    // Only major and minor are compared here. So 6.0 is above the highest entry, 5.0, and is
    // returned unchanged with a warning, while 5.0.3 passes on to floor and maps to 5.0.0.
    if (highestSupportedAuthoritativeVersion.lessThan(compatibilityVersion.major, compatibilityVersion.minor)) {
      OCLog.LOG.warn("Unknown Swift compatibility version " + compatibilityVersion.toCompactString());
      return compatibilityVersion;
    }
    final Version version =
      ourAuthoritativeSwiftCompatibilityVersions.floor(compatibilityVersion);
    // floor is null only below the lowest entry. For example, 3.0 becomes 4.0 with a warning, and
    // 4.1 floors to 4.0.
    if (version == null) {
      Version first = ourAuthoritativeSwiftCompatibilityVersions.first();
      OCLog.LOG.warn("No longer supported Swift compatibility version " +
                compatibilityVersion.toCompactString() +
                "; defaulting to " +
                first.toCompactString());
      return first;
    }
    return version;
  }

  @Nullable
  protected Version getCompatibilityVersion(@Nullable OCResolveConfiguration configuration) {
    // The base class reports no compatibility version, so the effective version equals the
    // compiler version unless a subclass overrides this.
    return null;
  }

  @NotNull
  private Version getConfiguredSwiftVersion(@Nullable OCResolveConfiguration configuration) {
    Version compilerVersion = getCompilerVersion();
    Version testVersion = getTestVersion(compilerVersion);
    if (testVersion != null) {
      return testVersion;
    }

    // Without a configuration there is nothing to attach a cache to, so the result is recomputed
    // on every call.
    if (configuration == null) return getEffectiveVersion(compilerVersion, getCompatibilityVersion(null));

    // The cached value is dropped when the workspace's compiler settings tracker changes. The
    // compiler version captured from the first computation is reused until then.
    return CachedValuesManager.getManager(configuration.getProject()).getCachedValue(configuration, () -> {
      Project project = configuration.getProject();
      ModificationTracker modificationTracker = OCWorkspace.getInstance(project).getModificationTrackers().getCompilerSettingsTracker();
      Version compatibilityVersion = getCompatibilityVersion(configuration);
      Version result = getEffectiveVersion(compilerVersion, compatibilityVersion);
      return CachedValueProvider.Result.create(result, modificationTracker);
    });
  }

  @Nullable
  private static Version getTestVersion(@NotNull Version compilerVersion) {
    // A compiler override wins outright and is still combined with any compatibility override.
    if (ourCompilerVersionInTests != null) return getEffectiveVersion(ourCompilerVersionInTests, ourCompatibilityVersionInTests);
    if (ourCompatibilityVersionInTests != null) return getEffectiveVersion(compilerVersion, ourCompatibilityVersionInTests);
    return null;
  }

  @NotNull
  public static Version getEffectiveVersion(@NotNull Version compilerVersion, @Nullable Version compatibilityVersion) {
    if (compatibilityVersion == null) return compilerVersion;
    // At the highest supported compatibility version, the newer of the two wins. Compiler 5.9 with
    // compatibility 5.0 gives 5.9.
    if (ourAuthoritativeSwiftCompatibilityVersions.last().equals(compatibilityVersion)) {
      return ObjectUtils.notNull(ComparatorUtil.max(compilerVersion, compatibilityVersion));
    }
    // compatibility versions below 4.2 are mapped to a fixed 4.1.50 version
    if (compatibilityVersion.major == 4 && compatibilityVersion.minor < 2) return new Version(4, 1, 50);
    // Any other compatibility version replaces the compiler version outright. Compatibility 4.2
    // with compiler 5.9 gives 4.2, and compatibility 4.0 gives 4.1.50.
    return compatibilityVersion;
  }

  public static boolean isCompilerVersion(int major, int minor) {
    // Checks the raw compiler version, or the compiler override, and ignores any compatibility
    // version.
    return getCompilerVersion().isOrGreaterThan(major, minor);
  }

  public static boolean isSwiftVersionInContext(@Nullable Project project, @Nullable VirtualFile file, int major, int minor) {
    // Unlike isCompilerVersion, this applies the compatibility version of the file's active
    // configuration.
    return getSwiftVersion(project, file).isOrGreaterThan(major, minor);
  }

  @NotNull
  public static Version getCompilerVersion() {
    if (ourCompilerVersionInTests != null) return ourCompilerVersionInTests;
    if (ourCompilerVersionCache == null) {
      // Discovery starts a process, which is why the result is stored after the first success or
      // failure; an unknown result is stored too.
      ourCompilerVersionCache = getInstance().discoverCompilerVersion();
    }
    return ourCompilerVersionCache;
  }

  @Nullable
  public static Version getSwiftVersionOrNull(@Nullable File toolchain) {
    String swiftToolchainPath = toolchain != null ? toolchain.getPath() : null;
    Version version = getSwiftCompilerVersionAndExtraInfo(swiftToolchainPath).getFirst();
    // A null toolchain leads to a null compiler path, so the result is also null.
    return version.equals(SWIFT_UNKNOWN_VERSION) ? null : version;
  }

  @NotNull
  protected Version discoverCompilerVersion() {
    // Subclasses may override this to supply the version some other way.
    return getSwiftCompilerVersionAndExtraInfo(getSwiftToolchainPath()).getFirst();
  }

  @NotNull
  public static Pair<Version, @NlsSafe String> getSwiftCompilerVersionAndExtraInfo(@Nullable String toolchain) {
    String swift = getSwiftCompilerPath(toolchain);
    // Without a toolchain path, or if the binary can't be executed, no process is started and the
    // unknown sentinel is returned.
    if (swift != null && FileUtil.canExecute(new File(swift))) {
      try {
        final String swiftCompilerVersionOutput = ExecUtil.execAndReadLine(new GeneralCommandLine(swift, "--version"));
        // A parse failure is thrown from parseVersionAndExtraInfo and caught below, so any failure
        // ends in the unknown version with empty extra text.
        if (swiftCompilerVersionOutput != null) return parseVersionAndExtraInfo(swiftCompilerVersionOutput);
        OCLog.LOG.warn("Cannot determine swift version");
      }
      catch (Exception e) {
        OCLog.LOG.warn("Cannot determine swift version", e);
      }
    }
    return Pair.create(SWIFT_UNKNOWN_VERSION, "");
  }

  @NotNull
  public static Pair<Version, String> parseVersionAndExtraInfo(@NotNull String swiftCompilerVersionOutput) throws Exception {
    Matcher m = SWIFT_VERSION_PATTERN.matcher(swiftCompilerVersionOutput);
    boolean matched = m.matches();
    if (!matched) {
      throw new Exception("bad format: " + swiftCompilerVersionOutput);
    }
    int major = Integer.parseInt(m.group(1));
    int minor = Integer.parseInt(m.group(2));
    int bugfix = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
    return Pair.create(new Version(major, minor, bugfix), ObjectUtils.notNull(m.group(5), ""));
  }

  @Nullable
  public static String getSwiftCompilerPath(@Nullable String toolchain) {
    // Null and empty toolchains both give null. Otherwise the result is <toolchain>/usr/bin/swift,
    // with .exe added on Windows.
    if (!StringUtil.isEmpty(toolchain)) {
      return FileUtil.join(toolchain, "usr", "bin", executable("swift"));
    }
    return null;
  }

  @Nullable
  public File getTool(@NotNull @NonNls String exec) {
    File toolchainDir = getSwiftToolchainDir();
    if (toolchainDir == null) return null;
    // The toolchain directory must exist, and the tool must be a regular file inside its usr/bin,
    // or the result is null.
    File compiler = new File(toolchainDir, FileUtil.join("usr", "bin", executable(exec)));
    return compiler.isFile() ? compiler : null;
  }

  @NotNull
  private static String executable(@NotNull String toolName) {
    return SystemInfo.isWindows ? toolName + ".exe" : toolName;
  }

  @Nullable
  public String getSwiftCompilerPath() {
    return getSwiftCompilerPath(getSwiftToolchainPath());
  }

  @Nullable
  public final File getSwiftCompiler() {
    return getFileIfExists(getSwiftCompilerPath(), File::isFile);
  }

  @NotNull
  public File getClangCompiler() {
    // On a Mac the toolchain is not searched at all; elsewhere the toolchain's clang is preferred,
    // and the fixed path is only a fallback.
    if (!SystemInfo.isMac) {
      final File tool = getTool("clang");
      if (tool != null) {
        return tool;
      }
      OCLog.LOG.warn("Clang not found in the Swift toolchain, defaulting to system-wide Clang");
    }
    return new File("/usr/bin/clang");
  }

  @Nullable
  public abstract String getSwiftToolchainPath();

  public boolean isToolchainConfigured() {
    return getSwiftToolchainDir() != null;
  }

  public boolean isXcodeDefaultToolchain() {
    // Xcode toolchains exist only on a Mac, and a missing toolchain directory also answers false.
    if (!SystemInfo.isMac) return false;
    File dir = getSwiftToolchainDir();
    if (dir == null) return false;
    // the Xcode default toolchain has ToolchainInfo.plist but no Info.plist
    return new File(dir, "ToolchainInfo.plist").isFile() && !new File(dir, "Info.plist").isFile();
  }

  @Nullable
  public final File getSwiftToolchainDir() {
    return getFileIfExists(getSwiftToolchainPath(), File::isDirectory);
  }

  @Nullable
  private static File getFileIfExists(@Nullable String path, @NotNull Function<File, Boolean> predicate) {
    // A null path gives null, and so does a path whose file fails the predicate, such as a
    // directory where a file is wanted.
    if (path != null) {
      File file = new File(path);
      return predicate.fun(file) ? file : null;
    }
    return null;
  }

  @TestOnly
  public static void setCompilerVersionInTests(@NotNull Version version, @NotNull Disposable testRootDisposable) {
    ourCompilerVersionInTests = version;
    // Registering the reset on the test's disposable restores real discovery when that test ends.
    Disposer.register(testRootDisposable, () -> ourCompilerVersionInTests = null);
  }

  @TestOnly
  public static void setCompatibilityVersionInTests(@Nullable Version version, @NotNull Disposable testRootDisposable) {
    ourCompatibilityVersionInTests = version;
    Disposer.register(testRootDisposable, () -> ourCompatibilityVersionInTests = null);
  }

  @TestOnly
  public static void setAvailabilityInTests(@Nullable SwiftAvailability availability) {
    // Takes effect in getAvailability for every configuration until resetTestVersion runs.
    ourAvailabilityInTests = availability;
  }

  @TestOnly
  public static void resetTestVersion() {
    ourCompilerVersionInTests = null;
    ourCompatibilityVersionInTests = null;
    ourAvailabilityInTests = null;
  }

  public boolean isPlatform(@NotNull OCResolveConfiguration configuration, final @NlsSafe @NotNull String platform) {
    AppleSdkBase sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration);
    // Without an SDK no platform matches. Names are compared exactly, with "OSX" and "macOS" both
    // meaning macOS, and an unknown name gives false.
    if (sdk == null) return false;

    if ("OSX".equals(platform) || "macOS".equals(platform)) return sdk.isMacOS();
    if ("iOS".equals(platform)) return sdk.isIOS();
    if ("watchOS".equals(platform)) return sdk.isWatch();
    if ("tvOS".equals(platform)) return sdk.isTv();
    if ("Linux".equals(platform)) return sdk.isLinux();
    if ("Windows".equals(platform)) return sdk.isWindows();

    return false;
  }

  public boolean isArchitecture(@NotNull OCResolveConfiguration configuration, @NotNull @NlsSafe String architecture) {
    ArchitectureValue arch = OCResolveConfigurationSdkInfoExtractor.getArchitecture(configuration);
    // Matches the configuration's architecture by its id string; a configuration without an
    // architecture never matches.
    return arch != null && architecture.equals(arch.getId());
  }

  public boolean isTargetEnvironment(@NotNull OCResolveConfiguration configuration, @NotNull @NlsSafe String targetEnvironment) {
    AppleSdkBase sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration);
    if (sdk == null) return false;

    // Only "simulator" and "macCatalyst" are recognized; any other environment name, and a missing
    // SDK, give false.
    switch (targetEnvironment) {
      case "simulator":
        return sdk.isSimulator();
      case "macCatalyst":
        return sdk.isMacCatalyst();
      default:
        return false;
    }
  }

  @NotNull
  public final SwiftAvailability getAvailability(@NotNull OCResolveConfiguration configuration) {
    SwiftAvailability availability = ourAvailabilityInTests;
    if (availability == null) {
      final Version deploymentTarget = inferDeploymentTarget(configuration);
      final String availabilityPlatformName = inferAvailabilityPlatformName(configuration);
      // Both a deployment target and a platform name are needed. Since the base
      // inferDeploymentTarget returns null, availability stays UNLIMITED unless a subclass
      // supplies one.
      availability = deploymentTarget != null && availabilityPlatformName != null ?
                     new SwiftAvailability(availabilityPlatformName, deploymentTarget) :
                     SwiftAvailability.UNLIMITED;
    }
    return availability;
  }

  @Nullable
  protected String inferAvailabilityPlatformName(@NotNull OCResolveConfiguration configuration) {
    // The first matching check wins. The returned names are ones that isPlatform also accepts.
    AppleSdkBase sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration);
    if (sdk == null) return null;

    if (sdk.isMacOS()) return "macOS";
    if (sdk.isIOS()) return "iOS";
    if (sdk.isWatch()) return "watchOS";
    if (sdk.isTv()) return "tvOS";
    if (sdk.isLinux()) return "Linux";
    if (sdk.isWindows()) return "Windows";
    return null;
  }

  public static boolean supportsBareSlashRegex(final Version swiftVersion) {
    // Bare-slash regex literals count from 5.7 up; an unknown version, 99.0.0, also passes.
    return swiftVersion.isOrGreaterThan(5, 7);
  }

  @Nullable
  protected Version inferDeploymentTarget(@NotNull OCResolveConfiguration configuration) {
    // The base class knows no deployment target, which keeps getAvailability at UNLIMITED.
    return null;
  }
}
