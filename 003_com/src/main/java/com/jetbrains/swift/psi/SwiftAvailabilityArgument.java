/*
 * An availability argument with an optional string, platform name and platform version, each of
 * which may be missing.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftAvailabilityArgument extends SwiftPsiElement {
  @Nullable
  SwiftString getString();

  @Nullable
  SwiftPlatformName getPlatformName();

  @Nullable
  SwiftPlatformVersion getVersion();
}
