/*
 * Holds the shared logger for simulator session messages in this package.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.diagnostic.Logger;

public class OCSimulatorLog {
  public static final Logger LOG = Logger.getInstance("#" + OCSimulatorLog.class.getPackage().getName() + ".simulator");
}
