package com.jetbrains.cidr.xcode;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The log of the Xcode project model.
 */
public final class XCLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.xcode");

  private XCLog() {
  }
}
