package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.BaseBuildConfiguration
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration

/**
 * LLDB set up for an Xcode project: the build the debugged program comes from (null when attaching to a process of
 * unknown origin) and whether the program runs on another host (a device) or on this Mac.
 */
open class AppCodeLLDBDriverConfiguration @JvmOverloads constructor(
  val project: Project,
  val buildConfiguration: BaseBuildConfiguration?,
  val isRemote: Boolean = true,
) : LLDBDriverConfiguration()
