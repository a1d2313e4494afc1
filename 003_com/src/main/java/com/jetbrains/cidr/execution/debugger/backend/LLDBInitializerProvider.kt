/*
 * Extension point that supplies an LLDB Python script path and optional step-into, step-over and
 * step-out class names. It is registered under EP_NAME.
 */
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.openapi.extensions.ExtensionPointName

interface LLDBInitializerProvider {

  val pythonScriptPath: String

  val stepIntoClassName: String?

  val stepOverClassName: String?

  val stepOutClassName: String?

  companion object {
    val EP_NAME = ExtensionPointName.create<LLDBInitializerProvider>("appcode.lldbInitializerProvider")
  }
}
