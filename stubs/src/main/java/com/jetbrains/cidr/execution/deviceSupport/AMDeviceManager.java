// Stand-in for the native device service: the list of connected devices (none here) and the architecture choices.
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.util.Pair;
import com.intellij.util.messages.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMDeviceManager {
  public static final Topic<AMDeviceListener> DEVICE_LISTENER_TOPIC = Topic.create("AMDevice", AMDeviceListener.class);
  private static final AMDeviceManager INSTANCE = new AMDeviceManager();
  private static final List<String> DEVICE_ARCHITECTURES = List.of("arm64", "arm64e", "armv7", "armv7s");

  private final List<AMDevice> myDevices = new CopyOnWriteArrayList<>();

  public static AMDeviceManager getInstance() {
    return INSTANCE;
  }

  public List<AMDevice> getDevices() {
    return new ArrayList<>(myDevices);
  }

  public List<AMDevice> getMatchingDevices(AMDevice.Type type, Object targetVersion) {
    List<AMDevice> result = new ArrayList<>();
    for (AMDevice device : myDevices) {
      if (type == null || type == AMDevice.Type.IOS_ANY || device.getDeviceType() == type) result.add(device);
    }
    return result;
  }

  /** The device's own architecture when the build has it, else the best fallback of the build's. */
  public String selectSuitableArchitecture(AMDevice device, Collection<String> buildArchIds) {
    String arch = device.getCpuArchitecture();
    return arch != null && buildArchIds.contains(arch) ? arch : selectSuitableFallbackArchitecture(buildArchIds);
  }

  public static String selectSuitableFallbackArchitecture(Collection<String> buildArchIds) {
    for (String arch : DEVICE_ARCHITECTURES) {
      if (buildArchIds.contains(arch)) return arch;
    }
    return buildArchIds.isEmpty() ? DEVICE_ARCHITECTURES.get(0) : buildArchIds.iterator().next();
  }

  public static List<String> getAllDeviceArchitectures() {
    return DEVICE_ARCHITECTURES;
  }

  /** The user's and Xcode's device-support folder names for a device type. */
  public static Pair<String, String> getUserAndSystemDeviceSupportDirectoryNames(AMDevice.Type type) {
    String name = type == AMDevice.Type.TV ? "tvOS DeviceSupport" : type == AMDevice.Type.WATCH ? "watchOS DeviceSupport" : "iOS DeviceSupport";
    String platform = type == AMDevice.Type.TV ? "AppleTVOS" : type == AMDevice.Type.WATCH ? "WatchOS" : "iPhoneOS";
    return Pair.create(name, "Platforms/" + platform + ".platform/DeviceSupport");
  }

  public static File findSymbolsDirectoryOrShowError(AMDevice device) {
    return null;
  }

  /** The object the device framework calls back on; plain here. */
  public com.intellij.ui.mac.foundation.ID createServiceDelegate() {
    return com.intellij.ui.mac.foundation.Foundation.register(this);
  }
}
