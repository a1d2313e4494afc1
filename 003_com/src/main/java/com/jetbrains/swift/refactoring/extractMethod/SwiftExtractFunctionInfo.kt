/*
 * Gathers everything the function generator needs, pairing the signature description with values
 * read once from a code-fragment analysis when the object is built.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.symbols.SwiftExecutionContext
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftExtractFunctionInfo(val methodInfo: SwiftChangeMethodInfo,
                               fragmentInfo: SwiftCodeFragmentInfo) {
  val isClosure: Boolean = fragmentInfo.isClosure
  val anchor: PsiElement = fragmentInfo.anchor
  val containingType: SwiftTypeSymbol? = fragmentInfo.containingType
  val qualifier: String? = fragmentInfo.qualifier
  /**
   * The out-variable list and the shadow list are both built when this object is constructed, not
   * on each access.
   */
  val outVariablesInfo: List<ExtractMethodOutVariableInfo> = fragmentInfo.createOutVariablesInfo()
  /**
   * A return is added only when the fragment has a return type and its extraction kind is
   * NestedTail; a fragment with no return type never gets one.
   */
  val mustAddReturn: Boolean = fragmentInfo.returnType != null && fragmentInfo.extractionKind == SwiftCodeFragmentInfo.ExtractionKind.NestedTail
  val executionContext: SwiftExecutionContext = fragmentInfo.executionContext
  val isStatic: Boolean = fragmentInfo.isStatic
  val shadowInfo: List<ExtractFunctionShadowInfo> = fragmentInfo.createShadowInfo()
}
