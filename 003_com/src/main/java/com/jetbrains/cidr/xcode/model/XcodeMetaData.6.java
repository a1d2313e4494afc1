package com.jetbrains.cidr.xcode.model;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.modulemap.RecursiveSequenceGenerator;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContext;
import com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.DestinationPair;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import com.jetbrains.cidr.xcode.frameworks.XCFramework;
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "XcodeMetaData", storages = {@Storage("xcode.xml")})
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  // The OCResolveConfiguration is converted first, and a null result falls through to an empty
  // list.
  @NotNull
  public List<HeadersSearchPath> getConfigurationHeaderSearchPaths(@Nullable OCResolveConfiguration resolveConfig) {
    //noinspection ConstantConditions
    return getConfigurationHeaderSearchPaths(asXCResolveConfiguration(resolveConfig));
  }

  @NotNull
  public List<HeadersSearchPath> getConfigurationHeaderSearchPaths(@Nullable XCResolveConfiguration resolveConfig) {
    // An empty list is returned both for a null configuration and for one absent from the cache.
    List<HeadersSearchPath> result = resolveConfig == null ? null : myConfigurationHeaderSearchPathsCache.getValue().get(resolveConfig);
    return result == null ? Collections.emptyList() : result;
  }

  @NotNull
  public List<HeadersSearchPath> getAllConfigurationHeaderSearchPaths() {
    // Configurations often share paths. The set drops duplicates while keeping first-seen order,
    // so the result is stable.
    LinkedHashSet<HeadersSearchPath> result = new LinkedHashSet<>();
    for (List<HeadersSearchPath> searchPaths : myConfigurationHeaderSearchPathsCache.getValue().values()) {
      result.addAll(searchPaths);
    }
    return new ArrayList<>(result);
  }

  @NotNull
  public List<HeadersSearchPath> getConfigurationSearchPaths(@Nullable XCResolveConfiguration resolveConfig) {
    List<HeadersSearchPath> result = resolveConfig == null ? null : myConfigurationSearchPathsCache.getValue().get(resolveConfig);
    return result == null ? Collections.emptyList() : result;
  }

  @NotNull
  public List<XCFramework> getXCFrameworks(@NotNull XCResolveConfiguration resolveConfiguration) {
    // A configuration absent from the cache yields an empty list, not null.
    var ret = myXCFrameworksCache.getValue().getOrDefault(resolveConfiguration, ContainerUtil.emptyList());
    assert ret != null;
    return ret;
  }

  @NotNull
  public Iterable<PBXTarget> getTargetDependencies(@NotNull PBXTarget target) {
    var ret = SequencesKt.asIterable(getTargetDependencySequence(target));
    assert ret != null;
    return ret;
  }

  // The sequence is lazy. The graph is walked only when it is iterated, using the dependency map
  // captured at call time. Every target reached, the start target included, must have an entry in
  // that map, or the assert below trips when assertions are on.
  @NotNull
  public Sequence<PBXTarget> getTargetDependencySequence(@NotNull PBXTarget target) {
    var targetDependenciesCache = myTargetDependenciesCache.getValue();
    var ret = RecursiveSequenceGenerator.INSTANCE.iterateGraph(SequencesKt.sequenceOf(target),
                                                               true,
                                                               t -> {
                                                                 var list = targetDependenciesCache.get(t);
                                                                 assert list != null;
                                                                 return CollectionsKt.asSequence(list);
                                                               });
    assert ret != null;
    return ret;
  }

  @NotNull
  public Set<AppleFramework> getReferencedFrameworks() {
    Set<AppleFramework> value = myReferencedFrameworksCache.getValue();
    assert value != null;
    return value;
  }

  @Deprecated
  @Nullable
  public AppleFramework findContainingReferencedFramework(@Nullable VirtualFile file) {
    if (file == null) return null;
    for (AppleFramework framework : getReferencedFrameworks()) {
      if (framework.containsHeader(file)) return framework;
    }
    return null;
  }

  @Nullable
  public LocalFramework findWorkspaceFramework(@Nullable String name) {
    if (name == null) return null;
    for (LocalFramework framework : getWorkspaceFrameworks()) {
      if (name.equals(framework.getName())) return framework;
    }
    return null;
  }

  @Nullable
  public AppleFramework findContainingWorkspaceFramework(@Nullable VirtualFile file) {
    if (file == null) return null;
    for (LocalFramework framework : getWorkspaceFrameworks()) {
      if (framework.containsHeader(file)) return framework;
    }
    return null;
  }

  @NotNull
  public HeadersSearchRoots getAllConfigurationRoots(@Nullable OCResolveConfiguration resolveConfig, @NotNull OCLanguageKind languageKind) {
    if (resolveConfig == null) return HeadersSearchRoots.EMPTY;

    HeadersSearchRoots headersSearchRoots = resolveConfig.getCompilerSettings(languageKind).getHeadersSearchRoots();
    assert headersSearchRoots != null;
    return headersSearchRoots;
  }

  @NotNull
  public HeadersSearchRoots getConfigurationRoots(@Nullable XCResolveConfiguration resolveConfig) {
    if (resolveConfig == null) return HeadersSearchRoots.EMPTY;

    // A configuration unknown to the cache gets EMPTY roots, as a null one does.
    HeadersSearchRoots roots = myConfigurationRootsCache.getValue().get(resolveConfig);
    return roots == null ? HeadersSearchRoots.EMPTY : roots;
  }


  @NotNull
  public Collection<VirtualFile> getSourceFiles() {
    // The result is the key set of the file-to-configurations map in the current cache value, not
    // a copy.
    final Set<VirtualFile> files = mySourceFilesCache.getValue().first.keySet();
    assert files != null;
    return files;
  }

  @NotNull
  public Collection<VirtualFile> getSourceFilesByBuildConfiguration(@NotNull XCBuildConfiguration config) {
    final List<VirtualFile> files = ContainerUtil.notNullize(mySourceFilesCache.getValue().second.get(config));
    assert files != null;
    return files;
  }

  @NotNull
  public Collection<HeadersSearchRoot> getAllRoots() {
    Collection<HeadersSearchRoot> value = myAllRootsCache.getValue();
    assert value != null;
    return value;
  }

  // Returns true if the file appears in any non-Sources phase of any target containing it, even
  // when it is also compiled in a Sources phase.
  public boolean isFromNonSourceBuildPhase(@Nullable VirtualFile file) {
    if (file == null) return false;
    List<PBXTarget> targets = getTargetsForFile(file, null);
    for (PBXTarget target : targets) {
      for (PBXBuildPhase phase : target.getBuildPhases()) {
        if (phase instanceof PBXSourcesBuildPhase) continue;

        for (PBXBuildFile buildFile : phase.getFiles()) {
          if (file.equals(buildFile.findFile())) return true;
        }
      }
    }
    return false;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable Class<T> clazz) {
    List<T> ret = getTargets(null, clazz);
    assert ret != null;
    return ret;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable Comparator<PBXProjectFile> projectsSorter,
                                                  @Nullable Class<T> clazz) {
    // Targets are concatenated project by project in the order getAllProjects returns for the
    // sorter.
    var ret = CollectionsKt.flatMap(getAllProjects(projectsSorter), x -> {
      var ret1 = x.getTargets(clazz);
      assert ret1 != null;
      return ret1;
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public <T extends PBXTarget> List<T> findTargets(@Nullable String name, @Nullable Class<T> clazz) {
    // Each project contributes at most one match, so the list holds at most one target per
    // project.
    final List<T> result = new SmartList<>();
    for (PBXProjectFile each : getAllProjects()) {
      ContainerUtil.addIfNotNull(result, each.findTarget(name, clazz));
    }
    final List<T> list = Collections.unmodifiableList(result);
    assert list != null;
    return list;
  }

  @NotNull
  public List<PBXNativeTarget> getExecutableTargets() {
    final List<PBXNativeTarget> targets = getTargets(PBXNativeTarget.class);
    // Keeps getTargets order; the result cannot be modified.
    final List<PBXNativeTarget> result = new ArrayList<>(targets.size());
    for (PBXNativeTarget each : targets) {
      if (each.isExecutable()) {
        result.add(each);
      }
    }
    final List<PBXNativeTarget> list = Collections.unmodifiableList(result);
    assert list != null;
    return list;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file, @Nullable Class<T> clazz) {
    final List<T> targetsForFile = getTargetsForFile(file, clazz, false);
    assert targetsForFile != null;
    return targetsForFile;
  }

  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file,
                                                         @Nullable Class<T> clazz,
                                                         boolean effectiveValues) {
    var ret = CollectionsKt.flatMap(getAllProjects(), x -> {
      var ret1 = x.getTargetsForFile(file, clazz, effectiveValues);
      assert ret1 != null;
      return ret1;
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildsConfigurationsForFile(@Nullable VirtualFile sourceFile) {
    // A file not in any build configuration gives an empty list.
    List<XCBuildConfiguration> result = sourceFile == null ? null : mySourceFilesCache.getValue().first.get(sourceFile);
    return result != null ? result : Collections.emptyList();
  }

  @NotNull
  ImmutableCollection<XCResolveConfiguration> getXCResolveConfigurations() {
    var ret = myResolveConfigurationsCache.getValue().getLoaded().values();
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableMap<DestinationPair, XCResolveConfiguration> getResolveConfigurationsMap(@NotNull XCBuildConfiguration config) {
    // Returns only loaded destinations for this build configuration. Unloaded ones are in
    // getUnloadedContextsMap.
    var ret = myResolveConfigurationsCache.getValue().getLoaded().row(config);
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableCollection<OCUnloadedResolveContext> getUnloadedContextsMap(@NotNull XCBuildConfiguration config) {
    var ret = myResolveConfigurationsCache.getValue().getUnloaded().get(config);
    assert ret != null;
    return ret;
  }

  @NotNull
  ImmutableCollection<OCUnloadedResolveContext> getAllUnloadedContexts() {
    var ret = myResolveConfigurationsCache.getValue().getUnloaded().values();
    assert ret != null;
    return ret;
  }

  @NotNull
  public List<BuildSettingsAndTargets> getBuildSettingsAndTargets() {
    ImmutableCollection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    List<BuildSettingsAndTargets> ret = ContainerUtil.map(configurations, configuration -> {
      // Identity comparison: a target counts only if its same-named build configuration is this
      // exact object. The scan runs over all targets for every configuration.
      List<PBXTarget> targetList = ContainerUtil.filter(getTargets(null),
                                          target -> configuration.getBuildConfiguration() == target.getBuildConfigurationByName(configuration
                                                                                                                 .getBuildConfiguration()
                                                                                                                 .getName()));
      return new BuildSettingsAndTargets(targetList, configuration);
    });
    assert ret != null;
    return ret;
  }

  @NotNull
  public List<XCBuildConfiguration> getBuildConfigurations() {
    var ret = CollectionsKt.flatMap(getTargets(null), x -> x.getBuildConfigurations());
    assert ret != null;
    return ret;
  }

  @Contract("null -> null")
  public @Nullable XCBuildConfiguration getBuildConfigurationFor(@Nullable OCResolveConfiguration resolveConfiguration) {
    return getBuildConfigurationFor(asXCResolveConfiguration(resolveConfiguration));
  }

  @Contract("null -> null")
  public @Nullable DestinationPair getDestinationPairFor(@Nullable OCResolveConfiguration resolveConfiguration) {
    var config = asXCResolveConfiguration(resolveConfiguration);
    return config != null ? config.getDestinationPair() : null;
  }

  @Contract("null -> null; !null -> !null")
  public @Nullable XCBuildConfiguration getBuildConfigurationFor(@Nullable XCResolveConfiguration config) {
    return config != null ? config.getBuildConfiguration() : null;
  }

  // Returns the same instance for an equal (build configuration, destination) across
  // recomputations of the resolve-configuration cache. Maps keyed by these configurations
  // therefore keep matching after a rebuild.
  @NotNull
  private XCResolveConfiguration createResolveConfiguration(@NotNull XCBuildConfiguration buildConfig, @NotNull DestinationPair resolveInfo) {
    // WeakHashMap is not thread-safe, and cache recomputation can run concurrently. Every access
    // to the store goes through this lock.
    synchronized (myResolveConfigStore) {
      var configuration =
        myResolveConfigStore
        .computeIfAbsent(buildConfig, c -> new HashMap<>())
        .computeIfAbsent(resolveInfo, r -> new XCResolveConfiguration(buildConfig, r.getSdk(), r.getArchitecture()));
      assert configuration != null;
      return configuration;
    }
  }

  public static boolean isEffectivePlatformEnabled() {
    return ourEffectivePlatformEnabled;
  }

  public static boolean isEffectivePlatformForceAll() {
    return ourEffectivePlatformForceAll;
  }

  /**
   * Warning: The method is for tests only!
   */
  @ApiStatus.Internal
  public static void setEffectivePlatformEnabled(boolean effectivePlatform,
                                                 @NotNull Disposable testRootDisposable) {
    // The override lasts until testRootDisposable is disposed. The registry value is then
    // restored, so later tests see the normal setting.
    ourEffectivePlatformEnabled = effectivePlatform;

    Disposer.register(testRootDisposable, () -> ourEffectivePlatformEnabled = Registry.is("appcode.resolve.effective.platform", true));
  }

  @ApiStatus.Internal
  public static void setEffectivePlatformForceAll(boolean effectivePlatformForceAll) {
    ourEffectivePlatformForceAll = effectivePlatformForceAll;
  }

  // Static, so the value is shared by every project in the process. It is read from the registry
  // once when the class loads.
  private static boolean ourEffectivePlatformEnabled = Registry.is("appcode.resolve.effective.platform", true);

  private static boolean ourEffectivePlatformForceAll = false;

  private final CachedValue<Pair<Map<VirtualFile, List<XCBuildConfiguration>>, Map<XCBuildConfiguration, List<VirtualFile>>>> mySourceFilesCache;
  private final CachedValue<ResolveConfigurations> myResolveConfigurationsCache;
  private final CachedValue<Set<AppleFramework>> myReferencedFrameworksCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationHeaderSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<HeadersSearchPath>>> myConfigurationSearchPathsCache;
  private final CachedValue<Map<XCResolveConfiguration, List<XCFramework>>> myXCFrameworksCache;
  private final CachedValue<Map<PBXTarget, List<PBXTarget>>> myTargetDependenciesCache;
  private final CachedValue<Map<XCResolveConfiguration, HeadersSearchRoots>> myConfigurationRootsCache;
  private final CachedValue<Set<HeadersSearchRoot>> myAllRootsCache;

  // Keyed weakly by build configuration. Only createResolveConfiguration touches it, and only
  // while holding its monitor.
  @NotNull
  private final Map<XCBuildConfiguration, Map<DestinationPair, XCResolveConfiguration>> myResolveConfigStore =
    new WeakHashMap<XCBuildConfiguration, Map<DestinationPair, XCResolveConfiguration>>();

  // Splits every build configuration's SDK/architecture pairs into loaded resolve configurations
  // and unloaded contexts, following the user's unloaded-contexts settings. A pair goes into
  // exactly one of the two results.
  @NotNull
  private ResolveConfigurations collectResolveConfigurations() {
    var unloadedSettings = XCUnloadedResolveContextsSettings.getInstance(myProject).getState();
    // A set multimap, so equal unloaded contexts for one build configuration collapse into one
    // entry.
    ImmutableSetMultimap.Builder<XCBuildConfiguration, OCUnloadedResolveContext> unloaded = ImmutableSetMultimap.builder();
    ImmutableTable.Builder<XCBuildConfiguration, DestinationPair, XCResolveConfiguration> configs = ImmutableTable.builder();
    // Each (build configuration, destination) cell may be put only once. Guava's
    // ImmutableTable.Builder.build() throws on duplicate cells, so a build configuration
    // enumerated twice with the same destination fails the whole collection.
    enumerateResolveContexts().forEach(pair -> {
      var buildConfig = pair.first;
      var sdkArchs = pair.second;
      // A build configuration with no SDK/architecture pairs still gets one loaded configuration
      // under DestinationPair.EMPTY, so its files can resolve.
      if (sdkArchs.isEmpty()) {
        configs.put(buildConfig, DestinationPair.EMPTY, createResolveConfiguration(buildConfig, DestinationPair.EMPTY));
        return;
      }

      for (var e : sdkArchs.asMap().entrySet()) {
        AppleSdk sdk = e.getKey();
        // The cast assumes the grouped values are ImmutableCollections; asList() below depends on
        // that.
        ImmutableCollection<ArchitectureValue> archs = (ImmutableCollection<ArchitectureValue>)e.getValue();

        boolean sdkLoaded = unloadedSettings.loadedSdks.shouldLoad(sdk);
        // Null means no per-architecture filter. That is the case when the SDK is unloaded
        // (everything goes to unloaded anyway) or restrictArchs is off (every architecture of a
        // loaded SDK loads). Device SDKs filter by loadedArchs, all others by loadedHostArchs.
        Collection<ArchitectureValue> archsToLoad =
          sdkLoaded && unloadedSettings.restrictArchs
          ? sdk.isDevice()
            ? unloadedSettings.loadedArchs.getArchsToLoad(archs.asList())
            : unloadedSettings.loadedHostArchs.getArchsToLoad(archs.asList())
          : null;

        for (var arch : archs) {
          if (sdkLoaded && (archsToLoad == null || archsToLoad.contains(arch))) {
            DestinationPair info = new DestinationPair(sdk, arch);
            configs.put(buildConfig, info, createResolveConfiguration(buildConfig, info));
          }
          else {
            // The last argument is true only when the whole SDK is unloaded. It is false when the
            // SDK is loaded but this architecture was filtered out.
            unloaded.put(buildConfig, new XCUnloadedResolveContext(buildConfig, sdk, arch, !sdkLoaded));
          }
        }
      }
    });
    return new ResolveConfigurations(configs.build(), unloaded.build());
  }

}
