package com.jetbrains.cidr.execution.appExtensions

/**
 * What the extension-point specs say about one extension type: its debug mode, and the post-launch
 * action to run for each host application bundle id ("" for any host).
 */
data class ApplicationExtensionTypeDebugInfo(
  val debugMode: ApplicationExtensionDebugMode,
  val postLaunchActionsMap: MutableMap<String, String>
)
