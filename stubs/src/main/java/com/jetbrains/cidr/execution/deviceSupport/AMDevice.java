// Stand-in for the native device service (MobileDevice): a connected iOS/tvOS device. No devices are connected in
// this host; the members say what a device is and do nothing on it.
package com.jetbrains.cidr.execution.deviceSupport;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AMDevice {
  public enum Type {
    IOS_ANY("iPhone OS"), IPHONE("iPhone OS"), IPAD("iPhone OS"), TV("Apple TV OS"), WATCH("Watch OS");

    private final String nativeType;

    Type(String nativeType) {
      this.nativeType = nativeType;
    }

    /** The platform name the device framework uses for this type. */
    public String getNativeType() {
      return nativeType;
    }
  }

  private final AtomicInteger myLocks = new AtomicInteger();

  public abstract String getName();

  public abstract String getDeviceIdentifier();

  public abstract String getSerialNumber();

  /** The serial number as the device framework takes it (an NSString). */
  public com.intellij.ui.mac.foundation.ID getSerialNumberNSString() {
    return com.intellij.ui.mac.foundation.Foundation.nsString(getSerialNumber());
  }

  public abstract Type getDeviceType();

  public abstract String getCpuArchitecture();

  /** Whether the device shows in the device lists; none is connected here. */
  public boolean isVisible() {
    return isConnected();
  }

  public boolean isConnected() {
    return false;
  }

  public String getOsVersion() {
    return null;
  }

  public boolean isPasscodeLocked() {
    return false;
  }

  public boolean isLocked() {
    return myLocks.get() > 0;
  }

  public void lock(boolean allowConcurrentSessions) throws AMDeviceException {
    if (!allowConcurrentSessions && isLocked()) throw new AMDeviceException("Device " + getName() + " is busy");
    myLocks.incrementAndGet();
  }

  public void unlock() {
    myLocks.updateAndGet(n -> Math.max(0, n - 1));
  }

  public void simulateLocation(double latitude, double longitude) throws AMDeviceException {
    throw new AMDeviceException("Location simulation needs a connected device");
  }

  /** Copies a file of an app's container on the device to a local path. */
  public void downloadFile(String devicePath, String localPath, boolean overwrite, String bundleId) throws AMDeviceException {
    throw new AMDeviceException("Can't download " + devicePath + " of " + bundleId + ": it needs a connected device");
  }

  public void stopLocationSimulation() throws AMDeviceException {
  }

  public void stopDebugserver(int debugServerId) {
  }
}
