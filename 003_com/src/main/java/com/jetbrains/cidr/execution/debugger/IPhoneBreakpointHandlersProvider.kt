/*
 * Extension point for plugins that add breakpoint handlers to a CidrDebugProcess, given the
 * handlers it already has. Implementations are looked up through EP_NAME.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.breakpoints.XBreakpointHandler

interface IPhoneBreakpointHandlersProvider {

  fun getAdditionalHandlers(process: CidrDebugProcess, originalHandlers: Array<XBreakpointHandler<*>>): List<XBreakpointHandler<*>>

  companion object {

    val EP_NAME: ExtensionPointName<IPhoneBreakpointHandlersProvider> = ExtensionPointName.create("appcode.breakpointHandlersProvider")
  }
}
