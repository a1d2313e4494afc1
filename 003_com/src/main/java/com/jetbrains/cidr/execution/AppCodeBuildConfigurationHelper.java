/*
 * Works out, for Xcode-based run configurations, which targets, build configurations, SDKs and run
 * destinations a project offers, and fills in the app-extension details a run configuration needs.
 * Target and configuration lookups read from the project's XcodeMetaData and the run configuration
 * type. Destinations are built in one pass: collectPossibleDestinations reads the configuration's
 * base SDK and supported platforms, then adds Mac, iOS and tvOS entries through a caller-supplied
 * factory, each time re-reading build settings with the SDK overridden for that platform.
 * getDestinations filters that list by the run configuration type, and getDefaultDestination picks
 * from the filtered list. Extension info is read from each configuration's Info.plist, resolved
 * against its build settings.
 */
package com.jetbrains.cidr.execution;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.system.CpuArch;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.execution.appExtensions.ApplicationExtensionInfo;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration;
import com.jetbrains.cidr.xcode.model.AppCodeBuildTarget;
import com.jetbrains.cidr.xcode.model.Destination;
import com.jetbrains.cidr.xcode.model.PBXCopyFilesBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCBuildSettings;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeSimilarConfigurationCache;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeBuildConfigurationHelper extends CidrBuildConfigurationHelper<AppCodeBuildConfiguration, AppCodeBuildTarget<?>> {
  /**
   * Run configuration type that supplies the targets and decides, through isCompatibleWith, which
   * destinations getDestinations keeps.
   */
  @NotNull private final AppCodeRunConfigurationType myType;
  @NotNull private final Project myProject;
  /**
   * When true, getDefaultDestination may return a device destination even if no physical device is
   * attached to it.
   */
  private final boolean mySuggestDefaultDevices;
  /**
   * Package type that marks a bundle as an app extension; getApplicationExtensionInfo fills in
   * bundle id and extension point only when the plist or build setting matches it.
   */
  @NonNls private static final String EXTENSION_BUNDLE_PACKAGE_TYPE = "XPC!";

  @NotNull
  private final static Function<XCBuildSettings, AMDevice.Type> IOS_DEVICE_TYPE_SELECTOR = (settings) -> {
    final Set<Integer> supportedFamilies = getSupportedFamilies(settings, 1);
    boolean ipadOnly = supportedFamilies.contains(2) && !supportedFamilies.contains(1);
    return ipadOnly ? AMDevice.Type.IPAD : AMDevice.Type.IOS_ANY;
  };

  @NotNull
  private final static Function<XCBuildSettings, AMDevice.Type> TV_DEVICE_TYPE_SELECTOR = (settings) -> AMDevice.Type.TV;

  public AppCodeBuildConfigurationHelper(@NotNull final AppCodeRunConfigurationType type, @NotNull final Project project) {
    this(type, project, false);
  }

  public AppCodeBuildConfigurationHelper(@NotNull final AppCodeRunConfigurationType type, @NotNull final Project project,
                                         boolean suggestDefaultDevices) {
    myType = type;
    myProject = project;
    mySuggestDefaultDevices = suggestDefaultDevices;
  }

  @NotNull
  public List<AppCodeBuildTarget<?>> getTargets() {
    // Lists.transform returns a lazy view, so adapt runs again each time an element is read rather
    // than once here.
    return Lists.transform(myType.getTargets(myProject), target -> AppCodeBuildTarget.adapt(target));
  }

  @Nullable
  @Override
  public <T extends AppCodeBuildTarget<?>> T findTarget(@Nullable BuildTargetData targetData, @NotNull List<T> targets) {
    return doFindTarget(targetData, targets);
  }

  /** The target of the list named by the data (project file name ignoring case, then target name). */
  @Nullable
  public static PBXTarget findTarget(@NotNull List<PBXTarget> targets, @Nullable BuildTargetData targetData) {
    if (targetData == null) return null;
    for (PBXTarget each : targets) {
      if (each.getFile().getName().equalsIgnoreCase(targetData.projectName) && each.getName().equals(targetData.targetName)) {
        return each;
      }
    }
    return null;
  }

  /**
   * Same match rule as the static findTarget, but applied to adapted targets: the project file
   * name is compared ignoring case, the target name exactly, and the first match wins; null data
   * gives null.
   */
  @Nullable
  public static <T extends AppCodeBuildTarget<?>> T doFindTarget(@Nullable BuildTargetData targetData, @NotNull List<T> targets) {
    if (targetData == null) {
      return null;
    }
    for (T each : targets) {
      if (each.getTarget().getFile().getName().equalsIgnoreCase(targetData.projectName) &&
          each.getName().equals(targetData.targetName)) {
        return each;
      }
    }
    return null;
  }

  @NotNull
  @Override
  public List<AppCodeBuildTarget<PBXNativeTarget>> getRunTargets() {
    // Only executable native targets are offered as run targets; this list is also a lazy
    // transformed view.
    return Lists.transform(XcodeMetaData.getInstance(myProject).getExecutableTargets(), target -> AppCodeBuildTarget.adapt(target));
  }

  @Override
  public boolean hasTargetsInSeveralProjects() {
    return XcodeMetaData.getInstance(myProject).getAllProjects().size() > 1;
  }

  @Nullable
  @Override
  public AppCodeBuildTarget<PBXNativeTarget> findRunTarget(@Nullable BuildTargetData data) {
    return findTarget(data, getRunTargets());
  }

  @Nullable
  public PBXNativeTarget getDefaultRunTargetFor(@Nullable PBXTarget target) {
    // Non-native or non-executable targets have no default run target and give null.
    return (target instanceof PBXNativeTarget && target.isExecutable()) ? (PBXNativeTarget)target : null;
  }

  @Override
  @NotNull
  public List<AppCodeBuildConfiguration> getConfigurations(@Nullable AppCodeBuildTarget<?> target) {
    return target == null ? Collections.emptyList() : target.getBuildConfigurations();
  }

  @Override
  @Nullable
  public AppCodeBuildConfiguration getDefaultConfiguration(@Nullable AppCodeBuildTarget<?> target) {
    // The target's preferred configuration comes first; if there is none, or the target is null,
    // the first configuration in the list is used, which is null for an empty list.
    AppCodeBuildConfiguration result =
      AppCodeBuildConfiguration.adapt(target == null ? null : target.getTarget().getPreferredConfiguration());

    if (result == null) {
      result = ContainerUtil.getFirstItem(getConfigurations(target));
    }
    return result;
  }

  @Override
  @Nullable
  public BuildTargetAndConfigurationData findSimilarValidInTargets(@Nullable AppCodeBuildTarget<?> selectedTarget,
                                                                    @Nullable AppCodeBuildConfiguration selectedConfiguration,
                                                                    @NotNull List<AppCodeBuildTarget<?>> targetsWithContext) {
    // The remapping runs only when a configuration is selected but its target is not among the
    // allowed targets.
    if (selectedConfiguration != null && !targetsWithContext.contains(selectedTarget)) {
      final AppleSdk selectedSdk = XCBuildSettings.getRawBuildSettings(selectedConfiguration.getBuildConfiguration()).getBaseSdk();
      if (selectedSdk != null) {
        // The first allowed target that has a configuration with the same name and a compatible
        // base SDK platform replaces both the selection and its configuration.
        for (AppCodeBuildTarget eachTarget : targetsWithContext) {
          XCBuildConfiguration similarConfiguration = eachTarget.getTarget().findBuildConfiguration(selectedConfiguration.getName());

          final AppleSdk similarSdk = similarConfiguration == null ? null : XCBuildSettings.getRawBuildSettings(similarConfiguration).getBaseSdk();

          if (similarSdk != null && selectedSdk.getPlatform().isCompatiblePlatform(similarSdk.getPlatform())) {
            selectedTarget = eachTarget;
            selectedConfiguration = AppCodeBuildConfiguration.adapt(similarConfiguration);
            break;
          }
        }
      }
    }
    // If no replacement was found, the original target is still absent from the list, so null is
    // returned instead of an invalid pair.
    if (selectedConfiguration == null || !targetsWithContext.contains(selectedTarget)) {
      return null;
    }
    return new BuildTargetAndConfigurationData(selectedTarget, selectedConfiguration);
  }


  @NotNull
  public List<BuildDestination> getDestinations(@Nullable final XCBuildConfiguration config) {
    if (config == null) {
      return Collections.emptyList();
    }
    // Destinations come out in the order Mac, iOS, tvOS, and filtering keeps that order, which
    // getDefaultDestination depends on.
    List<BuildDestination> possibleDestinations = collectPossibleDestinations(config, BuildDestination.Factory.INSTANCE);
    return ContainerUtil.filter(possibleDestinations, myType::isCompatibleWith);
  }


  /**
   * Result holds every installed SDK whose platform is supported and whose base SDK equals the
   * given one, followed by the Mac Catalyst variant when the build supports it.
   */
  public static List<AppleSdk> getAvailableSdksForSupportedPlatforms(@NotNull final XCBuildConfiguration config,
                                                                     @NotNull final AppleSdk baseSdk) {
    final List<ApplePlatform> supportedPlatforms = getSupportedPlatforms(config, baseSdk);

    final AppleSdkManager manager = AppleSdkManager.getInstance();
    final List<AppleSdk> result = new ArrayList<>();
    for (AppleSdk sdk : manager.getSdks()) {
      if (!supportedPlatforms.contains(sdk.getPlatform())) continue;

      if (sdk.getBaseSdk().equals(baseSdk)) {
        result.add(sdk);
      }
    }

    //add macCatalyst
    final boolean supportsMacCatalyst = XCBuildSettings.withOverriddenSdk(config, baseSdk).isMacCatalystSupported();
    if (supportsMacCatalyst) {
      final AppleSdk macSdk = getPreferredSdkForPlatformType(ApplePlatform.Type.MACOS, baseSdk);
      final AppleSdk catalyst = macSdk != null ? macSdk.getCatalystVariant() : null;
      if (catalyst != null) {
        result.add(catalyst);
      }
    }
    return result;
  }

  @NotNull
  public static List<ApplePlatform> getSupportedPlatforms(@NotNull XCBuildConfiguration config, @NotNull AppleSdk baseSdk) {
    AppleSdkManager sdkManager = AppleSdkManager.getInstance();
    // An explicit SUPPORTED_PLATFORMS list wins; names the SDK manager cannot resolve are dropped
    // by mapNotNull.
    List<String> platforms = XCBuildSettings.getRawBuildSettings(config).getBuildSetting("SUPPORTED_PLATFORMS").getStringList();

    final List<ApplePlatform> result;
    if (!platforms.isEmpty()) {
      result = ContainerUtil.mapNotNull(platforms, sdkManager::findPlatformByName);
    }
    else {
      // Without that setting, every known platform in the base SDK's family counts as supported,
      // so a device base SDK also brings in its simulator if they share a family identifier.
      final String baseIdentifier = baseSdk.getPlatform().getFamilyIdentifier();
      result = ContainerUtil.filter(sdkManager.getPlatforms(), platform -> platform.getFamilyIdentifier().equals(baseIdentifier));
    }
    return result;
  }

  @NotNull
  private static List<ApplePlatform.Type> getSupportedPlatformIdentifiers(@NotNull XCBuildConfiguration config, @NotNull AppleSdk baseSdk) {
    return ContainerUtil.map(getSupportedPlatforms(config, baseSdk), platform -> platform.getType());
  }

  @NotNull
  public static <T extends Destination> List<T> collectPossibleDestinations(@NotNull XCBuildConfiguration config,
                                                                            @NotNull Destination.Factory<T> destinationFactory) {
    // A configuration whose base SDK cannot be resolved yields no destinations at all.
    final AppleSdk baseSdk = XCBuildSettings.getRawBuildSettings(config).getBaseSdk();
    if (baseSdk == null) {
      return Collections.emptyList();
    }
    final List<T> result = new ArrayList<>();
    final List<ApplePlatform.Type> supportedPlatforms = getSupportedPlatformIdentifiers(config, baseSdk);
    // Order of these calls fixes the order of the list: Mac (Catalyst before native Mac), then iOS
    // devices and simulators, then tvOS devices and simulators.
    addMacDestinations(result, config, baseSdk, supportedPlatforms, destinationFactory);
    addIOSDestinations(result, config, baseSdk, supportedPlatforms, destinationFactory);
    addTvDestinations(result, config, baseSdk, supportedPlatforms, destinationFactory);
    return result;
  }

  private static <T extends Destination> void addMacDestinations(@NotNull final Collection<T> result,
                                                                 @NotNull final XCBuildConfiguration config,
                                                                 @NotNull final AppleSdk baseSdk,
                                                                 @NotNull final List<ApplePlatform.Type> supportedPlatforms,
                                                                 @NotNull final Destination.Factory<T> destinationFactory) {

    // No Mac SDK means neither a Catalyst nor a native Mac destination, even if the build asks for
    // them.
    final AppleSdk macSdk = getPreferredSdkForPlatformType(ApplePlatform.Type.MACOS, baseSdk);
    if (macSdk == null) return;

    // Catalyst is added independently of SUPPORTED_PLATFORMS, because it is decided by the
    // settings and target kind in isCatalystSupported.
    if (isCatalystSupported(config)) {
      addMacDestinationForSdk(result, config, macSdk.getCatalystVariant(), destinationFactory);
    }
    if (supportedPlatforms.contains(ApplePlatform.Type.MACOS)) {
      addMacDestinationForSdk(result, config, macSdk, destinationFactory);
    }
  }

  /**
   * Decision table: settings without Catalyst give false; a configuration without a target gives
   * true; UI test targets give false; unit test targets with a host follow the host; anything else
   * gives true.
   */
  private static boolean isCatalystSupported(@NotNull final XCBuildConfiguration config) {
    XCBuildSettings settings = XCBuildSettings.getRawBuildSettings(config);
    if (!settings.isMacCatalystSupported()) {
      return false;
    }

    PBXTarget target = config.getTarget();
    if (target == null) {
      return true;
    }

    if (target.isXCUITestTests()) {
      return false;
    }

    if (target.isXCTestTests()) {
      //we need to know if the macCatalyst SDK is supported in the Host App to decide if the macCatalyst destination should be available for XCTest
      PBXTarget host = target.getTestHost();
      if (host != null) {
        // The host is checked through its configuration most similar to this one; if none is
        // found, or it has no base SDK, Catalyst is refused.
        XCBuildConfiguration hostConfig = XcodeSimilarConfigurationCache.getInstance(config.getProject()).getSimilarOfPreferredConfiguration(host, config);
        XCBuildSettings hostSettings = hostConfig != null ? XCBuildSettings.getRawBuildSettings(hostConfig) : null;
        return hostSettings != null && hostSettings.getBaseSdk() != null && hostSettings.isMacCatalystSupported();
      }
    }
    return true;
  }

  private static <T extends Destination> void addMacDestinationForSdk(@NotNull final Collection<T> result,
                                                                      @NotNull final XCBuildConfiguration config,
                                                                      @Nullable final AppleSdk macSdk,
                                                                      @NotNull final Destination.Factory<T> destinationFactory) {
    if (macSdk == null) return;
    // Architectures are read with the Mac SDK overridden, so per-SDK ARCHS settings apply to this
    // destination.
    XCBuildSettings settings = XCBuildSettings.withOverriddenSdk(config, macSdk);
    final Set<ArchitectureValue> buildArchs = settings.getProductArchitectures();
    destinationFactory.createMacDestinations(result, macSdk, buildArchs);
  }

  @NotNull
  static SortedSet<Integer> getSupportedFamilies(@NotNull XCBuildSettings settings, int defaultFamily) {
    SortedSet<Integer> supportedFamilies = splitToIntSet(settings.getBuildSetting("SUPPORTED_DEVICE_FAMILIES").getString(), defaultFamily);
    SortedSet<Integer> targetedFamilies = splitToIntSet(settings.getBuildSetting("TARGETED_DEVICE_FAMILY").getString(), defaultFamily);

    return ImmutableSortedSet.copyOfSorted(
      Sets.filter(
        targetedFamilies,
        supportedFamilies::contains));
  }

  @NotNull
  private static SortedSet<Integer> splitToIntSet(@Nullable String familyString, int defaultFamily) {
    // An unset setting counts as a single default family rather than an empty set.
    if (familyString == null) {
      return ImmutableSortedSet.of(defaultFamily);
    }
    else {
      ImmutableSortedSet.Builder<Integer> builder = ImmutableSortedSet.naturalOrder();
      for (String each : StringUtil.split(familyString, ",")) {
        // Entries that do not parse fall back to the default and duplicates collapse, so "1, x"
        // with default 1 gives {1}.
        builder.add(StringUtil.parseInt(each.trim(), defaultFamily));
      }
      return builder.build();
    }
  }

  private static <T extends Destination> void addIOSDestinations(@NotNull final Collection<T> result,
                                                                 @NotNull final XCBuildConfiguration config,
                                                                 @NotNull final AppleSdk baseSdk,
                                                                 @NotNull final List<ApplePlatform.Type> supportedPlatforms,
                                                                 @NotNull final Destination.Factory<T> destinationFactory) {
    // Both devices and simulators share the iOS device factory but get their SDKs separately, so
    // either can be missing.
    final Destination.DeviceFactory<T> deviceFactory = destinationFactory.iOS();
    if (supportedPlatforms.contains(ApplePlatform.Type.IOS)) {
      addDevices(result, config, getPreferredSdkForPlatformType(ApplePlatform.Type.IOS, baseSdk),
                 "IPHONEOS_DEPLOYMENT_TARGET", IOS_DEVICE_TYPE_SELECTOR, deviceFactory);
    }
    if (supportedPlatforms.contains(ApplePlatform.Type.IOS_SIMULATOR)) {
      addSimulators(result, config, getPreferredSdkForPlatformType(ApplePlatform.Type.IOS_SIMULATOR, baseSdk),
                    "IPHONEOS_DEPLOYMENT_TARGET", 1, deviceFactory);
    }
  }

  private static <T extends Destination> void addTvDestinations(@NotNull final Collection<T> result,
                                                                @NotNull final XCBuildConfiguration config,
                                                                @NotNull final AppleSdk baseSdk,
                                                                @NotNull final List<ApplePlatform.Type> supportedPlatforms,
                                                                @NotNull final Destination.Factory<T> destinationFactory) {
    final Destination.DeviceFactory<T> deviceFactory = destinationFactory.tvOS();
    if (supportedPlatforms.contains(ApplePlatform.Type.TVOS)) {
      addDevices(result, config, getPreferredSdkForPlatformType(ApplePlatform.Type.TVOS, baseSdk),
                 "TVOS_DEPLOYMENT_TARGET", TV_DEVICE_TYPE_SELECTOR, deviceFactory);
    }
    if (supportedPlatforms.contains(ApplePlatform.Type.TVOS_SIMULATOR)) {
      addSimulators(result, config, getPreferredSdkForPlatformType(ApplePlatform.Type.TVOS_SIMULATOR, baseSdk),
                    "TVOS_DEPLOYMENT_TARGET", 3, deviceFactory);
    }
  }

  private static <T extends Destination> void addDevices(@NotNull Collection<T> result,
                                                         @NotNull XCBuildConfiguration config,
                                                         @Nullable AppleSdk deviceSdk,
                                                         @NotNull String targetVersionSettingName,
                                                         @NotNull Function<XCBuildSettings, AMDevice.Type> deviceTypeSelector,
                                                         @NotNull Destination.DeviceFactory<T> destinationFactory) {
    // A platform with no suitable SDK contributes nothing rather than failing.
    if (deviceSdk == null) return;
    XCBuildSettings settings = XCBuildSettings.withOverriddenSdk(config, deviceSdk);
    // Device type, architectures and deployment target all come from settings with the device SDK
    // overridden, so they reflect that SDK's conditional values.
    AMDevice.Type deviceType = deviceTypeSelector.fun(settings);
    final Set<ArchitectureValue> buildArchs = settings.getProductArchitectures();
    String targetVersion = settings.getBuildSetting(targetVersionSettingName).getString();
    destinationFactory.createDeviceDestinations(result, deviceSdk, buildArchs, targetVersion, deviceType);
  }

  private static <T extends Destination> void addSimulators(@NotNull Collection<T> result,
                                                            @NotNull XCBuildConfiguration config,
                                                            @Nullable AppleSdk simulatorSdk,
                                                            @NotNull String targetVersionSettingName,
                                                            int defaultFamily,
                                                            @NotNull Destination.DeviceFactory<T> destinationFactory) {
    if (simulatorSdk == null) return;

    XCBuildSettings settings = XCBuildSettings.withOverriddenSdk(config, simulatorSdk);

    final Set<ArchitectureValue> buildArchs = settings.getProductArchitectures();
    String targetVersion = settings.getBuildSetting(targetVersionSettingName).getString();
    // Simulators get the intersected family set, letting the factory offer only simulator kinds
    // the build targets.
    Set<Integer> supportedFamilies = getSupportedFamilies(settings, defaultFamily);

    destinationFactory.createSimulatorDestinations(result, simulatorSdk, buildArchs, targetVersion, supportedFamilies, defaultFamily);
  }

  @Nullable
  private static AppleSdk getPreferredSdkForPlatformType(@NotNull ApplePlatform.Type type, @NotNull AppleSdk baseSdk) {
    // Tries to find an SDK of the given platform matching the base SDK; if none matches, retries
    // with the first SDK of the platform's base platform as the new base, and returns null if both
    // fail.
    final ApplePlatform platform = AppleSdkManager.getInstance().findPlatformByType(type);
    AppleSdk sdk = null;
    if (platform != null) {
      sdk = platform.findSuitableSdk(baseSdk);
      if (sdk == null) {
        baseSdk = ContainerUtil.getFirstItem(platform.getBasePlatform().getSdks());
        if (baseSdk != null) {
          sdk = platform.findSuitableSdk(baseSdk);
        }
      }
    }
    return sdk;
  }

  @NotNull
  public static Set<ArchitectureValue> hostRunArchs(@NotNull Collection<ArchitectureValue> buildArchs) {
    // On an arm64 host, or on an Intel host building exactly one architecture, the result keeps
    // any of arm64 and x86_64 the build contains; for example {arm64} built on Intel gives
    // {arm64}. Otherwise only HOST_ARCH is kept, so an Intel host building {arm64, x86_64} gets
    // just HOST_ARCH when it is in the set.
    if (CpuArch.isArm64() || (CpuArch.isIntel64() && buildArchs.size() == 1)) {
      return ImmutableSet.copyOf(
        ContainerUtil.intersection(
          buildArchs,
          ImmutableSet.copyOf(new ArchitectureValue[] { ArchitectureValue.arm64, ArchitectureValue.x86_64 })));
    } else {
      final ArchitectureValue value = ArchitectureValue.HOST_ARCH;
      return ImmutableSet.copyOf(
        Collections2.filter(buildArchs, arch -> value.equals(arch)));
    }
  }

  @Nullable
  public BuildDestination getDefaultDestination(@Nullable final XCBuildConfiguration config) {
    List<BuildDestination> destination = getDestinations(config);
    // The first destination is kept as a fallback; it is null when the list is empty.
    BuildDestination def = ContainerUtil.getFirstItem(destination);
    for (BuildDestination each : destination) {
      // Non-device destinations and devices with a connected device are taken at once; with
      // default-device suggestion on, the very first entry is taken.
      if (mySuggestDefaultDevices || !each.isDevice() || each.getDevice() != null) {
        return each;
      }
    }
    // Reached only when every destination is a device without a connected device and suggestion is
    // off, so the first of them is still returned.
    return def;
  }

  @Nullable
  public AppleSdk findAvailableSdk(@Nullable final XCBuildConfiguration config) {
    if (config == null) return null;
    // Fallback order: the configured base SDK, then the first SDK of the platform named by the
    // base SDK setting, then the manager's default SDK.
    AppleSdk result = XCBuildSettings.getRawBuildSettings(config).getBaseSdk();
    if (result == null) {
      final String setting = XCBuildSettings.getRawBuildSettings(config).getBaseSdkBuildSetting().getString();
      final ApplePlatform platform = AppleSdkManager.getInstance().findPlatformBySettingValue(setting);
      if (platform != null) {
        result = ContainerUtil.getFirstItem(platform.getSdks());
      }
    }
    if (result == null) {
      result = AppleSdkManager.getInstance().getDefaultSdk();
    }
    return result;
  }


  public void setupAppRunConfigurationExtensionInfo(@NotNull AppCodeAppRunConfiguration runConfiguration) {
    // Both values are always written back, so a run configuration without a target or extension
    // configuration ends up with an empty list and no main extension.
    final PBXTarget containerAppPbxTarget = runConfiguration.getTarget();
    final XCBuildConfiguration mainExtensionXCBuildConfiguration = runConfiguration.getAppExtensionXCBuildConfiguration();

    List<ApplicationExtensionInfo> embeddedExtensionInfoList;
    ApplicationExtensionInfo mainAppExtensionInfo = null;
    if (containerAppPbxTarget == null || mainExtensionXCBuildConfiguration == null) {
      embeddedExtensionInfoList = Collections.emptyList();
    }
    else {
      final String configurationName = mainExtensionXCBuildConfiguration.getName();
      // Embedded extensions are looked up by the main extension's configuration name, so each
      // embedded target must have a configuration with that same name to be listed.
      embeddedExtensionInfoList = collectEmbeddedExtensionBundleIds(containerAppPbxTarget, configurationName);
      mainAppExtensionInfo = getApplicationExtensionInfo(mainExtensionXCBuildConfiguration);
    }

    runConfiguration.setEmbeddedAppExtensionInfoList(embeddedExtensionInfoList);
    runConfiguration.setAppExtensionInfo(mainAppExtensionInfo);
  }

  @NotNull
  public List<ApplicationExtensionInfo> collectEmbeddedExtensionBundleIds(@NotNull final PBXTarget buildTarget,
                                                                           @NotNull final String mainExtensionXCBuildConfigurationName) {
    // Each product copied in the plugins phase is traced back to the target that builds it;
    // products without such a target, without the named configuration, or whose info comes back
    // null are dropped.
    return buildTarget.getCopyFiles(PBXCopyFilesBuildPhase.DestinationType.PLUGINS)
      .stream().map(pbxReference -> {
        final PBXTarget productTarget = pbxReference.findTargetForProduct(null);
        final XCBuildConfiguration xcBuildConfiguration = productTarget != null
                                                          ? productTarget.findBuildConfiguration(mainExtensionXCBuildConfigurationName)
                                                          : null;
        return xcBuildConfiguration != null ? getApplicationExtensionInfo(xcBuildConfiguration) : null;
      }).filter(Objects::nonNull).collect(Collectors.toList());
  }

  @Nullable
  public ApplicationExtensionInfo getApplicationExtensionInfo(@NotNull XCBuildConfiguration xcBuildConfiguration) {
    // Build settings and the project model are read here, so the caller must hold read access.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    String bundleId = null;
    String extensionType = null;

    XCBuildSettings xcBuildSettings = XCBuildSettings.getRawBuildSettings(xcBuildConfiguration);
    File infoPlist = xcBuildSettings.getInfoPlistFile();
    // A missing or non-file Info.plist leaves both values null; readAnyFormatSafe may also return
    // null for an unreadable plist.
    Plist plist = infoPlist != null && infoPlist.isFile() ? PlistDriver.readAnyFormatSafe(infoPlist) : null;

    if (plist != null) {
      String packageTypeText = plist.getString("CFBundlePackageType");
      // Package type from the plist is resolved against build settings, so a value like a $(VAR)
      // reference is expanded; without a plist entry the PRODUCT_BUNDLE_PACKAGE_TYPE setting is
      // used.
      String packageType = packageTypeText != null
                           ? xcBuildSettings.resolveText(packageTypeText)
                           : xcBuildSettings.getBuildSetting("PRODUCT_BUNDLE_PACKAGE_TYPE").getString();
      if (EXTENSION_BUNDLE_PACKAGE_TYPE.equals(packageType)) {
        // A plist without NSExtension falls back to an empty dictionary, leaving the extension
        // type null.
        final Dictionary nsExtensionDictionary = plist.getDictionary("NSExtension", Dictionary.EMPTY_DICTIONARY);
        extensionType = getResolvedBuildSetting("NSExtensionPointIdentifier", nsExtensionDictionary, xcBuildSettings);
        bundleId = getResolvedBuildSetting("CFBundleIdentifier", plist, xcBuildSettings);
        // When the plist has no CFBundleIdentifier the PRODUCT_BUNDLE_IDENTIFIER build setting is
        // used instead.
        if (bundleId == null) {
          bundleId = xcBuildSettings.getBuildSetting("PRODUCT_BUNDLE_IDENTIFIER").getString();
        }
      }
    }
    // For non-extension bundles both arguments are null; what create returns then is decided by
    // ApplicationExtensionInfo.
    return ApplicationExtensionInfo.create(bundleId, extensionType);
  }

  @Nullable
  private static String getResolvedBuildSetting(@NotNull String settingName, @NotNull Dictionary settings, @NotNull XCBuildSettings xcBuildSettings) {
    // Reads a string from any plist dictionary and expands build setting references in it; a
    // missing key gives null.
    String result = settings.getString(settingName);
    return result != null ? xcBuildSettings.resolveText(result) : null;
  }
}
