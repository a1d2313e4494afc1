package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;

/**
 * The Xcode installation in use, as the IDE side sees it: also whether it is broken (missing, or its version
 * unreadable), which stops the work that needs Xcode.
 */
public class Xcode extends XcodeBase {
  public Xcode() {
  }

  public Xcode(@NotNull XcodeInstallation installation) {
    super(installation);
  }

  /** The application's {@link XcodeBase} service, which is an {@code Xcode}. */
  @NotNull
  public static Xcode getInstance() {
    return (Xcode)XcodeBase.getInstance();
  }

  public boolean isBroken() {
    return !getInstallation().isValid();
  }
}
