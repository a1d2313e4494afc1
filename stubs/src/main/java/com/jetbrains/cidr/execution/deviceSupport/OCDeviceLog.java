// Stand-in for the native device service: its log.
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.diagnostic.Logger;

public final class OCDeviceLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.execution.deviceSupport");

  private OCDeviceLog() {
  }
}
