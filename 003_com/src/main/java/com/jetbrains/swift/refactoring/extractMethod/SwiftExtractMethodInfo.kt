/*
 * Bundles the signature info for a method being extracted with values read once, during
 * construction, from the code fragment description, so later reads of these fields return those
 * snapshots.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftExtractMethodInfo(val methodInfo: SwiftChangeMethodInfo, fragmentInfo: SwiftCodeFragmentInfo) {
  val isClosure = fragmentInfo.isClosure
  val anchor: PsiElement = fragmentInfo.anchor
  val containingType: SwiftTypeSymbol? = fragmentInfo.containingType
  val qualifier: String? = fragmentInfo.qualifier
  /**
   * Built by calls on the fragment info, like the shadow list below, so each list is created once
   * per instance.
   */
  val outVariablesInfo: List<ExtractMethodOutVariableInfo> = fragmentInfo.createOutVariablesInfo()
  val canThrow = fragmentInfo.canThrow
  val isStatic = fragmentInfo.isStatic
  val shadowInfo: List<ExtractMethodShadowInfo> = fragmentInfo.createShadowInfo()
}
