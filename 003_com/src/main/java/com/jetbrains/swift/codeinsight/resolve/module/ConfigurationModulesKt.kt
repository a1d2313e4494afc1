/*
 * Returns the first non-null source module that any SwiftSourceModuleProvider extension builds for
 * the configuration, in list order, or null.
 */
@file:JvmName("ConfigurationModulesKt")

package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

internal fun createSourceModule(configuration: OCResolveConfiguration): SwiftSourceModule? {
  return SwiftSourceModuleProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.createSourceModule(configuration) }
}
