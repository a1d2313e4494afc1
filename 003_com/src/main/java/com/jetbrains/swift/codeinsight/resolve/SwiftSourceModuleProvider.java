/*
 * Extension point through which a SwiftModule is provided for a resolve configuration. isAvailable
 * tells whether a provider applies, and createModule may return null.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSourceModuleProvider {
  ExtensionPointName<SwiftSourceModuleProvider> EP_NAME = ExtensionPointName.create("cidr.lang.swiftSourceModuleProvider");

  boolean isAvailable(@NotNull OCResolveConfiguration rc);

  @Nullable
  SwiftModule createModule(@NotNull OCResolveConfiguration rc);
}
