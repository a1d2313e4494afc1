package com.jetbrains.cidr.xcode.model;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.util.UriUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFrameworksRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.FrameworksRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPathTree;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessorKt;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.ProjectHeadersRoot;
import com.jetbrains.cidr.xcode.frameworks.XCFramework;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.PathListEntry;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name="XcodeMetaData", storages={@Storage("xcode.xml")})
public final class XcodeMetaData
  extends CidrWorkspace
  implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable
{
  @NotNull
  private final OCWorkspace myWorkspace;
  @NotNull
  private final XcodeProjectTrackers myXcodeTrackers;
  @Nullable
  private volatile VirtualFilePointer myProjectOrWorkspaceFile;
  private final CachedValue<Map<XCResolveConfiguration, List<RealFramework>>> myConfigurationFrameworksCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationFrameworkSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, HeadersSearchRoots>> myConfigurationRootsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchRoot>>> myProjectHeadersRootCache;
  private final CachedValue<Set<HeadersSearchRoot>> myOcConfigurationRootsCache;
  private volatile boolean myWorkspaceNotificationsTemporaryDisabled = false;
  
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationSearchPaths()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<XCResolveConfiguration, List<HeadersSearchPath>>(configurations.size());
    for (XCResolveConfiguration eachConfiguration : configurations)
    {
      HeadersSearchPathTree pathTree = new HeadersSearchPathTree();
      // Configuration framework paths go in before SDK framework paths, so the compacted tree
      // keeps the configuration's order first.
      pathTree.addSearchPathsCompacting(getConfigurationFrameworkSearchPaths(eachConfiguration));
      pathTree.addSearchPathsCompacting(getSdkFrameworkSearchPaths(eachConfiguration));
      // Header search paths are appended after the compacted framework paths and are not compacted
      // themselves.
      List<HeadersSearchPath> paths = ContainerUtil.concat(pathTree.getCompactedPaths(), getConfigurationHeaderSearchPaths(eachConfiguration));
      
      result.put(eachConfiguration, paths);
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  private Map<XCResolveConfiguration, List<XCFramework>> collectXCFrameworks()
  {
    return XCFrameworksCollector.collectXCFrameworks(this);
  }
  
  @NotNull
  private Map<PBXTarget, List<PBXTarget>> collectTargetDependencies()
  {
    Map<PBXTarget, List<PBXTarget>> result = new HashMap<PBXTarget, List<PBXTarget>>();
    for (PBXTarget target : getTargets(PBXTarget.class))
    {
      List<PBXTarget> dependencies = new ArrayList<PBXTarget>(target.getResolvedDependencies());
      List<PBXReference> frameworks = target.getFrameworks();
      XCBuildConfiguration configuration = ContainerUtil.getFirstItem(target.getBuildConfigurations());
      // Build settings come from the target's first build configuration only. A target without
      // build configurations passes null settings to the product lookup.
      XCResolveConfiguration resolveConfiguration = configuration != null? getResolveConfigurationImpl(configuration) : null;
      XCBuildSettings settings = resolveConfiguration != null? resolveConfiguration.getBuildSettings() : null;
      for (PBXReference frameworkReference : frameworks)
      {
        // Every project is searched, so a framework produced in several projects adds one
        // dependency per match. Duplicates are not removed.
        for (PBXProjectFile projectFile : getAllProjects())
        {
          PBXNativeTarget linkedTarget = projectFile.findTargetForProduct(frameworkReference, settings);
          if (linkedTarget != null)
          {
            dependencies.add(linkedTarget);
          }
        }
      }
      result.put(target, List.copyOf(dependencies));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  private Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>> collectReferencesToProjects()
  {
    Map<PBXProjectFile, Map<PBXProjectFile, PBXReference>> result = new HashMap<PBXProjectFile, Map<PBXProjectFile, PBXReference>>(getAllProjects().size());
    for (PBXProjectFile project : getAllProjects())
    {
      List<PBXReference> referencesToProject = findAllReferences(project.getXcodeProjFile());
      Map<PBXProjectFile, PBXReference> referencesToProjectMap = new HashMap<PBXProjectFile, PBXReference>(referencesToProject.size());
      // If two references resolve to the same file, the later one overwrites the earlier.
      for (PBXReference each : referencesToProject) {
        referencesToProjectMap.put(each.getFile(), each);
      }
      result.put(project, Collections.unmodifiableMap(referencesToProjectMap));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  private Set<AppleFramework> collectReferencedFrameworks()
  {
    // Workspace frameworks come first; frameworks from configurations follow in cache order, with
    // repeats dropped.
    Set<AppleFramework> result = new LinkedHashSet<AppleFramework>(getWorkspaceFrameworks());
    for (List<RealFramework> each : (myConfigurationFrameworksCache.getValue()).values()) {
      result.addAll(each);
    }
    return Collections.unmodifiableSet(result);
  }
  
  @NotNull
  private Map<XCResolveConfiguration, HeadersSearchRoots> collectConfigurationRoots()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Collection<LocalFramework> projectsFrameworks = getWorkspaceFrameworks();
    // The explicit frameworks root is only created when the workspace has frameworks, so an empty
    // workspace adds no root.
    List<FrameworksRoot> projectsFrameworksRoots = projectsFrameworks.isEmpty() ? ContainerUtil.emptyList() : Collections.singletonList(new ExplicitFrameworksRoot(
      myProject, 
      projectsFrameworks));
    Map<XCResolveConfiguration, HeadersSearchRoots> result = new HashMap<XCResolveConfiguration, HeadersSearchRoots>(configurations.size());
    for (XCResolveConfiguration eachConfig : configurations)
    {
      // Project header roots are only used when the configuration uses a header map. A
      // configuration missing from the roots cache gets none rather than null.
      List<HeadersSearchRoot> projectRoots = (eachConfig.getBuildSettings().useHeaderMap()) ? 
        ContainerUtil.notNullize((myProjectHeadersRootCache.getValue()).get(eachConfig)) : 
        ContainerUtil.emptyList();
      result.put(eachConfig, HeadersSearchRoots.create(ContainerUtil.concat(projectRoots, projectsFrameworksRoots)));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  public List<HeadersSearchPath> getConfigurationFrameworkSearchPaths(@NotNull OCResolveConfiguration eachConfig) {
    return getConfigurationFrameworkSearchPaths(asXCResolveConfiguration(eachConfig));
  }
  
  @NotNull
  List<HeadersSearchPath> getConfigurationFrameworkSearchPaths(@Nullable XCResolveConfiguration resolveConfig)
  {
    // A null configuration and one not in the cache both give an empty list.
    List<HeadersSearchPath> result = resolveConfig == null ? null : (myConfigurationFrameworkSearchPathsCache.getValue()).get(resolveConfig);
    return result != null ? result : Collections.emptyList();
  }
  
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationFrameworkSearchPaths()
  {
    Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<XCResolveConfiguration, List<HeadersSearchPath>>(configurations.size());
    for (XCResolveConfiguration eachConfig : configurations)
    {
      // FRAMEWORK_SEARCH_PATHS entries precede SYSTEM_FRAMEWORK_SEARCH_PATHS entries, and that
      // order is kept in the result.
      List<PathListEntry> paths = ContainerUtil.concat(eachConfig.getBuildSettings().getBuildSetting("FRAMEWORK_SEARCH_PATHS").getPathList(), eachConfig.getBuildSettings().getBuildSetting("SYSTEM_FRAMEWORK_SEARCH_PATHS").getPathList());
      
      result.put(eachConfig, ContainerUtil.map(paths, path -> HeadersSearchPath.frameworks(new File(path.getPath()))));
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  static List<HeadersSearchPath> getSdkFrameworkSearchPaths(@NotNull XCResolveConfiguration eachConfig) {
    AppleSdk mySdk = eachConfig.getBuildSettings().getBaseSdk();
    // A configuration without a base SDK contributes no SDK framework paths.
    return mySdk == null ? Collections.emptyList() : ContainerUtil.map(mySdk.getAllFrameworkSearchPaths(), HeadersSearchPath::frameworks);
  }
  
  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchRoot>> collectProjectHeadersRoots()
  {
    // Configurations from the same project share one pair of lazy root lists, so they get the same
    // list instances and the same ProjectHeadersRoot instead of a new root each.
    Map<PBXProjectFile, NotNullLazyValue<List<HeadersSearchRoot>>[]> interner = new HashMap();
    Map<XCResolveConfiguration, List<HeadersSearchRoot>> result = new HashMap();
    for (XCResolveConfiguration eachConfig : getXCResolveConfigurations())
    {
      boolean userHeadersAsLibraryHeaders = eachConfig.getBuildSettings().getBuildSetting("ALWAYS_SEARCH_USER_PATHS").getBoolean();
      PBXProjectFile projectFile = eachConfig.getBuildConfiguration().getFile();
      // one pair of lazily built roots per project: [0] plain, [1] also searching user headers as library headers
      NotNullLazyValue<List<HeadersSearchRoot>>[] lazyRoots = (NotNullLazyValue[])interner.computeIfAbsent(projectFile, file -> {
        ProjectHeadersRoot root = new ProjectHeadersRoot(file);
        return (NotNullLazyValue[])ContainerUtil.ar(new NotNullLazyValue[] { NotNullLazyValue.createValue(() -> Collections.singletonList(root)), NotNullLazyValue.createValue(() -> List.of(root, new ProjectHeadersRoot(root, true))) });
      });
      // ALWAYS_SEARCH_USER_PATHS picks index 1, which adds a second root over the same project.
      // Only the variant that some configuration asks for is ever built.
      result.put(eachConfig, (List)lazyRoots[(userHeadersAsLibraryHeaders ? 1 : 0)].getValue());
    }
    return Collections.unmodifiableMap(result);
  }
  
  @NotNull
  private Set<HeadersSearchRoot> collectOcConfigurationRoots() {
    LinkedHashSet result = new LinkedHashSet();
    for (OCResolveConfiguration configuration : this.myWorkspace.getConfigurations("XcodeMetaData")) {
      List allConfigurationRoots = (List)configuration.getAllCompilerSettings().flatMap((settings) -> {
        return settings.getHeadersSearchRoots().getAllRoots().stream();
      }).toList();
      result.addAll(allConfigurationRoots);
    }
    return result;
  }
  
  @NotNull
  private Set<HeadersSearchRoot> collectAllRoots()
  {
    Set<HeadersSearchRoot> result = new LinkedHashSet<HeadersSearchRoot>();
    for (HeadersSearchRoots eachRoots : myConfigurationRootsCache.getValue().values()) {
      result.addAll(eachRoots.getAllRoots());
    }
    // Roots from resolve configurations are added after the Xcode configuration roots. A root
    // present in both keeps its first position.
    result.addAll(myOcConfigurationRootsCache.getValue());
    return Collections.unmodifiableSet(result);
  }
  
  private Set<AppleSdk> collectSdks()
  {
    LinkedHashSet<AppleSdk> result = new LinkedHashSet<AppleSdk>();
    for (XCResolveConfiguration configuration : getXCResolveConfigurations()) {
      // The base SDK may be null (see getSdkFrameworkSearchPaths), so the set can hold a single
      // null entry.
      result.add(configuration.getBuildSettings().getBaseSdk());
    }
    return Collections.unmodifiableSet(result);
  }
  
  @NotNull
  protected OCRootsSynchronizer.RootsInfo collectRootsInfo(@Nullable File contentRoot)
  {
    // Must run under read access; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    List<OCResolveConfiguration> configurations = myWorkspace.getConfigurations("XcodeMetaData");
    
    OCRootsSynchronizer.RootsInfo info = createRootsInfo(configurations, ContainerUtil.createMaybeSingletonList(contentRoot), ContainerUtil.emptyList(), ContainerUtil.emptyList());
    new XcodeRootsCollector(this, info).fillRoots();
    return info;
  }
  
  @Override
  @NotNull
  public List<File> collectExcludeRoots(@Nullable File contentRoot)
  {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    
    // Returns null when this is re-entered for the same workspace during the computation. That
    // case is logged with a stack trace and yields no exclude roots instead of recursing.
    Collection<File> excludedFiles = (Collection)RecursionManager.doPreventingRecursion(this, false, this::getProjectBuildDirs);
    if (excludedFiles == null)
    {
      OCLog.LOG.error("Recursion while collecting exclude roots. Please review the stacktrace for suspicious calls.", new Throwable());
      
      return ContainerUtil.emptyList();
    }
    return new ArrayList(excludedFiles);
  }
  
  protected Set<File> collectFilesOutsideContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo)
  {
    // Without an explicit content root, the project path is used as the project root.
    File projectRoot = myContentRoot != null ? myContentRoot : getProjectPath().toFile();
    
    // Source files under any of these roots, or under roots from extensions, are not collected as
    // outside content roots.
    List<File> knownXcodeRoots = Arrays.asList(new File[] { projectRoot, getDerivedDataDir(), Xcode.getInstance().getBaseFile(), new File("/usr"), new File("/opt") });
    List<File> knownRoots = ContainerUtil.concat(knownXcodeRoots, CollectionsKt.flatMap(XcodeMetaDataAdditionalRootsProvider.EP_NAME.getExtensionList(), provider -> provider.getAdditionalRoots(this)));
    
    return OCRootsSynchronizer.collectFilesNotUnder(knownRoots, rootsInfo.sourceFiles);
  }
  
  @Override
  protected void afterUpdateContentRoots(@NotNull OCRootsSynchronizer.RootsInfo rootsInfo)
  {
    super.afterUpdateContentRoots(rootsInfo);
    // Runs after the superclass has applied the new roots, so the report reflects the updated
    // content roots.
    reportFilesOutsideContentRoot(AppCodeBundle.message("xcode.filesOutsideProject", new Object[0]), null);
  }
  
  @Nullable
  public VirtualFile getProjectOrWorkspaceFile()
  {
    // The volatile field is read once, so the null check and the dereference see the same pointer.
    VirtualFilePointer pointer = myProjectOrWorkspaceFile;
    return pointer == null ? null : pointer.getFile();
  }
  
  @Nullable
  public String getProjectOrWorkspaceFilePath()
  {
    VirtualFilePointer pointer = myProjectOrWorkspaceFile;
    // Gives the pointer URL with its scheme part removed. This works even when the file no longer
    // exists.
    return pointer == null ? null : (String)UriUtil.splitScheme(pointer.getUrl()).second;
  }
  
  public void reopenWithProjectOrWorkspaceFile(@NotNull VirtualFile file) {
    // Compared before the pointer is replaced, since the getter would afterwards return the new
    // file.
    boolean projectOrWorkspaceWasChanged = !file.equals(getProjectOrWorkspaceFile());
    setProjectOrWorkspaceFile(file);
    // Projects are reloaded even when the same file is reopened; trackers are told only when the
    // file actually changed.
    forceReloadProjects();
    if (projectOrWorkspaceWasChanged) {
      this.myXcodeTrackers.switchedOpenContainer();
    }
  }
  
  private void setProjectOrWorkspaceFile(@NotNull String path) {
    String url = VirtualFileManager.constructUrl("file", path);
    // The pointer is owned by this workspace and is released when it is disposed.
    VirtualFilePointer pointer = VirtualFilePointerManager.getInstance().create(url, this, null);
    doSetProjectOrWorkspaceFile(pointer);
  }
  
  private void setProjectOrWorkspaceFile(@NotNull VirtualFile projectOrWorkspaceFile) {
    VirtualFilePointer pointer = VirtualFilePointerManager.getInstance().create(projectOrWorkspaceFile, this, null);
    doSetProjectOrWorkspaceFile(pointer);
  }
  
  private void doSetProjectOrWorkspaceFile(@NotNull VirtualFilePointer pointer) {
    // The pointer is stored even when the file cannot be resolved. Only a resolved file links the
    // workspace to its parent directory.
    this.myProjectOrWorkspaceFile = pointer;
    VirtualFile file = pointer.getFile();
    if (file != null) {
      Path projectOrWorkspaceFile = file.toNioPath();
      linkWithProject(projectOrWorkspaceFile.getParent());
    }
  }
  
  private void checkForWorkspacesInProject()
  {
    // Nothing is checked while notifications are temporarily disabled or turned off by
    // shouldShowWorkspaceNotifications.
    if ((this.myWorkspaceNotificationsTemporaryDisabled) || (!shouldShowWorkspaceNotifications())) {
      return;
    }
    VirtualFile projectOrWorkspaceFile = getProjectOrWorkspaceFile();
    if (projectOrWorkspaceFile != null) {
      // Every supported sibling of the project or workspace file is passed on;
      // createWorkspaceNotificationIfNeeded decides whether a notification is shown.
      for (VirtualFile child : projectOrWorkspaceFile.getParent().getChildren()) {
        if (XcodeProjectOpenProcessorKt.getHelper().isSupportedFile(child))
        {
          createWorkspaceNotificationIfNeeded(child);
        }
      }
    }
  }
  
  private void loadWorkspaceAndProjects(boolean updateRoots, boolean shouldCheckValidity) {
    // Loads with no changed files and an empty change set.
    loadWorkspaceAndProjects(Collections.emptyList(), new ProjectFilesChanges(), updateRoots, shouldCheckValidity);
  }
}
