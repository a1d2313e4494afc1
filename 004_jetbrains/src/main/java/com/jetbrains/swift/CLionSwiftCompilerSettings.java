/*
 * Supplies the Swift toolchain path as the absolute form of SwiftSettings' active toolchain
 * directory, or null when none is active.
 */
package com.jetbrains.swift;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class CLionSwiftCompilerSettings extends SwiftCompilerSettings {
  @Nullable
  @Override
  public String getSwiftToolchainPath() {
    File toolchainDir = SwiftSettings.getInstance().getActiveToolchainDir();
    return toolchainDir != null ? toolchainDir.getAbsolutePath() : null;
  }
}
