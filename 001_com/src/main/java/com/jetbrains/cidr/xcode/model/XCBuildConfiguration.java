/*
 * Models one named Xcode build configuration from a project file and serves it as a resolve
 * configuration, a build settings provider and a compiler settings source for the same project.
 * Every setting read goes through an inner resolver bound to this object, which supplies the
 * configuration's file, target, base SDK and ARCHS. Declared values come from the "buildSettings"
 * dictionary, and a second provider parses the base-configuration xcconfig file. setBuildSetting
 * writes into that dictionary and bumps the project-wide build settings modification tracker.
 * Header search paths, library and project header roots, and the precompiled language kind are
 * fetched from the project's XcodeMetaData rather than computed inline.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.ToolVersion;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.XCConfigParser;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsResolver;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.objc.AppCodeLanguageKindCalculatorHelper;
import com.jetbrains.objc.CLanguageKind;
import com.jetbrains.objc.OCLanguageKind;
import com.jetbrains.objc.workspace.OCResolveConfiguration;
import com.jetbrains.objc.workspace.OCResolveRootAndConfiguration;
import com.jetbrains.objc.workspace.OCWorkspaceUtil;
import com.jetbrains.objc.workspace.compiler.OCCompilerHelper;
import com.jetbrains.objc.workspace.compiler.OCCompilerKind;
import com.jetbrains.objc.workspace.compiler.OCCompilerMacros;
import com.jetbrains.objc.workspace.compiler.OCCompilerSettings;
import com.jetbrains.objc.workspace.headerRoots.HeaderRoots;
import com.jetbrains.objc.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.objc.workspace.headerRoots.HeadersSearchPathTree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCBuildConfiguration
  extends PBXObject
  implements OCResolveConfiguration, BuildSettingValuesProvider, BuildSettingsProvider, CidrBuildConfiguration
{
  /**
   * Key of the declared-settings dictionary; setBuildSetting and getDeclaredBuildSettingValues use
   * the same "buildSettings" literal.
   */
  public static final String BUILD_SETTINGS_ATTRIBUTE = "buildSettings";
  /**
   * All getBuildSetting lookups go through this resolver. Its constructor calls
   * getFile().getProject(), which works because field initializers run after super(file).
   */
  @NotNull private final BuildSettingsResolver buildSettingsResolver = new MyBuildSettingsProvider();
  @NotNull
  private final BuildSettingValuesProvider xcConfigValuesProvider = new BuildSettingValuesProvider()
  {
    @NotNull
    public Dictionary getDeclaredBuildSettingValues() {
      // Parses the xcconfig named by baseConfigurationReference again on every call, relative to
      // this configuration's project file; no result is kept between calls.
      Dictionary dictionary = XCConfigParser.parseFile(XCBuildConfiguration.this.getFile(), XCBuildConfiguration.this.getXCConfigFile());
      return dictionary;
    }
  };
  /**
   * One settings instance per configuration, returned as-is by getCompilerSettings.
   */
  @NotNull private final OCCompilerSettings xcodeCompilerSettings = new XcodeCompilerSettings(this);
  
  /**
   * Keyed by the Key object itself. putUserData with a null value stores a null mapping instead of
   * removing the key, and getUserData returns null in both cases.
   */
  @NotNull private final HashMap<Object, Object> userData = new HashMap();
  
  public XCBuildConfiguration(PBXProjectFile file) {
    super(file);
  }
  
  @NotNull
  public String getName()
  {
    String result = getNotNullString("name");
    return result;
  }
  
  public boolean isDebug() {
    // A case-insensitive substring test, so names such as "Debug-Staging" and also "NoDebug" both
    // count as debug.
    return StringUtil.containsIgnoreCase(getName(), "debug");
  }
  
  @Nullable
  public AppleSdk getBaseSdk() {
    return getBaseSdkBuildSetting().getSdk();
  }
  
  @NotNull
  public BuildSetting getBaseSdkBuildSetting() {
    BuildSetting result = getBuildSetting("SDKROOT");
    return result;
  }
  
  @NotNull
  public List<ArchitectureValue> getProductArchitectures()
  {
    // The product architectures are ARCHS intersected with VALID_ARCHS. For example, ARCHS {arm64,
    // armv7} and VALID_ARCHS {arm64} give [arm64]. List order follows the set's iteration order.
    Set<ArchitectureValue> archs = getArchitectureBuildSetting().getArchitectures();
    archs.retainAll(getValidArchitectureBuildSetting().getArchitectures());
    List<ArchitectureValue> result = new ArrayList(archs);
    return result; }
  
  @NotNull
  public BuildSetting getArchitectureBuildSetting() {
    BuildSetting result = getBuildSetting("ARCHS");
    return result;
  }
  
  @NotNull
  public BuildSetting getValidArchitectureBuildSetting() {
    BuildSetting result = getBuildSetting("VALID_ARCHS");
    return result;
  }
  
  @Nullable
  public ArchitectureValue findLegacyRuntime() {
    // The SDK may be null and is passed to each isLegacyRuntime check unchanged. The first product
    // architecture that reports a legacy runtime wins.
    AppleSdk sdk = getBaseSdk();
    for (ArchitectureValue arch : getProductArchitectures())
    {
      if (arch.isLegacyRuntime(sdk)) {
        return arch;
      }
    }
    return null;
  }
  
  @Nullable
  public XCBuildConfiguration getBaseConfiguration()
  {
    // Looks up the project-level configuration with the same name. When that lookup returns this
    // object, this is itself the project-level one, so null is returned.
    XCBuildConfiguration result = getFile().getProjectObject().findBuildConfiguration(getName());
    return result == this ? null : result;
  }
  
  @Nullable
  public PBXTarget getTarget()
  {
    return getFile().findTargetFor(this, null);
  }
  
  @Nullable
  public String getProductName() {
    String name = getBuildSetting("PRODUCT_NAME").getString();
    // nullize maps an empty PRODUCT_NAME to null, so callers only test for null.
    name = StringUtil.nullize(name);
    return name;
  }
  
  @Nullable
  public String getProductFileName() {
    String fileName = getBuildSetting("FULL_PRODUCT_NAME").getString();
    fileName = StringUtil.nullize(fileName);
    return fileName;
  }
  
  @NotNull
  public String getDisplayName(boolean full)
  {
    String configName = getName();
    PBXTarget target = getTarget();
    // With no target, as for a project-level configuration, only the configuration name feeds the
    // display name.
    String displayName = OCWorkspaceUtil.getConfigurationDisplayName(target != null ? target.getDisplayName() : null, configName, full);
    return displayName;
  }
  
  @Nullable
  public VirtualFile getPrecompiledHeader() {
    String path = getBuildSetting("GCC_PREFIX_HEADER").getAbsolutePath();
    // Null when GCC_PREFIX_HEADER has no absolute path or the local file system cannot find the
    // file.
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }
  
  @NotNull
  public List<String> getOtherFlags() {
    // C flags come before C++ flags. languageKindFromOtherFlags scans this list in order, so a
    // "-x" in OTHER_CFLAGS is seen first.
    List<String> result = new ArrayList();
    result.addAll(getBuildSetting("OTHER_CFLAGS").getStringList());
    result.addAll(getBuildSetting("OTHER_CPLUSPLUSFLAGS").getStringList());
    result = Collections.unmodifiableList(result);
    return result;
  }
  
  @NotNull
  public OCCompilerHelper.ARCMode isArcModeEnabled(@Nullable VirtualFile file)
  {
    // Per-file COMPILER_FLAGS in the target's Sources phase take precedence over the
    // configuration-wide CLANG_ENABLE_OBJC_ARC.
    if (file != null) {
      PBXTarget target = getTarget();
      if (target != null) {
        for (PBXBuildFile buildFile : getFile().getMetaData().findAllBuildFiles(file)) {
          if ((target.equals(buildFile.getTarget())) && (buildFile.getPhaseType() == PBXBuildPhase.Type.SOURCES)) {
            String compilerFlags = buildFile.getStringSetting("COMPILER_FLAGS");
            if (compilerFlags != null) {
              // "-fno-objc-arc" is tested first, so flags containing both switches give OFF.
              if (compilerFlags.contains("-fno-objc-arc")) {
                OCCompilerHelper.ARCMode aRCMode = OCCompilerHelper.ARCMode.OFF;
                return aRCMode;
              }
              if (compilerFlags.contains("-fobjc-arc")) {
                OCCompilerHelper.ARCMode aRCMode = OCCompilerHelper.ARCMode.ON;
                return aRCMode;
              }
            }
            // Only the first build file that belongs to this target's Sources phase is examined.
            // If its flags name neither switch, control falls through to the configuration
            // setting.
            break;
          }
        }
      }
    }
    // Only the exact string "YES" turns ARC on; anything else, including null, gives OFF.
    OCCompilerHelper.ARCMode aRCMode = "YES".equals(getBuildSetting("CLANG_ENABLE_OBJC_ARC").getString()) ? OCCompilerHelper.ARCMode.ON : OCCompilerHelper.ARCMode.OFF;
    return aRCMode;
  }
  
  @Nullable
  public AppleBuildSystem getBuildSystem()
  {
    PBXTarget target = getTarget();
    if (target != null) {
      AppleSdk sdk = getBaseSdk();
      // With a target and a base SDK, the platform's answer for the target's build system type is
      // returned as-is, even when it is null. Only a missing target or SDK reaches the native
      // fallback.
      if (sdk != null) {
        return sdk.getPlatform().findBuildSystem(target.getBuildSystem());
      }
    }
    return AppleSdkManager.getInstance().findBuildSystem(AppleBuildSystem.Type.NATIVE);
  }
  
  @NotNull
  public Project getProject()
  {
    Project project = getFile().getProject();
    return project;
  }
  
  @NotNull
  public BuildSetting getBuildSetting(@NotNull String settingName) {
    BuildSetting result = buildSettingsResolver.getBuildSetting(settingName);
    return result;
  }
  
  public void setBuildSetting(@Nullable BuildSetting setting) {
    if (setting == null) return;
    // The dictionary is created and attached before any of the early returns below, so a call can
    // add an empty "buildSettings" attribute without writing a key.
    Dictionary buildSettings = getDictionary("buildSettings", null);
    if (buildSettings == null) {
      buildSettings = new PBXDictionary(getFile());
      setAttribute("buildSettings", buildSettings);
    }
    
    // These flags and the value are read before reset(), which runs for every non-null setting
    // whether or not anything is then written.
    boolean overriding = setting.getUnresolvedValueSource() != null;
    boolean alreadyDefined = setting.isDefinedIn(this);
    boolean alreadyModified = setting.isModified();
    String key = setting.getName();
    Object value = setting.getUnresolvedValue();
    setting.reset();
    // A write needs the setting either to have an unresolved value source or to be modified. A
    // setting already defined here must also be modified.
    if ((!overriding) && (!alreadyModified)) return;
    if ((alreadyDefined) && (!alreadyModified)) return;
    // For a setting not defined here, a null value is written only when the key already exists.
    // For example, a new key with null is skipped.
    if ((!alreadyDefined) && (value == null) && (!buildSettings.containsKey(key))) return;
    // Worked case: a setting with a value source, not defined here, unmodified and non-null passes
    // all three checks and is stored under its name.
    buildSettings.setAttribute(key, value);
    // The tracker is incremented only after an actual write, so dependents see a build settings
    // change.
    XcodeMetaData.getInstance(getFile().getProject()).getModificationTrackers().getBuildSettingsChangesTracker().incModificationCount();
  }
  
  @NotNull
  public Dictionary getDeclaredBuildSettingValues()
  {
    // A configuration without a "buildSettings" attribute reports EMPTY_DICTIONARY rather than
    // null.
    Dictionary result = getDictionary("buildSettings", EMPTY_DICTIONARY);
    return result;
  }
  
  @NotNull
  public List<HeadersSearchPath> getAllHeaderSearchPaths() {
    // Obtained through XcodeMetaData; collectHeaderSearchPaths below is the routine that builds
    // such a list for a configuration.
    List<HeadersSearchPath> result = XcodeMetaData.getInstance(getProject()).getConfigurationHeaderSearchPaths(this);
    return result;
  }
  
  @NotNull
  protected List<HeadersSearchPath> collectHeaderSearchPaths() {
    HeadersSearchPathTree result = new HeadersSearchPathTree();
    
    // Order of insertion: HEADER_SEARCH_PATHS as non-user paths, USER_HEADER_SEARCH_PATHS as user
    // paths, then the derived-files and built-products directories. Each entry keeps its own
    // recursive flag.
    for (PathListEntry entry : getBuildSetting("HEADER_SEARCH_PATHS").getPathList())
      result.addSearchPathCompacting(createSearchPath(entry, false));
    for (PathListEntry entry : getBuildSetting("USER_HEADER_SEARCH_PATHS").getPathList()) {
      result.addSearchPathCompacting(createSearchPath(entry, true));
    }
    File derivedFiles = getBuildSetting("DERIVED_FILES_DIR").getAbsoluteFile();
    if (derivedFiles != null) {
      // DERIVED_FILES_DIR is added as a recursive user path.
      result.addSearchPathCompacting(new HeadersSearchPath(derivedFiles, true, true));
    }
    File builtProducts = getBuildSetting("BUILT_PRODUCTS_DIR").getAbsoluteFile();
    if (builtProducts != null) {
      // Only the "include" subfolder of BUILT_PRODUCTS_DIR is added, as a non-recursive, non-user
      // path.
      result.addSearchPathCompacting(new HeadersSearchPath(new File(builtProducts, "include"), false, false));
    }
    
    List<HeadersSearchPath> resultPaths = result.getCompactedPaths();
    return resultPaths;
  }
  
  @NotNull
  private static HeadersSearchPath createSearchPath(@NotNull PathListEntry entry, boolean userHeaders) {
    HeadersSearchPath result = new HeadersSearchPath(entry.getFile(), entry.isRecursive(), userHeaders);
    return result;
  }
  
  @Nullable
  public String getDeploymentTarget() {
    AppleSdk sdk = getBaseSdk();
    if (sdk != null) {
      // Only iOS, the iOS simulator and macOS have a deployment-target setting here; any other
      // platform type, or no SDK, gives null.
      switch (sdk.getPlatform().getType()) {
      case IOS: 
      case IOS_SIMULATOR: 
        return getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();
      case MACOS: 
        return getBuildSetting("MACOSX_DEPLOYMENT_TARGET").getString();
      }
    }
    return null;
  }
  
  public <T> T getUserData(@NotNull Key<T> key)
  {
    return (T)userData.get(key);
  }
  
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    userData.put(key, value);
  }
  
  @Nullable
  public VirtualFile getXCConfigFile() {
    PBXFileReference fileReference = getBaseConfigurationReference();
    // Resolves baseConfigurationReference to a file using the project file's build settings
    // provider; null when the reference is absent.
    return fileReference == null ? null : (VirtualFile)fileReference.findFile(getFile().getBuildSettingsProvider());
  }
  
  @Nullable
  public String getXCConfigFilePath() {
    PBXFileReference fileReference = getBaseConfigurationReference();
    return fileReference == null ? null : fileReference.resolvePath(getFile().getBuildSettingsProvider());
  }
  
  @Nullable
  private PBXFileReference getBaseConfigurationReference() {
    return (PBXFileReference)resolveAttribute("baseConfigurationReference", PBXFileReference.class);
  }
  
  @NotNull
  public BuildSettingValuesProvider getXCConfigBuildSettingValuesProvider() {
    BuildSettingValuesProvider result = xcConfigValuesProvider;
    return result;
  }
  
  /**
   * The resolver is bound to the enclosing configuration and takes its file, target, SDK and
   * architectures from it.
   */
  private class MyBuildSettingsProvider extends BuildSettingsResolver {
    private MyBuildSettingsProvider() {
      super(XCBuildConfiguration.this.getFile().getProject());
    }
    
    @NotNull
    protected PBXProjectFile getProjectFile()
    {
      PBXProjectFile result = XCBuildConfiguration.this.getFile();
      return result;
    }
    
    protected PBXTarget getTarget()
    {
      return XCBuildConfiguration.this.getTarget();
    }
    
    protected XCBuildConfiguration getBuildConfiguration()
    {
      return XCBuildConfiguration.this;
    }
    
    protected AppleSdk getSdk()
    {
      return XCBuildConfiguration.this.getBaseSdk();
    }
    
    protected List<ArchitectureValue> getArchitectures()
    {
      // Uses ARCHS alone, not its intersection with VALID_ARCHS, copied into a new list.
      return new ArrayList(XCBuildConfiguration.this.getArchitectureBuildSetting().getArchitectures());
    }
    
    protected boolean areSdkAndArchitectureOverridden()
    {
      // False here, so the resolver never treats SDK or architectures as overridden for this
      // configuration.
      return false;
    }
  }
  
  @NotNull
  public HeaderRoots getProjectHeadersRoots()
  {
    HeaderRoots result = XcodeMetaData.getInstance(getProject()).getProjectHeaderRoots(getFile());
    return result;
  }
  
  @NotNull
  public HeaderRoots getLibraryHeadersRoots(@NotNull OCResolveRootAndConfiguration headerContext) {
    HeaderRoots result = XcodeMetaData.getInstance(getProject()).getConfigurationLibraryRoots(this);
    return result;
  }
  
  @Nullable
  public OCLanguageKind getDeclaredLanguageKind(@Nullable VirtualFile sourceFile)
  {
    // An explicit "-x" in the other flags wins over GCC_INPUT_FILETYPE. When neither gives a kind,
    // the result is null.
    OCLanguageKind result = languageKindFromOtherFlags(this);
    if (result != null) return result;
    result = languageKindFromFileType(this);
    if (result != null) return result;
    return null;
  }
  
  @Nullable
  private static OCLanguageKind languageKindFromOtherFlags(@Nullable XCBuildConfiguration result) {
    if (result == null) { return null;
    }boolean langFound = false;
    // The scan starts after the first argument beginning with "-x". For example, ["-Wall", "-x",
    // "objective-c++"] yields whatever CLanguageKind.fromCompilerSetting returns for
    // "objective-c++".
    for (String arg : result.getOtherFlags()) {
      if (arg.startsWith("-x")) {
        langFound = true;
      } else {
        if (!langFound)
          continue;
        CLanguageKind kind = CLanguageKind.fromCompilerSetting(arg.trim());
        if (kind != null) {
          return kind;
        }
        // only the first argument after "-x" is considered
        break;
      }
    }
    return null;
  }
  
  @Nullable
  private static OCLanguageKind languageKindFromFileType(@Nullable XCBuildConfiguration result)
  {
    if (result == null) { return null;
    }String fileTypeStr = result.getBuildSetting("GCC_INPUT_FILETYPE").getString();
    return AppCodeLanguageKindCalculatorHelper.fromAppleFileTypeId(fileTypeStr);
  }
  
  @NotNull
  public OCLanguageKind getPrecompiledLanguageKind()
  {
    OCLanguageKind result = XcodeMetaData.getInstance(getProject()).getConfigurationLanguageKind(this);
    return result;
  }
  
  @NotNull
  public OCLanguageKind getMaximumLanguageKind()
  {
    // The ceiling is project-wide, not per configuration.
    CLanguageKind result = CLanguageKind.maxLanguage(getProject());
    return result;
  }
  
  public OCCompilerMacros getCompilerMacros() {
    // A new macros object is built on every call, unlike the single compiler settings instance.
    return new XCCompilerMacros(this);
  }
  
  @NotNull
  public OCCompilerSettings getCompilerSettings()
  {
    OCCompilerSettings result = xcodeCompilerSettings;
    return result;
  }
  
  private static class XcodeCompilerSettings
    implements OCCompilerSettings
  {
    @NotNull
    private final XCBuildConfiguration configuration;
    
    private XcodeCompilerSettings(@NotNull XCBuildConfiguration configuration)
    {
      this.configuration = configuration;
    }
    
    @Nullable
    public OCCompilerKind getCompiler(@NotNull OCLanguageKind languageKind) {
      String result = configuration.getBuildSetting("GCC_VERSION").getString();
      // An unset or empty GCC_VERSION means clang. Any value starting with the clang compiler
      // identifier is also clang, and every other value is gcc.
      if ((result == null) || (result.isEmpty())) return OCCompilerKind.clang();
      if (!result.startsWith("com.apple.compilers.llvm.clang")) {
        return OCCompilerKind.gcc();
      }
      return OCCompilerKind.clang();
    }
    
    @Nullable
    public Version getCompilerVersion()
    {
      // Maps the installed Xcode version to a fixed compiler version, checking from newest down;
      // the first match wins. For example, Xcode 4.5 fails the 5.1, 5.0 and 4.6 tests and gives
      // 4.1.0. Anything below 4.2 gives null.
      ToolVersion version = Xcode.getVersion();
      
      if (version.isOrGreaterThan(Integer.valueOf(5), Integer.valueOf(1))) {
        return new Version(5, 1, 0);
      }
      if (version.isOrGreaterThan(Integer.valueOf(5), Integer.valueOf(0)))
        return new Version(5, 0, 0);
      if (version.isOrGreaterThan(Integer.valueOf(4), Integer.valueOf(6)))
        return new Version(4, 2, 0);
      if (version.isOrGreaterThan(Integer.valueOf(4), Integer.valueOf(5)))
        return new Version(4, 1, 0);
      if (version.isOrGreaterThan(Integer.valueOf(4), Integer.valueOf(4)))
        return new Version(4, 0, 0);
      if (version.isOrGreaterThan(Integer.valueOf(4), Integer.valueOf(3)))
        return new Version(3, 1, 0);
      if (version.isOrGreaterThan(Integer.valueOf(4), Integer.valueOf(2)))
        return new Version(3, 0, 0);
      return null;
    }
  }
  
  @Nullable
  public Object getIndexingCluster()
  {
    // The base SDK serves as the indexing cluster key; a configuration without one reports null.
    return getBaseSdk();
  }
  
  /**
   * Ties are broken by PbxId. The cast requires the other configuration to be an
   * XCBuildConfiguration whenever compareConfigurations returns 0; otherwise a ClassCastException
   * is thrown.
   */
  public int compareTo(@NotNull OCResolveConfiguration o)
  {
    int result = OCWorkspaceUtil.compareConfigurations(this, o);
    if (result == 0) {
      result = PbxId.COMPARATOR.compare(getId(), ((XCBuildConfiguration)o).getId());
    }
    return result;
  }
}
