/*
 * Derives what a code model needs about one Xcode target configuration from named build settings
 * read through the inherited getBuildSetting: compiler switches, header search paths, Swift
 * bridging headers, derived-source files and product facts such as name and architectures.
 * Compiler switches come from two project-level cached maps, one keyed by language kind and one by
 * source file; each entry is computed on first lookup, and the whole map is dropped when the
 * project or build-settings tracker changes. buildCompilerSwitchesFor joins the language switches
 * and then the per-file switches. Output-location settings are read through forPrebuild, which on
 * Xcode 13 and later wraps this resolver so OBJROOT and SYMROOT point into an index subfolder. The
 * nested and anonymous subclasses here supply the configuration, SDK, architectures and user-data
 * holder that the settings are resolved against.
 */
package com.jetbrains.cidr.xcode.model;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.PathUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.lang.AppCodeLanguageKindCalculatorHelper;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.compiler.AppleClangCompilerKind;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerBase;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPathTree;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeClang;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolverWrapper;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ResolvingContext;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XCBuildSettings extends XCCoreBuildSettings {
  /**
   * Project user-data path that getSwiftBridgingHeaders falls back to when the target itself
   * yields no bridging headers.
   */
  public static final @NotNull Key<String> FORCED_BRIDGING_HEADER_KEY = Key.create("bridging_header");

  /**
   * Subfolder names under DERIVED_FILES_DIR; getDerivedSourcesDirs turns each into a File, and
   * these folders become recursive user header paths and are scanned recursively for derived
   * files.
   */
  public static final @NotNull List<String> DERIVED_SOURCES_DIRS =
    List.of("CoreDataGenerated", "IntentDefinitionGenerated", "CoreMLGenerated", "RCProjectGenerated");

  /**
   * Per-language switches; the map fills each entry lazily through getLanguageSwitches on its
   * first get.
   */
  private final @NotNull CachedValue<Map<OCLanguageKind, CidrCompilerSwitches>> myLang2Settings;
  /**
   * Per-source-file switches from the file's COMPILER_FLAGS, filled lazily through
   * getFileSettings.
   */
  private final @NotNull CachedValue<Map<VirtualFile, CidrCompilerSwitches>> myPath2Settings;

  /**
   * Created on the first forPrebuild call under Xcode 13 or later and reused by later calls.
   */
  private BuildSettingsResolver myPrebuildSettingsResolver;

  protected XCBuildSettings(@NotNull Project project) {
    super(project);

    CachedValuesManager cacheManager = CachedValuesManager.getManager(project);
    //noinspection Convert2Lambda
    myLang2Settings = cacheManager.createCachedValue(new CachedValueProvider<>() {
      @Override
      public @Nullable CachedValueProvider.Result<Map<OCLanguageKind, CidrCompilerSwitches>> compute() {
        // ConcurrentFactoryMap computes a value only when a key is first requested, so languages
        // never asked about cost nothing.
        Map<OCLanguageKind, CidrCompilerSwitches> map = ConcurrentFactoryMap.createMap(XCBuildSettings.this::getLanguageSwitches);
        return createdCachedResult(map);
      }
    }, false);
    //noinspection Convert2Lambda
    myPath2Settings = cacheManager.createCachedValue(new CachedValueProvider<>() {
      @Override
      public @Nullable CachedValueProvider.Result<Map<VirtualFile, CidrCompilerSwitches>> compute() {
        Map<VirtualFile, CidrCompilerSwitches> map = ConcurrentFactoryMap.createMap(XCBuildSettings.this::getFileSettings);
        return createdCachedResult(map);
      }
    }, false);
  }

  /**
   * Ties a cached value to the projects tracker and the build-settings tracker, so a change to
   * either discards the cached map and all its entries.
   */
  private @NotNull <T> CachedValueProvider.Result<T> createdCachedResult(T value) {
    XcodeProjectTrackers trackers = XcodeProjectTrackers.getInstance(getProject());
    return new CachedValueProvider.Result<>(value, trackers.getProjectsTracker(), trackers.getBuildSettingsTracker());
  }

  /**
   * Owner of the cached bridging-header list; the withOverriddenSdk variant throws here, so
   * getSwiftBridgingHeaders cannot be used on it.
   */
  protected abstract @NotNull UserDataHolder getDataHolder();

  public @NotNull BuildSetting getBaseSdkBuildSetting() {
    //noinspection ConstantConditions
    return getBuildSetting("SDKROOT");
  }

  public @Nullable File getInfoPlistFile() {
    // Callers must hold read access; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    return getBuildSetting("INFOPLIST_FILE").getAbsoluteFile();
  }

  public @Nullable String getProductBundleIdentifier() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    return StringUtil.nullize(getBuildSetting("PRODUCT_BUNDLE_IDENTIFIER").getString());
  }

  /**
   * Product architectures are (ARCHS ∩ VALID_ARCHS) minus EXCLUDED_ARCHS; for example ARCHS
   * {arm64, x86_64}, VALID_ARCHS {arm64, x86_64, i386} and EXCLUDED_ARCHS {x86_64} give {arm64}.
   */
  public @NotNull Set<ArchitectureValue> getProductArchitectures() {
    return ImmutableSet.copyOf(Sets.difference(Sets.intersection(getArchitectureBuildSetting().getArchitectures(),
                                                                 getValidArchitectureBuildSetting().getArchitectures()),
                                               getExcludedArchitectureBuildSetting().getArchitectures()));
  }

  public @Nullable ArchitectureValue getRepresentativeProductArchitecture() {
    // Picks the greatest product architecture by ArchitectureValue's ordering, or null when the
    // product set is empty.
    return CollectionsKt.maxOrNull(getProductArchitectures());
  }

  public @NotNull BuildSetting getArchitectureBuildSetting() {
    return getBuildSetting("ARCHS");
  }

  public @NotNull BuildSetting getValidArchitectureBuildSetting() {
    return getBuildSetting("VALID_ARCHS");
  }

  public @NotNull BuildSetting getExcludedArchitectureBuildSetting() {
    return getBuildSetting("EXCLUDED_ARCHS");
  }

  public boolean isMacCatalystSupported() {
    return getBuildSetting("SUPPORTS_MACCATALYST").getBoolean();
  }

  /**
   * Returns the first i386 product architecture when the base SDK is macOS; with no base SDK or no
   * i386 entry the result is null.
   */
  public @Nullable ArchitectureValue findLegacyRuntime() {
    AppleSdk sdk = getBaseSdk();
    for (ArchitectureValue each : getProductArchitectures()) {
      if (isLegacyRuntime(each, sdk)) {
        return each;
      }
    }

    return null;
  }

  private static boolean isLegacyRuntime(@NotNull ArchitectureValue architectureValue, @Nullable AppleSdk sdk) {
    return sdk != null && sdk.getPlatform().isMacOS() && architectureValue.getType() == ArchitectureType.I386;
  }

  public @Nullable String getProductName() {
    // nullize maps an empty resolved value to null, as do the two getters below.
    return StringUtil.nullize(getBuildSetting("PRODUCT_NAME").getString());
  }

  public @Nullable String getProductModuleName() {
    return StringUtil.nullize(getBuildSetting("PRODUCT_MODULE_NAME").getString());
  }

  public @Nullable String getProductFileName() {
    return StringUtil.nullize(getBuildSetting("FULL_PRODUCT_NAME").getString());
  }

  /**
   * Resolves GCC_PREFIX_HEADER to an absolute path and returns a one-element list only if that
   * file is found in the local file system, otherwise an empty list.
   */
  public @NotNull List<VirtualFile> getPrecompiledHeadersInternal() {
    String value = getBuildSetting("GCC_PREFIX_HEADER").getAbsolutePath();
    return value != null
           ? ContainerUtil.createMaybeSingletonList(LocalFileSystem.getInstance().findFileByPath(value))
           : Collections.emptyList();
  }

  /**
   * C flags come before C++ flags in the combined list; tryMinusXFlag scans this list for a -x
   * language switch.
   */
  public @NotNull List<String> getOtherFlags() {
    final var rv = new ArrayList<@NonNls String>();
    rv.addAll(getBuildSetting("OTHER_CFLAGS").getStringList());
    rv.addAll(getBuildSetting("OTHER_CPLUSPLUSFLAGS").getStringList());
    return Collections.unmodifiableList(rv);
  }

  /**
   * With both a target and a base SDK the platform chooses the build system the target names,
   * which may be null; missing either one falls back to the native build system.
   */
  public @Nullable AppleBuildSystem getBuildSystem() {
    PBXTarget target = getTarget();
    if (target != null) {
      AppleSdk baseSdk = getBaseSdk();
      if (baseSdk != null) {
        return baseSdk.getPlatform().findBuildSystem(target.getBuildSystem());
      }
    }

    return AppleSdkManager.getInstance().findBuildSystem(AppleBuildSystem.Type.NATIVE);
  }

  public @NotNull List<VirtualFile> getSwiftBridgingHeaders() {

    // Cached on getDataHolder; the dependencies are the build-settings and build-files trackers
    // plus the module map file when one was found.
    List<VirtualFile> headers = CachedValuesManager.getManager(getProject()).getCachedValue(getDataHolder(), () -> {

      var result = collectSwiftBridgingHeaders();

      return CachedValueProvider.Result.create(result.bridgingHeaders, result.getDependencies(getProject()));
    });

    // The forced header is consulted only when the cached list is empty and is not itself cached,
    // so a changed project user-data value takes effect on the next call.
    if (headers.isEmpty()) {
      String bridgingHeader = getProject().getUserData(FORCED_BRIDGING_HEADER_KEY);
      if (bridgingHeader != null) {
        headers = ContainerUtil.createMaybeSingletonList(LocalFileSystem.getInstance().findFileByPath(bridgingHeader));
      }
    }

    return headers;
  }

  /**
   * Frameworks and static libraries take public headers and module map from the workspace
   * framework matching the product name; other targets take SWIFT_OBJC_BRIDGING_HEADER. EMPTY is
   * returned when there is no target, no matching framework or no existing header file.
   */
  private @NotNull BridgingHeadersAndModuleMapFile collectSwiftBridgingHeaders() {

    PBXTarget target = getTarget();
    if (target == null) {
      return BridgingHeadersAndModuleMapFile.EMPTY;
    }

    if (target.isFramework() || target.isStaticLibrary()) {

      var workspace = XcodeMetaData.getInstance(getProject());

      LocalFramework framework = workspace.findWorkspaceFramework(getProductName());

      if (framework != null) {
        return

          new BridgingHeadersAndModuleMapFile(

            ModuleMapUtil.getPublicHeadersToIncludeWithoutCaching(framework),
            framework.findModuleMapVirtualFile()
          );
      }
    }
    else {
      // The header is used only if its absolute path resolves to a file present in the local file
      // system.
      String headerLocation = getBuildSetting("SWIFT_OBJC_BRIDGING_HEADER").getAbsolutePath();
      if (headerLocation != null) {
        VirtualFile bridgingHeader = LocalFileSystem.getInstance().findFileByPath(headerLocation);
        if (bridgingHeader != null) {
          return new BridgingHeadersAndModuleMapFile(List.of(bridgingHeader), null);
        }
      }
    }

    return BridgingHeadersAndModuleMapFile.EMPTY;
  }

  public @NotNull List<HeadersSearchPath> collectHeaderSearchPaths() {
    // When this setting is on, user header paths are also searched as system paths.
    final boolean userHeadersAsLibraryHeaders = getBuildSetting("ALWAYS_SEARCH_USER_PATHS").getBoolean();

    HeadersSearchPathTree pathsTree = new HeadersSearchPathTree() {
      @Override
      public void addSearchPathCompacting(@NotNull HeadersSearchPath path) {
        super.addSearchPathCompacting(path);

        // Each non-framework user path is added a second time as a SYSTEM path with the same
        // recursion flag, so it is also found by angle-bracket lookups.
        if (userHeadersAsLibraryHeaders &&
            path.getKind().isUser() &&
            !path.isFrameworksSearchPath()) {
          super.addSearchPathCompacting(new HeadersSearchPath(path.getPath(), path.isRecursive(), HeadersSearchPath.Kind.SYSTEM));
        }
      }
    };

    // Insertion order sets priority: derived-sources folders, BUILT_PRODUCTS_DIR/include, user,
    // regular and system search paths, and DERIVED_FILES_DIR last.
    for (File dir : getDerivedSourcesDirs()) {
      pathsTree.addSearchPathCompacting(new HeadersSearchPath(dir, true, HeadersSearchPath.Kind.USER));
    }

    // Read through forPrebuild so on Xcode 13 and later the include folder lies in the index build
    // location.
    File productsSources = forPrebuild().getBuildSetting("BUILT_PRODUCTS_DIR").getAbsoluteFile();
    if (productsSources != null) {
      pathsTree.addSearchPathCompacting(new HeadersSearchPath(new File(productsSources, "include"), false, HeadersSearchPath.Kind.SYSTEM));
    }
    // Same helper for all three settings; only the kind differs, USER for the first and SYSTEM for
    // the other two.
    addHeaderPathsToTree(pathsTree, "USER_HEADER_SEARCH_PATHS", HeadersSearchPath.Kind.USER);
    addHeaderPathsToTree(pathsTree, "HEADER_SEARCH_PATHS", HeadersSearchPath.Kind.SYSTEM);
    addHeaderPathsToTree(pathsTree, "SYSTEM_HEADER_SEARCH_PATHS", HeadersSearchPath.Kind.SYSTEM);

    File derivedFiles = getDerivedFilesDir();
    if (derivedFiles != null) {
      // lowest priority
      pathsTree.addSearchPathCompacting(new HeadersSearchPath(derivedFiles, true, HeadersSearchPath.Kind.SYSTEM));
    }

    return pathsTree.getCompactedPaths();
  }

  private void addHeaderPathsToTree(@NotNull HeadersSearchPathTree pathsTree,
                                    @NotNull String buildSettingName,
                                    @NotNull HeadersSearchPath.Kind kind) {
    // Entries that are exactly "/" are dropped; every other entry keeps its own recursive flag and
    // gets the given kind.
    getBuildSetting(buildSettingName).getPathList().stream()
      .filter(entry -> !entry.getPath().equals("/"))
      .map(entry -> createSearchPath(entry, kind))
      .forEach(pathsTree::addSearchPathCompacting);
  }

  /**
   * Before Xcode 13 this instance resolves settings itself; later versions go through a wrapper
   * created once.
   */
  public @NotNull BuildSettingsProvider forPrebuild() {
    if (Xcode.getInstance().getVersion().lessThan(13)) {
      return this;
    }

    if (myPrebuildSettingsResolver == null) {
      myPrebuildSettingsResolver = new PrebuildSettingsResolver(this);
    }
    return myPrebuildSettingsResolver;
  }

  /**
   * Wraps a resolver to resolve settings as indexing sees them: it can override CONFIGURATION and
   * moves OBJROOT and SYMROOT into an INDEX_PATH folder.
   */
  private static class PrebuildSettingsResolver extends BuildSettingsResolverWrapper {
    private PrebuildSettingsResolver(@NotNull BuildSettingsResolver resolver) {
      super(resolver);
    }

    @Override
    protected @NotNull Map<String, Object> getAdditionalConfigurationSettings() {
      var workspace = XcodeMetaData.getInstance(getProject());
      String buildConfiguration = workspace.getOverriddenIndexConfigurationName();
      // The workspace's overridden index configuration replaces CONFIGURATION when set; otherwise
      // nothing is added.
      return buildConfiguration != null ? Map.of("CONFIGURATION", buildConfiguration) : Collections.emptyMap();
    }

    @Override
    public @NotNull String doResolveValue(@Nullable String variable, @NotNull String value, @NotNull ResolvingContext context) {
      String resolved = super.doResolveValue(variable, value, context);
      // OBJROOT is rewritten only when not being resolved as part of SYMROOT, and the reverse;
      // when one is defined from the other, INDEX_PATH is inserted once, into the outer result,
      // not twice.
      if (("OBJROOT".equals(variable) && !context.isGettingValueOrResolving("SYMROOT")) ||
          ("SYMROOT".equals(variable) && !context.isGettingValueOrResolving("OBJROOT"))) {

        if (!FileUtil.isAbsolute(resolved)) {
          // A relative value goes under the project file's base directory, for example "build"
          // becomes <baseDir>/<INDEX_PATH>/build.
          return new File(getProjectFile().getBaseDir().toNioPath().toFile(), BuildLocation.INDEX_PATH + "/" + resolved).getPath();
        }
        else {
          var metaData = XcodeMetaData.getInstance(getProject());
          File workspaceDir = metaData.getWorkspaceDerivedDataDir();
          File resolvedFile = new File(resolved);
          // Inside the workspace derived-data folder INDEX_PATH is inserted right after that
          // folder, for example /D/Build/Products with workspaceDir /D becomes
          // /D/<INDEX_PATH>/Build/Products.
          if (workspaceDir != null && FileUtil.isAncestor(workspaceDir, resolvedFile, false)) {
            String path = FileUtil.getRelativePath(workspaceDir, resolvedFile);
            if (path != null) {
              return FileUtil.join(workspaceDir.getPath(), BuildLocation.INDEX_PATH, path);
            }
          }

          // Any other absolute path gets a sibling under its parent, for example /x/build becomes
          // /x/<INDEX_PATH>/build after canonicalization.
          return FileUtil.toCanonicalPath(resolved + "/../" + BuildLocation.INDEX_PATH + "/" + PathUtil.getFileName(resolved));
        }
      }
      else {
        return resolved;
      }
    }
  }

  /** The header as a virtual file (null where it does not exist). */
  public @Nullable VirtualFile getFileReference(@Nullable File file) {
    return file == null ? null : LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  /** The header of that name in the product's public headers folder (TARGET_BUILD_DIR/PUBLIC_HEADERS_FOLDER_PATH). */
  public @Nullable VirtualFile getFileReference(@NotNull String fileName) {
    File buildDir = getBuildSetting("TARGET_BUILD_DIR").getAbsoluteFile();
    String headersFolder = getBuildSetting("PUBLIC_HEADERS_FOLDER_PATH").getString();
    // Either setting unresolved gives null; otherwise the file is looked up at
    // TARGET_BUILD_DIR/PUBLIC_HEADERS_FOLDER_PATH/fileName.
    if (buildDir == null || headersFolder == null) return null;
    return getFileReference(new File(new File(buildDir, headersFolder), fileName));
  }

  /**
   * Read through forPrebuild, so on Xcode 13 and later this is the index build's derived files
   * folder.
   */
  public @Nullable File getDerivedFilesDir() {
    return forPrebuild().getBuildSetting("DERIVED_FILES_DIR").getAbsoluteFile();
  }

  /**
   * Empty when DERIVED_FILES_DIR is unresolved; otherwise one File per DERIVED_SOURCES_DIRS entry,
   * whether or not the folder exists.
   */
  public @NotNull List<File> getDerivedSourcesDirs() {
    File derivedSources = getDerivedFilesDir();
    return derivedSources == null
           ? Collections.emptyList()
           : ContainerUtil.map(DERIVED_SOURCES_DIRS, dir -> new File(derivedSources, dir));
  }

  /**
   * Collects the target's source files matching fileType (null accepts every type), then the
   * direct files of DERIVED_FILES_DIR, then everything below each derived-sources subfolder.
   */
  public @NotNull List<VirtualFile> getSourceAndDerivedFiles(@NotNull PBXTarget target, @Nullable FileType fileType) {
    List<VirtualFile> result = CollectionsKt.filterTo(target.getSourceFiles(this),
                                                      new ArrayList<>(), f -> fileType == null ||
                                                                               FileTypeRegistry.getInstance().isFileOfType(f, fileType));

    File derivedSources = getDerivedFilesDir();
    if (derivedSources != null) {
      // Non-recursive here because the subfolders of this folder are scanned recursively in the
      // next loop.
      collectFiles(derivedSources, fileType, result, false);
    }

    for (File dir : getDerivedSourcesDirs()) {
      collectFiles(dir, fileType, result, true);
    }

    return result;
  }

  /**
   * Scans only the derived-sources subfolders, not DERIVED_FILES_DIR itself, and returns java.io
   * files; a null extension accepts every file, and the set drops duplicates.
   */
  public @NotNull Collection<File> collectDerivedFiles(@Nullable String extension) {
    Set<File> result = new HashSet<>();
    for (File dir : getDerivedSourcesDirs()) {
      FileUtil.processFilesRecursively(dir, file -> {
        if (!file.isDirectory() && (extension == null || FileUtilRt.extensionEquals(file.getName(), extension))) {
          result.add(file);
        }
        return true;
      });
    }
    return result;
  }

  /**
   * Adds matching non-directory files under ioDirectory to result; a folder unknown to the local
   * file system adds nothing.
   */
  private static void collectFiles(@NotNull File ioDirectory,
                                   @Nullable FileType fileType,
                                   @NotNull Collection<VirtualFile> result,
                                   boolean recursively) {
    VirtualFile directory = LocalFileSystem.getInstance().findFileByIoFile(ioDirectory);
    if (directory == null) {
      return;
    }

    // Returning true keeps the traversal going over every file.
    Processor<VirtualFile> filesCollector = file -> {
      if (!file.isDirectory() && (fileType == null || FileTypeRegistry.getInstance().isFileOfType(file, fileType))) {
        result.add(file);
      }
      return true;
    };
    // Non-recursive mode reads only the immediate children, and only when the path is a directory.
    if (recursively) {
      VfsUtilCore.processFilesRecursively(directory, filesCollector);
    }
    else if (directory.isDirectory()) {
      //noinspection ConstantConditions
      ContainerUtil.process(directory.getChildren(), filesCollector);
    }
  }

  /**
   * An explicit -x switch in the other C or C++ flags wins over GCC_INPUT_FILETYPE; null when
   * neither names a language.
   */
  public @Nullable OCLanguageKind detectDeclaredLanguageKind() {
    OCLanguageKind lang = tryMinusXFlag();
    if (lang != null) return lang;

    lang = tryGCCInputFileType();
    if (lang != null) return lang;

    return null;
  }

  private @Nullable OCLanguageKind tryMinusXFlag() {
    return OCCompilerBase.resolveLanguage(AppleClangCompilerKind.INSTANCE, getOtherFlags());
  }

  private @Nullable OCLanguageKind tryGCCInputFileType() {
    // Maps Xcode's file type identifier for GCC_INPUT_FILETYPE to a language kind.
    String appleFileTypeId = getBuildSetting("GCC_INPUT_FILETYPE").getString();
    return AppCodeLanguageKindCalculatorHelper.fromAppleFileTypeId(appleFileTypeId);
  }

  private static @NotNull HeadersSearchPath createSearchPath(@NotNull PathListEntry entry, @NotNull HeadersSearchPath.Kind kind) {
    return new HeadersSearchPath(entry.getFile(), entry.isRecursive(), kind);
  }

  public @Nullable String getLLVMTargetTripleVendor() {
    return getBuildSetting("LLVM_TARGET_TRIPLE_VENDOR").getString();
  }

  public @Nullable String getLLVMTargetTripleOsVersion() {
    return getBuildSetting("LLVM_TARGET_TRIPLE_OS_VERSION").getString();
  }

  public @Nullable String getLLVMTargetTripleSuffix() {
    return getBuildSetting("LLVM_TARGET_TRIPLE_SUFFIX").getString();
  }

  public boolean useHeaderMap() {
    return getBuildSetting("USE_HEADERMAP").getBoolean();
  }

  public @Nullable File getModuleMapFile() {
    return getModuleMapInner("MODULEMAP_FILE");
  }

  public @Nullable File getPrivateModuleMap() {
    return getModuleMapInner("MODULEMAP_PRIVATE_FILE");
  }

  private @Nullable File getModuleMapInner(String moduleMapSettingName) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    return getBuildSetting("DEFINES_MODULE").getBoolean() ? getBuildSetting(moduleMapSettingName).getAbsoluteFile() : null;
  }

  /**
   * Builds the switches used for every file of one language; the order is fixed and OTHER_CFLAGS
   * or OTHER_CPLUSPLUSFLAGS always come last.
   */
  private @NotNull CidrCompilerSwitches getLanguageSwitches(@NotNull OCLanguageKind lang) {
    CidrSwitchBuilder switches = new CidrSwitchBuilder();

    // Swift gets OTHER_SWIFT_FLAGS plus each preprocessor definition passed on with -Xcc, for
    // example "DEBUG=1 FOO" gives -Xcc -DDEBUG=1 -Xcc -DFOO.
    if (lang == SwiftLanguageKind.INSTANCE) {
      switches.addAllRaw(getCompilerFlagsList(getBuildSetting("OTHER_SWIFT_FLAGS")));

      for (String option : getPreprocessorDefinitions()) {
        switches
          .addSingleRaw("-Xcc").addSingleRaw(option);
      }
      return switches.build();
    }

    String standard = null, stdlib = null;
    boolean hasXSwitch = false, hasArchSwitch = false;

    String key;
    // C++ kinds read the C++ flags, standard and library and may add -fcxx-exceptions; all other
    // kinds read OTHER_CFLAGS and the C standard only.
    if (lang.isCpp()) {
      key = "OTHER_CPLUSPLUSFLAGS";
      standard = getCxxLanguageStandard();
      stdlib = getBuildSetting("CLANG_CXX_LIBRARY").getString();
      if (getBuildSetting("GCC_ENABLE_CPP_EXCEPTIONS").getBoolean()) {
        switches.addSingleRaw("-fcxx-exceptions");
      }
    }
    else {
      key = "OTHER_CFLAGS";
      standard = getBuildSetting("GCC_C_LANGUAGE_STANDARD").getString();
    }

    List<@NonNls String> otherFlags = getCompilerFlagsList(getBuildSetting(key));

    for (@NonNls String option : otherFlags) {
      hasXSwitch |= option.startsWith("-x");
      hasArchSwitch |= option.startsWith("-arch");
    }

    // An -arch already in the other flags suppresses the generated one; otherwise only the first
    // ARCHS entry is used, for example "arm64 x86_64" gives -arch arm64.
    if (!hasArchSwitch) {
      List<String> architectures = getArchitectureBuildSetting().getStringList();
      if (architectures.isEmpty()) {
        OCLog.LOG.debug("InclusionContext: Architectures are empty");
      }
      else {
        switches.addSingleRaw("-arch").addSingleRaw(architectures.get(0));
      }
    }

    // The value compiler-default yields no -std or -stdlib switch.
    if (standard != null && !"compiler-default".equals(standard)) {
      switches
        .addSingleRaw("-std=" + standard);
    }
    if (stdlib != null && !"compiler-default".equals(stdlib)) {
      switches
        .addSingleRaw("-stdlib=" + stdlib);
    }

    if (lang.isObjC()) {
      // Only the exact value YES enables ARC; any other value, or none, produces -fno-objc-arc.
      String arcSetting = getBuildSetting("CLANG_ENABLE_OBJC_ARC").getString();
      switches
        .addSingleRaw("YES".equals(arcSetting) ? "-fobjc-arc" : "-fno-objc-arc");
    }

    if ("YES".equals(getBuildSetting("CLANG_ENABLE_MODULES").getString())) {
      switches
        .addSingleRaw("-fmodules");
    }

    // Without a base SDK there is neither a minimum-version switch nor -isysroot.
    AppleSdk sdk = getBaseSdk();
    if (sdk != null) {
      // The deployment target wins; the SDK's own version is the fallback, for example a missing
      // target on an SDK versioned 17.0 gives version 17.0.
      String version = getDeploymentTarget();
      if (version == null) version = sdk.getVersionString();
      //noinspection EnumSwitchStatementWhichMissesCases
      switch (sdk.getPlatform().getType()) {
        // Platform types not listed add no minimum-version switch, but -isysroot is still added
        // below.
        case MACOS -> switches
          .addSingleRaw("-mmacosx-version-min=" + version);
        case IOS -> switches
          .addSingleRaw("-miphoneos-version-min=" + version);
        case IOS_SIMULATOR -> switches
          .addSingleRaw("-mios-simulator-version-min=" + version);
        case TVOS -> switches
          .addSingleRaw("-mtvos-version-min=" + version);
        case TVOS_SIMULATOR -> switches
          .addSingleRaw("-mtvos-simulator-version-min=" + version);
        case WATCH -> switches
          .addSingleRaw("-mwatchos-version-min=" + version);
        case WATCH_SIMULATOR -> switches
          .addSingleRaw("-mwatchos-simulator-version-min=" + version);
      }

      switches
        .addSingleRaw("-isysroot").addSingleRaw(sdk.getHomePath());
    }

    switches
      .addAllRaw(getPreprocessorDefinitions());

    // Only YES_ERROR turns the missing-return warning into an error.
    @NonNls String warnAboutReturnType = getBuildSetting("GCC_WARN_ABOUT_RETURN_TYPE").getString();
    if ("YES_ERROR".equals(warnAboutReturnType)) {
      switches
        .addSingleRaw("-Werror=return-type");
    }

    switches
      .addAllRaw(otherFlags);

    return switches.build();
  }

  public boolean sourceFileHasCustomCompilerSwitches(@NotNull VirtualFile source) {
    // Looks up, and computes on first use, the cached per-file switches; true when the file's
    // COMPILER_FLAGS produced at least one switch.
    return !myPath2Settings.getValue().get(source).getList(CidrCompilerSwitches.Format.RAW).isEmpty();
  }

  /**
   * True when the switches cannot depend on the working directory: no per-file flags and, for
   * C-family languages, no other flags left after dropping -W and -D options.
   */
  public boolean isWorkingDirectoryInsensitive(@NotNull OCLanguageKind lang, @Nullable VirtualFile source) {
    if (source != null && sourceFileHasCustomCompilerSwitches(source)) return false;

    if (lang == SwiftLanguageKind.INSTANCE) {
      // Swift counts as insensitive only when OTHER_SWIFT_FLAGS is empty.
      return getCompilerFlagsList(getBuildSetting("OTHER_SWIFT_FLAGS")).isEmpty();
    }

    CidrCompilerSwitches<?> switches = new CidrCompilerSwitches<>(getCompilerFlagsList(getBuildSetting(lang.isCpp()
                                                                                                  ? "OTHER_CPLUSPLUSFLAGS"
                                                                                                  : "OTHER_CFLAGS")));
    // Warning and define options are kept out of the check; for example "-Wall -DX=1" gives true,
    // while "-I inc" gives false.
    CidrCompilerSwitches<?> sensSwitches = switches.filterOptions((@NonNls String name, String value) -> !name.startsWith("-W") && !name.startsWith("-D"));
    return sensSwitches.getList(CidrCompilerSwitches.Format.RAW).isEmpty();
  }

  /**
   * Lower-cases CLANG_CXX_LANGUAGE_STANDARD and maps older names: "GNU++0x" becomes "gnu++11", and
   * gnu++17 or c++17 become gnu++1z or c++1z when the Xcode clang version is below 91.
   */
  private @Nullable @NonNls String getCxxLanguageStandard() {
    String result = StringUtil.toLowerCase(getBuildSetting("CLANG_CXX_LANGUAGE_STANDARD").getString());
    if (result == null) return null;
    // Values not listed, and the 17 spellings on newer clang, are returned lower-cased but
    // otherwise unchanged.
    switch (result) {
      case "gnu++0x":
        return "gnu++11";
      case "c++0x":
        return "c++11";
      case "gnu++17":
        if (XcodeClang.getClangVersion() < 91) return "gnu++1z";
        break;
      case "c++17":
        if (XcodeClang.getClangVersion() < 91) return "c++1z";
    }
    return result;
  }

  /**
   * Splits GCC_PREPROCESSOR_DEFINITIONS by GCC response-file rules and prefixes each item with -D.
   */
  private @NotNull List<@NonNls String> getPreprocessorDefinitions() {
    return ContainerUtil.map(getCompilerFlagsList(getBuildSetting("GCC_PREPROCESSOR_DEFINITIONS")),
                             m -> "-D" + m);
  }

  /**
   * Takes COMPILER_FLAGS from the first build file of this target's Sources phase that refers to
   * the file; a null file, no target or no such build file gives empty switches.
   */
  private @NotNull CidrCompilerSwitches getFileSettings(@Nullable final VirtualFile file) {
    CidrSwitchBuilder result = new CidrSwitchBuilder();
    if (file != null) {
      PBXTarget target = getTarget();
      if (target != null) {
        for (PBXBuildFile info : XcodeMetaData.getInstance(getProject()).findAllBuildFiles(file)) {
          if (target.equals(info.getTarget()) && info.getPhaseType() == PBXBuildPhase.Type.SOURCES) {
            String flags = info.getStringSetting("COMPILER_FLAGS");
            if (flags != null) {
              // Build-setting references inside the flags are resolved before the text is parsed
              // into switches.
              result.parseAndAdd(resolveText(flags), CidrCompilerSwitches.Format.GCC_RESPONSE_FILE);
            }
            // Stops at the first matching build file even when it carries no flags.
            break;
          }
        }
      }
    }
    return result.build();
  }

  /**
   * Language switches come first and per-file switches after them; a null argument skips its part,
   * and both parts come from the cached maps.
   */
  public @NotNull CidrCompilerSwitches buildCompilerSwitchesFor(@Nullable OCLanguageKind lang, @Nullable VirtualFile sourceFile) {
    CidrSwitchBuilder result = new CidrSwitchBuilder();
    if (lang != null) {
      result.addAll(myLang2Settings.getValue().get(lang));
    }
    if (sourceFile != null) {
      result.addAll(myPath2Settings.getValue().get(sourceFile));
    }
    return result.build();
  }

  /**
   * Settings for a configuration resolved against a given SDK, while architectures come from the
   * configuration's raw settings; getDataHolder throws, so bridging headers cannot be read from
   * it.
   */
  public static @NotNull XCBuildSettings withOverriddenSdk(final @NotNull XCBuildConfiguration config, final @NotNull AppleSdk sdk) {
    return new XCBuildSettings(config.getProject()) {
      @Override
      protected @NotNull UserDataHolder getDataHolder() {
        throw new UnsupportedOperationException();
      }

      @Override
      protected @NotNull XCBuildConfiguration getBuildConfiguration() {
        return config;
      }

      @Override
      protected @NotNull AppleSdk getSdk() {
        return sdk;
      }

      @Override
      protected @Nullable Set<ArchitectureValue> getArchitectures() {
        return getRawBuildSettings(config).getArchitectures();
      }

      @Override
      protected boolean areSdkAndArchitectureOverridden() {
        // Reports the SDK and architectures as overridden, while architectures alone are not.
        return true;
      }

      @Override
      protected boolean areArchitecturesOverridden() {
        return false;
      }
    };
  }

  /**
   * A setting with no value gives an empty list; otherwise the string is split by GCC
   * response-file rules into an unmodifiable list.
   */
  private static @NotNull List<String> getCompilerFlagsList(BuildSetting flagsSetting) {
    String flags = flagsSetting.getString();
    return flags == null ? Collections.emptyList() :
           Collections.unmodifiableList(CidrSwitchBuilder.parseArgs(flags, CidrCompilerSwitches.Format.GCC_RESPONSE_FILE));
  }

  /**
   * One raw instance per configuration, created on first request and kept in the configuration's
   * user data through the lazy key.
   */
  public static @NotNull XCBuildSettings getRawBuildSettings(@NotNull XCBuildConfiguration config) {
    return XCRawBuildSettings.KEY.getValue(config);
  }

  public @Nullable String getEffectivePlatformName() {
    return getBuildSetting("EFFECTIVE_PLATFORM_NAME").getString();
  }

  /**
   * Result of collectSwiftBridgingHeaders and the dependencies for caching it.
   */
  private record BridgingHeadersAndModuleMapFile(@NotNull List<VirtualFile> bridgingHeaders, @Nullable VirtualFile moduleMapFile) {
    static final BridgingHeadersAndModuleMapFile EMPTY =
      new BridgingHeadersAndModuleMapFile(ContainerUtil.emptyList(), null);

    private BridgingHeadersAndModuleMapFile {
      // Trims the list to its size before it is stored in the cache.
      bridgingHeaders = ContainerUtil.trimToSize(bridgingHeaders);
    }

    @NotNull Object @NotNull [] getDependencies(@NotNull Project project) {
      XcodeProjectTrackers trackers = XcodeProjectTrackers.getInstance(project);
      ModificationTracker buildSettingsTracker = trackers.getBuildSettingsTracker();
      ModificationTracker buildFilesTracker = trackers.getBuildFilesTracker();

      // The module map file, when present, is a dependency too, so editing it invalidates the
      // cached headers.
      return moduleMapFile == null ? new Object[]{buildSettingsTracker, buildFilesTracker}
                                   : new Object[]{buildSettingsTracker, buildFilesTracker, moduleMapFile};
    }
  }

  /**
   * Settings resolved from the configuration itself: the SDK from its SDKROOT and architectures
   * from its ARCHS, with nothing reported as overridden.
   */
  private static final class XCRawBuildSettings extends XCBuildSettings {
    private static final NotNullLazyKey<XCBuildSettings, XCBuildConfiguration> KEY =
      NotNullLazyKey.createLazyKey("RAW_BUILD_SETTINGS", XCRawBuildSettings::new);
    /**
     * Per-instance holder, so each configuration caches its own bridging headers.
     */
    private final @NotNull UserDataHolderBase myDataHolder = new UserDataHolderBase();
    private final @NotNull XCBuildConfiguration myConfig;

    private XCRawBuildSettings(@NotNull XCBuildConfiguration config) {
      super(config.getProject());
      myConfig = config;
    }

    @Override
    protected @NotNull UserDataHolder getDataHolder() {
      return myDataHolder;
    }

    @Override
    protected @NotNull XCBuildConfiguration getBuildConfiguration() {
      return myConfig;
    }

    @Override
    protected AppleSdk getSdk() {
      return getBuildSetting("SDKROOT").getSdk();
    }

    @Override
    protected @Nullable Set<ArchitectureValue> getArchitectures() {
      return getBuildSetting("ARCHS").getArchitectures();
    }

    @Override
    protected boolean areSdkAndArchitectureOverridden() {
      return false;
    }
  }
}
