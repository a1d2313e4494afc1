package com.jetbrains.cidr.xcode.model;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.util.CachedValue;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.AppCodeBuildConfigurationHelper;
import com.jetbrains.cidr.execution.AppCodeExecutionTarget;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceRunConfigurationListener;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeEx;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.DestinationPair;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValues;
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements
                                                       SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace,
                                                       Disposable {
  @NotNull
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;

  private boolean isSavingProjects = false;

  private final CachedValue<Map<String, XCResolveConfiguration>> myResolveConfigurationsByIdCache;

  private final CachedValue<Set<AppleSdk>> myWorkspaceSdksCache;

  /**
   * Volatile because the flag can be read outside the thread that loads state. Null means the user
   * never set it.
   */
  private volatile Boolean myShouldShowWorkspaceNotifications;

  private Boolean myCocoaPodsProjectExcluded;
  private Boolean myBuckOutExcluded;

  @NotNull
  private Map<String, XCResolveConfiguration> collectResolveConfigurationsById() {
    final Map<String, XCResolveConfiguration> map =
      ContainerUtil.newMapFromValues(getXCResolveConfigurations().iterator(), XCResolveConfiguration::getUniqueId);
    return map;
  }

  @NotNull
  public Stream<Pair<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>> enumerateResolveContexts() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The set is filled from inside the lazy stream, so each build configuration is emitted at
    // most once. The returned stream should be consumed once and sequentially, because the lambda
    // mutates this set.
    final Set<XCBuildConfiguration> processedConfigs = new HashSet<>();
    final List<XCBuildConfiguration> allBuildConfigs = getBuildConfigurations();
    final Stream<Pair<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>> stream = allBuildConfigs.stream().map(
      buildConfig -> {
        if (!processedConfigs.add(buildConfig)) {
          // A configuration seen before maps to null here, and the nonNull filter below drops it.
          return null;
        }

        // A set multimap keeps one copy of each SDK/architecture pair when several destinations
        // report the same one.
        final ImmutableMultimap.Builder<AppleSdk, ArchitectureValue> sdkArchs = ImmutableSetMultimap.builder();
        // When this is false, every configuration is still emitted, but with an empty multimap.
        if (isEffectivePlatformEnabled()) {
          assert !buildConfig.getTargets().isEmpty();

          final Collection<ResolveDestination> destinations = AppCodeBuildConfigurationHelper.collectPossibleDestinations(
            buildConfig, ResolveDestination.Factory.INSTANCE
          );
          destinations.forEach(destination ->
                                 sdkArchs.putAll(destination.getSdk(), destination.getResolveArchitectures())
          );

          // Extra SDKs are added only if at least one real destination was found, so a
          // configuration with no destinations stays empty even in force-all mode.
          if (isEffectivePlatformForceAll() && !destinations.isEmpty()) {
            final XCBuildSettings buildSettings = XCBuildSettings.getRawBuildSettings(buildConfig);

            final AppleSdk baseSdk = buildSettings.getBaseSdk();
            // Without a base SDK there is nothing to list the supported-platform SDKs from, so
            // only the destinations collected above remain.
            if (baseSdk != null) {
              final Set<ArchitectureValue> validArchs = buildSettings.getValidArchitectureBuildSetting().getArchitectures();

              AppCodeBuildConfigurationHelper.getAvailableSdksForSupportedPlatforms(buildConfig, baseSdk)
                .forEach(sdk -> {
                  final ApplePlatform platform = sdk.getPlatform();

                  // Simulator SDKs get their architectures through getSimulatorBuildArchs; device
                  // SDKs use the valid architectures unchanged.
                  Set<ArchitectureValue> archs = (platform.isSimulator() ? ArchitectureValues.getSimulatorBuildArchs(validArchs) : validArchs);
                  archs = Sets.filter(archs, arch -> _lambda$enumerateResolveContexts$57(platform, arch));

                  sdkArchs.putAll(sdk, archs);
                });
            }
          }
        }

        return Pair.<XCBuildConfiguration, ImmutableMultimap<AppleSdk, ArchitectureValue>>create(buildConfig, sdkArchs.build());
      }
    ).filter(Objects::nonNull);
    return stream;
  }

  @Nullable
  private static <K, V> V getOrFirstValue(@NotNull Map<?, V> row, @Nullable K key) {
    // A null key or a key with no entry falls back to the first value in iteration order. The
    // result is null only when the map is empty.
    final V value = key != null ? row.get(key) : null;
    return value != null ? value : ContainerUtil.getFirstItem(row.values());
  }

  @Nullable
  private XCResolveConfiguration getResolveConfigurationImpl(@NotNull XCBuildConfiguration config) {
    final OCResolveConfiguration selectedConfig = OCWorkspaceRunConfigurationListener.getSelectedResolveConfiguration(getProject());
    // The destination of the selected resolve configuration wins; the active execution target is
    // used only when that gives nothing.
    DestinationPair destinationPair = getDestinationPair(selectedConfig);
    if (destinationPair == null) {
      ExecutionTarget activeTarget = ExecutionTargetManager.getInstance(getProject()).getActiveTarget();
      BuildDestination destination = AppCodeExecutionTarget.getDestination(activeTarget);
      if (destination != null) {
        destinationPair = new DestinationPair(destination.getSdk(), destination.getRunArchitecture());
      }
    }

    // If neither source yields a destination, the pair is null and the first configuration in the
    // map is returned.
    return getOrFirstValue(getResolveConfigurationsMap(config), destinationPair);
  }

  @Nullable
  @Contract("null -> null")
  public DestinationPair getDestinationPair(@Nullable final OCResolveConfiguration configuration) {
    if (configuration == null) return null;
    XCResolveConfiguration xcResolveConfiguration = asXCResolveConfiguration(configuration);
    return xcResolveConfiguration != null ? xcResolveConfiguration.getDestinationPair() : null;
  }

  @Nullable
  public XCResolveConfiguration getConfigurationById(@NotNull String id) {
    return myResolveConfigurationsByIdCache.getValue().get(id);
  }

  @Nullable
  public OCResolveConfiguration getResolveConfiguration(@NotNull XCBuildConfiguration config, @NotNull BuildDestination destination) {
    return asOCResolveConfiguration(getResolveConfiguration(config, new DestinationPair(destination.getSdk(), destination.getRunArchitecture())));
  }

  @Nullable
  public XCResolveConfiguration getResolveConfiguration(@NotNull XCBuildConfiguration config, final @Nullable DestinationPair destinationPair) {
    final ImmutableMap<DestinationPair, XCResolveConfiguration> configurationsMap = getResolveConfigurationsMap(config);
    // With an unknown or null destination pair, this returns some configuration for the build
    // configuration rather than null, unless it has none.
    return getOrFirstValue(configurationsMap, destinationPair);
  }

  @NotNull
  public Collection<OCResolveConfiguration> getAllResolveConfigurationsFor(@NotNull XCBuildConfiguration config) {
    final Collection<OCResolveConfiguration> resolveConfigurationCollection = getAllResolveConfigurations(config);
    return resolveConfigurationCollection;
  }


  @NotNull
  public Collection<OCResolveConfiguration> getAllResolveConfigurations(@NotNull XCBuildConfiguration config) {
    final List<OCResolveConfiguration> list = ContainerUtil
      .mapNotNull(getResolveConfigurationsMap(config).values(), myOCWorkspaceSynchronizer::asOCResolveConfiguration);
    return list;
  }

  @Nullable
  @Contract("null -> null")
  private XCResolveConfiguration asXCResolveConfiguration(@Nullable final OCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    return myOCWorkspaceSynchronizer.asXCResolveConfiguration(config);
  }

  @Nullable
  @Contract("null -> null")
  OCResolveConfiguration asOCResolveConfiguration(@Nullable final XCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    return myOCWorkspaceSynchronizer.asOCResolveConfiguration(config);
  }

  @Nullable
  @Contract("null -> null")
  public XCBuildSettings getBuildSettings(@Nullable final OCResolveConfiguration config) {
    if (config == null) {
      return null;
    }
    final XCResolveConfiguration xcResolveConfig = myOCWorkspaceSynchronizer.asXCResolveConfiguration(config);
    return xcResolveConfig != null ? xcResolveConfig.getBuildSettings() : null;
  }

  @Nullable
  @Contract("null -> null")
  public PBXTarget getTargetFor(@Nullable final OCResolveConfiguration configuration) {
    XCBuildConfiguration config = getBuildConfigurationFor(configuration);
    return config != null ? config.getTarget() : null;
  }

  @Nullable
  @Contract("null -> null")
  public PBXTarget getTargetFor(@Nullable final XCResolveConfiguration configuration) {
    XCBuildConfiguration config = getBuildConfigurationFor(configuration);
    return config != null ? config.getTarget() : null;
  }

  public Set<AppleSdk> getSdks() {
    return myWorkspaceSdksCache.getValue();
  }

  public boolean shouldUseDerivedBuildLocation() {
    // Null counts as "not determined by target", so derived build locations are the default.
    return Boolean.TRUE != getBuildLocationSettings().isDeterminedByTarget();
  }

  public boolean shouldUseLegacyBuildSystem() {
    final XCWorkspaceFile workspaceFile = getWorkspaceFile();
    // Without a workspace file, the default build system type decides.
    final XcodeBuildSystemType buildSystemType =
      (workspaceFile != null ? workspaceFile.getBuildSystemType() : XcodeBuildSystemType.defaultBuildSystemType());

    return XcodeBuildSystemType.Original == buildSystemType;
  }

  @Nullable
  public File getWorkspaceDerivedDataDir() {
    return getBuildLocationSettings().getWorkspaceDerivedDataDir(this);
  }

  @Nullable
  public File getDerivedBuildOrProductsDir() {
    final BuildLocation settings = getBuildLocationSettings();
    File buildDirectory = settings.getCommonBuildDirectory(this);
    if (buildDirectory == null && settings.getType() == BuildLocation.Type.CUSTOM_LOCATION) {
      // custom location without a common build directory: fall back to the products path
      buildDirectory = settings.getProductsPath(this);
    }
    return buildDirectory;
  }

  @Nullable
  public File getDerivedProductsBuildDir() {
    return getBuildLocationSettings().getProductsPath(this);
  }

  @Nullable
  public File getDerivedIntermediatesBuildDir() {
    return getBuildLocationSettings().getIntermediatesPath(this);
  }

  @Nullable
  public File getDerivedProductsBuildIndexDir() {
    if (Xcode.getInstance().getVersion().lessThan(13)) {
      // before Xcode 13 the index dir is the plain products build dir
      return getDerivedProductsBuildDir();
    }

    return getBuildLocationSettings().getProductsBuildIndexPath(this);
  }

  @Nullable
  public File getDerivedIntermediatesIndexDir() {
    // Before Xcode 13, the intermediates index dir is the same as the intermediates build dir.
    if (Xcode.getInstance().getVersion().lessThan(13)) {
      return getDerivedIntermediatesBuildDir();
    }
    return getBuildLocationSettings().getIntermediatesIndexPath(this);
  }

  @NotNull
  public BuildLocation getBuildLocationSettings() {
    BuildLocation result = null;
    final XCWorkspaceFile workspace = getWorkspaceFile();
    if (workspace != null) {
      result = workspace.getBuildLocationSettings();
    }
    // A missing workspace setting, or one that defers to app preferences, is replaced by the
    // global build location. The result is therefore never USE_APP_PREFERENCES from the workspace.
    if (result == null || result.getType() == BuildLocation.Type.USE_APP_PREFERENCES) {
      result = XcodeEx.getInstance().getBuildLocation();
    }
    final BuildLocation location = result;
    return location;
  }

  @Nullable
  public BuildLocationPaths getDerivedBuildLocationPaths() {
    // This is null whenever the build location is determined by the target.
    return shouldUseDerivedBuildLocation() ? getBuildLocationSettings().new Holder(this) : null;
  }

  @NotNull
  public File getDerivedDataDir() {
    File derivedDataPath = getDerivedDataLocation().getDerivedDataPath(this);
    return derivedDataPath;
  }

  @NotNull
  public File getDerivedDataSubFile(@NotNull String relativePath) {
    return new File(getDerivedDataDir(), relativePath);
  }

  @NotNull
  public DerivedDataLocation getDerivedDataLocation() {
    DerivedDataLocation result = null;
    final XCWorkspaceFile workspace = getWorkspaceFile();
    if (workspace != null) {
      result = workspace.getDerivedDataLocationSettings();
    }
    // The DEFAULT type defers to the global derived data location, just like a missing workspace
    // setting.
    if (result == null || result.getType() == DerivedDataLocation.Type.DEFAULT) {
      result = XcodeEx.getInstance().getDerivedDataLocation();
    }
    final DerivedDataLocation location = result;
    return location;
  }

  private static <E> void addToBuilderIfNotNull(@NotNull ImmutableCollection.Builder<E> builder, @Nullable E element) {
    if (element != null) {
      builder.add(element);
    }
  }

  @NotNull
  private <T extends ImmutableCollection.Builder<File>> T addProjectBuildDirs(@NotNull T builder) {
    // Null directories are skipped. The set builders passed in drop duplicates and keep the order
    // in which directories are added.
    addToBuilderIfNotNull(builder, getWorkspaceDerivedDataDir());
    addToBuilderIfNotNull(builder, getDerivedProductsBuildDir());
    addToBuilderIfNotNull(builder, getDerivedIntermediatesBuildDir());
    addToBuilderIfNotNull(builder, getDerivedIntermediatesIndexDir());
    addToBuilderIfNotNull(builder, SwiftPackageManagerWorkspace.getInstance(myProject).getBuildRoot());

    return builder;
  }

  @NotNull
  public Collection<File> getProjectBuildDirs() {
    // The expected size is only a capacity hint; up to five directories can be added.
    final ImmutableSet<File> set = addProjectBuildDirs(ImmutableSet.<File>builderWithExpectedSize(3)).build();
    return set;
  }

  @NotNull
  public Collection<File> getAllBuildDirs() {
    final Collection<XCResolveConfiguration> configs = getXCResolveConfigurations();
    // The capacity allows two roots per configuration, OBJROOT and SYMROOT, plus the project-level
    // directories. For example, 4 configurations give 3 + 2 * 4 = 11.
    final ImmutableCollection.Builder<File> builder = ImmutableSet.builderWithExpectedSize(3 + 2 * configs.size());

    for (XCResolveConfiguration eachConfig : configs) {
      final XCBuildSettings buildSettings = eachConfig.getBuildSettings();

      addToBuilderIfNotNull(builder, buildSettings.getBuildSetting("OBJROOT").getAbsoluteFile());
      addToBuilderIfNotNull(builder, buildSettings.getBuildSetting("SYMROOT").getAbsoluteFile());
    }

    ImmutableCollection<File> collection = addProjectBuildDirs(builder).build();
    return collection;
  }


  @Override
  public Element getState() {
    Element state = getBaseState().createElement();

    String f = getProjectOrWorkspaceFilePath();

    if (f != null) {
      state.setAttribute("PROJECT_FILE", f);
    }

    // Null flags are not written, so an unset flag stays absent in xcode.xml and is read back as
    // null.
    writeBooleanAttributeValue(state, "SHOW_WORKSPACE_NOTIFICATIONS", myShouldShowWorkspaceNotifications);
    writeBooleanAttributeValue(state, "COCOAPODS_PROJECT_EXCLUDED", myCocoaPodsProjectExcluded);
    writeBooleanAttributeValue(state, "BUCK_OUT_EXCLUDED", myBuckOutExcluded);

    return state;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // State is ignored entirely when this project should not load a workspace, so no fields or
    // files change.
    if (!shouldLoadWorkspaceForProject()) return;

    loadBaseState(CidrWorkspace.State.loadStateElement(state));

    final String file = state.getAttributeValue("PROJECT_FILE");
    if (file != null) {
      setProjectOrWorkspaceFile(file);
    }

    myShouldShowWorkspaceNotifications = readBooleanAttributeValue(state, "SHOW_WORKSPACE_NOTIFICATIONS");
    myCocoaPodsProjectExcluded = readBooleanAttributeValue(state, "COCOAPODS_PROJECT_EXCLUDED");
    myBuckOutExcluded = readBooleanAttributeValue(state, "BUCK_OUT_EXCLUDED");

    // The first load runs directly. A reload of an already initialized workspace runs inside a
    // write action.
    if (!isInitialized()) {
      loadWorkspaceAndProjects(false, false);
    }
    else {
      WriteAction.run(() -> loadWorkspaceAndProjects(true, false));
    }
  }

  public void initializeComponent() {
    XcodeMetaDataInitializationService.getInstance(myProject).notifyCreated();
  }

  @Nullable
  private static Boolean readBooleanAttributeValue(final @NotNull Element state, final @NonNls @NotNull String attname) {
    final String value = state.getAttributeValue(attname);
    // Absent stays null, which keeps three states. Any present value other than "true" (ignoring
    // case) becomes false.
    return value == null ? null : Boolean.valueOf(value);
  }

  private static void writeBooleanAttributeValue(@NotNull Element state, @NonNls @NotNull String attname, final @Nullable Boolean value) {
    if (value != null) {
      state.setAttribute(attname, value.toString());
    }
  }

  public void save() {
    @NonNls final String notificationKey = "save";
    // Earlier save notifications are expired first, so a repeated failure does not stack errors
    // and a successful save clears the old one.
    expireNotifications(notificationKey);

    final List<String> failedToSavePaths = tryToSave();

    if (failedToSavePaths.isEmpty()) return;

    final StringBuilder builder = new StringBuilder();
    for (final String each : failedToSavePaths) {
      builder.append("\n\t").append(each);
    }

    final String message;
    // The plural message is used only for two or more failed files; both messages get the list
    // with one path per line.
    if (failedToSavePaths.size() > 1) {
      message = AppCodeBundle.message("notification.content.project.files.cannot.be.saved", builder);
    }
    else {
      message = AppCodeBundle.message("notification.content.project.file.cannot.be.saved", builder);
    }

    showError(notificationKey, AppCodeBundle.message("notification.title.error.writing.file"), message, null);
  }

  private List<String> tryToSave() {
    final List<String> failedToSavePaths = new ArrayList<>();
    // The flag is set for the whole loop and is cleared in the finally block, even if a save
    // throws something other than IOException.
    isSavingProjects = true;
    try {
      for (PBXProjectFile each : getAllProjects()) {
        try {
          each.save();
        }
        catch (IOException e) {
          OCLog.LOG.info(e);
          failedToSavePaths.add(each.getPBXProjFile().getPath());
        }
      }
    }
    finally {
      isSavingProjects = false;
    }
    return failedToSavePaths;
  }

}
