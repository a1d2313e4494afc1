/*
 * Works out the Xcode targets, build configurations and build destinations that a run
 * configuration type can use in one project. Targets come from the run configuration type.
 * Configurations come from the chosen target. Destinations are built from a configuration's base
 * SDK: iOS SDKs give connected devices plus matching simulators, and any other SDK gives one macOS
 * destination per product architecture. Only destinations the run configuration type accepts are
 * kept. Each default lookup takes a preferred or first item and returns null when nothing is
 * available.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.simulator.SimulatorConfiguration;
import com.jetbrains.cidr.execution.simulator.SimulatorsRegistry;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeBuildConfigurationHelper implements CidrBuildConfigurationHelper<PBXTarget> {
  private final @NotNull AppCodeRunConfigurationType runConfigurationType;
  private final @NotNull Project project;
  /**
   * When false, getDefaultDestination passes over iOS device destinations that carry no actual
   * device object, and prefers a simulator or real device instead.
   */
  private final boolean allowUnconnectedDevices;

  public AppCodeBuildConfigurationHelper(@NotNull AppCodeRunConfigurationType type, @NotNull Project project) {
    this(type, project, false);
  }

  public AppCodeBuildConfigurationHelper(@NotNull AppCodeRunConfigurationType type, @NotNull Project project, boolean allowUnconnectedDevices) {
    this.runConfigurationType = type;
    this.project = project;
    this.allowUnconnectedDevices = allowUnconnectedDevices;
  }

  @Override
  @NotNull
  public List<PBXTarget> getTargets() {
    return runConfigurationType.getTargets(project);
  }

  @Override
  @Nullable
  public PBXTarget getDefaultTarget() {
    return ContainerUtil.getFirstItem(getTargets());
  }

  @Override
  @Nullable
  public PBXTarget findTarget(@Nullable BuildTargetData data) {
    return findTarget(getTargets(), data);
  }

  @Nullable
  public static <T extends PBXTarget> T findTarget(@NotNull List<T> targets, @Nullable BuildTargetData data) {
    if (data == null) return null;
    for (T it : targets) {
      if (it.getFile().getName().equalsIgnoreCase(data.projectName) && it.getName().equals(data.targetName)) {
        return it;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public PBXTarget findFirstSuitableTarget(@Nullable String name) {
    if (name == null) return null;
    for (PBXTarget it : getTargets()) {
      if (it.getName().equals(name)) {
        return it;
      }
    }
    return null;
  }

  @NotNull
  public List<PBXNativeTarget> getRunTargets() {
    return XcodeMetaData.getInstance(project).getExecutableTargets();
  }

  @Nullable
  public PBXNativeTarget findRunTarget(@Nullable BuildTargetData data) {
    return findTarget(getRunTargets(), data);
  }

  @Nullable
  public PBXNativeTarget getDefaultRunTargetFor(@Nullable PBXTarget target) {
    // No search is done: the given target is returned only if it is itself an executable native
    // target, otherwise null.
    return target instanceof PBXNativeTarget && target.isExecutable() ? (PBXNativeTarget)target : null;
  }

  @Override
  @NotNull
  public List<XCBuildConfiguration> getConfigurations(@Nullable PBXTarget target) {
    return target == null ? Collections.emptyList() : target.getBuildConfigurations();
  }

  @Override
  @Nullable
  public XCBuildConfiguration getDefaultConfiguration(@Nullable PBXTarget target) {
    // The target's preferred configuration wins. Otherwise the first listed configuration is used.
    // A null target gives null, because getConfigurations then returns an empty list.
    XCBuildConfiguration config = target == null ? null : target.getPreferredConfiguration();
    if (config == null) {
      config = ContainerUtil.getFirstItem(getConfigurations(target));
    }
    return config;
  }

  @Override
  @Nullable
  public XCBuildConfiguration findConfiguration(@Nullable PBXTarget target, @Nullable String name) {
    if (name == null) return null;
    for (XCBuildConfiguration it : getConfigurations(target)) {
      if (it.getName().equals(name)) return it;
    }
    return null;
  }

  @NotNull
  public List<BuildDestination> getDestinations(@Nullable XCBuildConfiguration config) {
    // The compatibility filter keeps the order of getPossibleDestinations, and the returned list
    // is unmodifiable.
    List<BuildDestination> possible = getPossibleDestinations(config);
    List<BuildDestination> result = new ArrayList<BuildDestination>(possible.size());
    for (BuildDestination it : possible) {
      if (runConfigurationType.isCompatibleWith(it)) {
        result.add(it);
      }
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  private List<BuildDestination> getPossibleDestinations(@Nullable XCBuildConfiguration config) {
    final AppleSdk baseSdk = config == null ? null : config.getBaseSdk();
    if (baseSdk == null) {
      return Collections.emptyList();
    }
    else if (baseSdk.getPlatform().isIOS()) {
      // A missing TARGETED_DEVICE_FAMILY counts as "1". Each comma-separated entry is trimmed and
      // parsed, and unparseable entries become 1. The TreeSet drops duplicates, so "1, 2,2" gives
      // {1, 2}.
      String tdf = StringUtil.notNullize(config.getBuildSetting("TARGETED_DEVICE_FAMILY").getString(), "1");
      Set<Integer> deviceFamilies = new TreeSet<Integer>();
      for (String it : StringUtil.split(tdf, ",")) {
        deviceFamilies.add(StringUtil.parseInt(it.trim(), 1));
      }
      return getIOSDestinations(config, baseSdk, deviceFamilies);
    }
    else {
      // Each macOS destination receives the full architecture list plus its own selected
      // architecture, so x86_64 and i386 give two destinations.
      List<ArchitectureValue> architectures = config.getProductArchitectures();
      List<BuildDestination> result = new ArrayList<BuildDestination>(architectures.size());
      for (ArchitectureValue arch : architectures) {
        result.add(new MacOSBuildDestination(baseSdk, architectures, arch));
      }
      return Collections.unmodifiableList(result);
    }
  }

  @NotNull
  private List<BuildDestination> getIOSDestinations(@NotNull XCBuildConfiguration config, @NotNull AppleSdk baseSdk, Set<Integer> deviceFamilies) {
    final ApplePlatform iphoneOS = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.IOS);
    final ApplePlatform iphoneSimulator = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.IOS_SIMULATOR);
    // Either SDK may be null when its platform or a suitable SDK is missing, and that whole half
    // (devices or simulators) is then skipped.
    final AppleSdk targetDeviceSdk = iphoneOS == null ? null : iphoneOS.findSuitableSdk(baseSdk);
    final AppleSdk targetSimulatorSdk = iphoneSimulator == null ? null : iphoneSimulator.findSuitableSdk(baseSdk);

    final String deploymentTarget = config.getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();
    List<ArchitectureValue> architectures = config.getProductArchitectures();
    // An empty architecture list is replaced by one entry with an empty id, so
    // architectures.get(0) below always has an element.
    if (architectures.isEmpty()) architectures = Arrays.asList(new ArchitectureValue(""));

    List<BuildDestination> result = new SmartList<BuildDestination>();

    if (targetDeviceSdk != null) {
      // Only a family set of exactly {2} restricts devices to iPad. For example, {1, 2} or {1}
      // gives ANY.
      final AMDevice.Type deviceType = deviceFamilies.size() == 1 && deviceFamilies.contains(2) ? AMDevice.Type.IPAD : AMDevice.Type.ANY;
      final List<AMDevice> connectedDevices = AMDeviceManager.getInstance().getConnectedDevices(deviceType, deploymentTarget);
      final List<String> archIds = ContainerUtil.map(architectures, new Function<ArchitectureValue, String>() {
        @Override
        public String fun(ArchitectureValue architecture) {
          return architecture.getId();
        }
      });

      for (AMDevice device : connectedDevices) {
        // A connected device is listed only if the manager picks one of the configuration's
        // architecture ids for it, and that id becomes the destination's run architecture.
        final String single = AMDeviceManager.getInstance().selectSuitableArchitecture(device, archIds);
        if (single != null) {
          result.add(new IOSBuildDestination(targetDeviceSdk, architectures, new ArchitectureValue(single), new IOSBuildDestination.Device(device)));
        }
      }

      // With no usable connected device, a single device destination is added with the device type
      // but no actual device and the first architecture. getDefaultDestination treats this entry
      // specially.
      if (result.isEmpty()) {
        result.add(new IOSBuildDestination(targetDeviceSdk, architectures, architectures.get(0), new IOSBuildDestination.Device(deviceType)));
      }
    }

    if (targetSimulatorSdk != null) {
      final Set<ArchitectureValue> simulatorArchitectures = new LinkedHashSet<ArchitectureValue>();
      for (ArchitectureValue arch : architectures) {
        // Device architectures are mapped to simulator ones by bit width: 32 gives i386 and 64
        // gives x86_64, and other widths add nothing. The LinkedHashSet keeps first-seen order
        // without duplicates, so armv7, armv7s and arm64 give [i386, x86_64].
        switch (arch.getBits()) {
          case 32:
            simulatorArchitectures.add(ArchitectureValue.i386);
            break;
          case 64:
            simulatorArchitectures.add(ArchitectureValue.x86_64);
            break;
        }
      }

      for (SimulatorConfiguration configuration : SimulatorsRegistry.getInstance().getConfigurations()) {
        // Simulators whose version compares lower than the deployment target are skipped. For
        // example, a 7.1 simulator is skipped for a deployment target of 8.0.
        if (StringUtil.compareVersionNumbers(configuration.getVersion(), deploymentTarget) < 0) continue;
        // The simulator configuration decides from the device families and simulator architectures
        // whether it can run this product. A null result excludes it.
        final ArchitectureValue runArchitecture = configuration.getRunArchitectureIfCompatible(deviceFamilies, simulatorArchitectures);
        if (runArchitecture != null) {
          result.add(new IOSBuildDestination(targetSimulatorSdk, architectures, runArchitecture, IOSBuildDestination.Simulator.create(configuration)));
        }
      }
    }

    // Device destinations always come before simulator destinations in the result.
    return result;
  }

  @Nullable
  public BuildDestination getDefaultDestination(@Nullable XCBuildConfiguration config) {
    // The first destination wins unless it is an iOS device without a device object and such
    // devices are not allowed. If every entry is skipped, the first one is still returned, and an
    // empty list gives null. For example, [placeholder device, simulator] with the flag false
    // yields the simulator.
    List<BuildDestination> list = getDestinations(config);
    BuildDestination def = ContainerUtil.getFirstItem(list);
    for (BuildDestination it : list) {
      if (!allowUnconnectedDevices && it.isIOSDevice() && it.getIOSDevice() == null) {
        continue;
      }
      return it;
    }
    return def;
  }

  @Nullable
  public AppleSdk findAvailableSdk(@Nullable XCBuildConfiguration config) {
    // The lookup goes through three steps in order: the configuration's resolved base SDK, then
    // the first SDK of the platform matched by the raw base SDK setting, then the manager's
    // default SDK.
    if (config == null) return null;
    AppleSdk sdk = config.getBaseSdk();
    if (sdk != null) return sdk;

    String baseSdk = config.getBaseSdkBuildSetting().getString();
    ApplePlatform platform = AppleSdkManager.getInstance().findPlatformBySettingValue(baseSdk);
    if (platform != null) {
      sdk = ContainerUtil.getFirstItem(platform.getSdks());
      if (sdk != null) return sdk;
    }

    return AppleSdkManager.getInstance().getDefaultSdk();
  }
}
