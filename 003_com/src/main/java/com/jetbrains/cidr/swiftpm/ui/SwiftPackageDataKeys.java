package com.jetbrains.cidr.swiftpm.ui;

import com.intellij.openapi.actionSystem.DataKey;

/** Data keys of the Swift package views: whether the selection lies in a Swift package. */
public final class SwiftPackageDataKeys {
  private SwiftPackageDataKeys() {}

  public static final DataKey<Boolean> IS_IN_SWIFT_PACKAGE = DataKey.create(SwiftPackageDataKeys.class.getSimpleName() + ".IS_IN_SWIFT_PACKAGE");
}
