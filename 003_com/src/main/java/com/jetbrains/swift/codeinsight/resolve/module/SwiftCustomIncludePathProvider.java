/*
 * Extension point through which plugins add extra library search paths for a resolve
 * configuration, registered under cidr.lang.swiftCustomIncludePathProvider.
 */
package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftCustomIncludePathProvider {

  ExtensionPointName<SwiftCustomIncludePathProvider> EP_NAME =
    ExtensionPointName.create("cidr.lang.swiftCustomIncludePathProvider");

  @NotNull
  List<String> getCustomLibrarySearchPaths(@NotNull OCResolveConfiguration configuration);
}
