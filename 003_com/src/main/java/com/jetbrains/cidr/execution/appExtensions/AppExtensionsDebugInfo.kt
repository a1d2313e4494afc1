package com.jetbrains.cidr.execution.appExtensions

import com.jetbrains.cidr.execution.simulatorSupport.HostApplicationInfo
import java.io.File

/**
 * What a run that debugs an application extension needs: the extension, how Xcode debugs its type, its executable,
 * the other extensions embedded in the app, the host application to launch it in, and that launch's environment
 * and arguments.
 */
data class AppExtensionsDebugInfo(
  val mainExtensionInfo: ApplicationExtensionInfo,
  val mainExtensionDebugMode: ApplicationExtensionDebugMode,
  val mainExtensionExecutableFile: File?,
  val embeddedAppExtensionInfoList: List<ApplicationExtensionInfo>,
  val hostApplicationInfo: HostApplicationInfo,
  val envs: Map<String, String>,
  val programParameters: List<String>,
)
