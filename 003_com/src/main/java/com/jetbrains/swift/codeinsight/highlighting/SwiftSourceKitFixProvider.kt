/*
 * Gathers every registered SwiftSourceKitFixExtension and asks them whether a diagnostic
 * description is ignored and which fixes apply to it.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

object SwiftSourceKitFixProvider {

  private val EP_NAME = ExtensionPointName.create<SwiftSourceKitFixExtension>("swift.lang.sourceKitFixExtension")
  /**
   * Read once when the object is first initialized; the list is not reloaded afterwards.
   */
  private val allExtensions: List<SwiftSourceKitFixExtension> = EP_NAME.extensionList

  fun fixShouldBeIgnored(description: String): Boolean {
    // Ignored if any extension says so; with no extensions this returns false.
    return allExtensions.any { it.isIgnoredFix(description) }
  }

  /**
   * Joins the fixes of every extension whose isAvailable accepts the description, in extension
   * order; the result is empty if none accepts.
   */
  fun getAvailableFixes(description: String, elementAt: PsiElement, fixGroup: SwiftSourceKitFix.FixGroup): List<SwiftSourceKitFix> {
    return allExtensions
      .asSequence()
      .filter {
        it.isAvailable(description)
      }
      .flatMap {
        it.getFixes(elementAt, fixGroup)
      }
      .toList()
  }

}
