/*
 * Supplies the LLVM target triple for a resolve configuration from its Xcode build settings. It
 * clears its cached SDK info whenever a workspace change reports changed build settings.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent
import com.jetbrains.cidr.xcode.model.XcodeProjectListener
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers

class AppCodeSdkInfoManager(project: Project) : SdkInfoManagerImpl() {
  /**
   * The subscription is made at construction on a project message bus connection, so clearing
   * starts only once this manager exists.
   */
  init {
    XcodeProjectTrackers.subscribe(project.messageBus.connect(), object : XcodeProjectListener {
      override fun workspaceChanged(event: XcodeProjectEvent) {
        if (event.buildSettingsChanged) {
          clearCache()
        }
      }
    })
  }

  override fun computeLLVMTargetTriple(configuration: OCResolveConfiguration): String? {
    // With no build settings there is no triple, and the result is null.
    val buildSettings = XcodeMetaData.getInstance(configuration).getBuildSettings(configuration) ?: return null


    return convertLLVMTargetTripleToString(buildSettings.llvmTargetTripleVendor, buildSettings.llvmTargetTripleOsVersion,
                                           buildSettings.llvmTargetTripleSuffix)
  }
}
