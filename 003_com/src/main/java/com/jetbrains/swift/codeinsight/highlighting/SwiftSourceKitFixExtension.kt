/*
 * Extension point contract that lets plugins supply SwiftSourceKitFix objects for diagnostics,
 * chosen by the diagnostic's description text.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface SwiftSourceKitFixExtension {
  companion object {
    internal val EP_NAME = ExtensionPointName.create<SwiftSourceKitFixExtension>("swift.lang.sourceKitFixExtension")
  }

  /**
   * By default no description is ignored.
   */
  fun isIgnoredFix(description: String): Boolean {
    return false
  }

  fun isAvailable(description: String): Boolean

  fun getFixes(element: PsiElement, fixGroup: SwiftSourceKitFix.FixGroup): List<SwiftSourceKitFix>

}
