/*
 * Builds Swift bridging symbols for source and framework modules, always passing the Xcode base
 * path as the only ignored header directory.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols

fun SwiftSourceModule.buildBridgingSymbolsForXcode(): SwiftBridgingSymbols =
  buildBridgingSymbols(this, ignoredHeaderDirectories())

fun SwiftObjcFrameworkModule.buildBridgingSymbolsForXcode(configuration: OCResolveConfiguration): SwiftBridgingSymbols =
  buildBridgingSymbols(this, configuration, ignoredHeaderDirectories(), files)

/**
 * The list is rebuilt on each call, so it reads the Xcode base path at that moment.
 */
private fun ignoredHeaderDirectories() = listOf(Xcode.getInstance().basePath)
