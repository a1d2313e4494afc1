/*
 * Creates the converter that turns Objective-C symbols into Swift-facing ones. getInstance fetches
 * the application-level service, and the class and its method are open so a registered subclass
 * can supply another converter.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverter
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcSymbolsConverterImpl

open class SwiftObjcSymbolsConverterFactory {
  /**
   * configuration is nullable here, though SwiftObjcSymbolTableProvider passes a non-null one.
   */
  open fun createSymbolConverter(project: Project,
                                 file: PsiFile,
                                 configuration: OCResolveConfiguration?): SwiftObjcSymbolsConverter =
    SwiftObjcSymbolsConverterImpl(project, file, configuration)

  companion object {
    @JvmStatic
    fun getInstance(): SwiftObjcSymbolsConverterFactory = service()
  }
}
