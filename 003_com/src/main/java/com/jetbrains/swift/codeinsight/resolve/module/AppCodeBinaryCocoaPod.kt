/*
 * Decides whether an empty source module should be treated as hidden because a CocoaPods binary
 * plugin is enabled. The check holds only when the configuration's build configuration comes from
 * a file named "Pods", the workspace holds at least two projects, and the Podfile text contains
 * one of two binary markers. The result is cached per configuration.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.xcode.model.XcodeMetaData

/**
 * All three conditions must hold; a non-empty or non-source module short-circuits before the
 * Podfile check runs.
 */
fun isSourceModuleHiddenByCocoapodsBinaryPlugin(module: SwiftModule, configuration: OCResolveConfiguration): Boolean {
  return module.isSourceModule() && module.isEmpty() &&
         isPodWithCocoaPodsBinaryEnabled(configuration)
}

private fun isPodWithCocoaPodsBinaryEnabled(configuration: OCResolveConfiguration) : Boolean =
  CachedValuesManager.getManager(configuration.project).getCachedValue(configuration) {
    // The read action is needed because computePodWithCocoaPodsBinaryEnabled asserts read access.
    CachedValueProvider.Result(runReadAction { computePodWithCocoaPodsBinaryEnabled(configuration) },
                               OCWorkspace.getInstance(configuration.project).modificationTrackers.resolveConfigurationsTracker)
  }

internal fun computePodWithCocoaPodsBinaryEnabled(configuration: OCResolveConfiguration): Boolean {
  ApplicationManager.getApplication().assertReadAccessAllowed()
  if (!FileUtil.namesEqual(XcodeMetaData.getInstance(configuration).getBuildConfigurationFor(configuration)?.file?.name,
                           "Pods")) return false
  // A workspace with only the Pods project has size 1 and returns false.
  if (XcodeMetaData.getInstance(configuration.project).workspaceProjects.size < 2) return false
  val text = CocoaPodsUtils.findPodFile(configuration.project)?.text ?: return false
  // A plain substring match, so a marker found anywhere in the text, comments included, counts.
  return text.contains("all_binary!") || text.contains(":binary => true")
}
