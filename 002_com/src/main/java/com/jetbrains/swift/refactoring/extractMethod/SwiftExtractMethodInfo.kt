/*
 * Holds the settings for an extracted Swift function: the chosen name, parameters and access
 * level, plus anchor, throwing, static, out-variable and shadowing data copied once from a
 * SwiftCodeFragmentInfo at construction. All fields are read-only, so the fragment's out-variable
 * and shadow lists are built a single time. getGenericsInfo then reduces the anchor callable's
 * generic signature to what the new function's parameter and return types need.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftGenericParametersInfoImpl

class SwiftExtractMethodInfo(
  functionName: String,
  parameterInfo: List<ExtractMethodParameterInfo>,
  visibility: SwiftAccessLevel,
  fragmentInfo: SwiftCodeFragmentInfo) {
  val functionName: String
  val parameterInfo: List<ExtractMethodParameterInfo>
  val visibility: SwiftAccessLevel
  val anchor: PsiElement
  val qualifier: String?
  val outVariablesInfo: List<ExtractMethodOutVariableInfo>
  val canThrow: Boolean
  val hasMissingTry: Boolean
  val isStatic: Boolean
  val shadowInfo: List<ExtractMethodShadowInfo>

  init {
    this.functionName = functionName
    this.parameterInfo = parameterInfo
    this.visibility = visibility
    anchor = fragmentInfo.anchor
    qualifier = fragmentInfo.qualifier
    // Built here once; later changes to the fragment are not reflected in this object.
    outVariablesInfo = fragmentInfo.createOutVariablesInfo()
    canThrow = fragmentInfo.canThrow
    hasMissingTry = fragmentInfo.hasMissingTry
    isStatic = fragmentInfo.isStatic
    shadowInfo = fragmentInfo.createShadowInfo()
  }

  // Keeps only the anchor's generic parameters (and their requirements) that the
  // available parameters or the return type actually use.
  fun getGenericsInfo(returnType: SwiftType): SwiftGenericParametersInfo {
    // A non-callable anchor, or one without a callable symbol, contributes no generics at all.
    val declaration = anchor as? SwiftCallableDeclaration ?: return SwiftGenericParametersInfo.EMPTY

    val genericsInfo = (declaration.swiftSymbol as SwiftCallableSymbol?)?.genericParametersInfo ?: return SwiftGenericParametersInfo.EMPTY

    val anchorGenerics = genericsInfo.genericParameters

    val generics = mutableSetOf<SwiftGenericParameterSymbol>()
    val visitor = object : GenericParameterSearcher() {
      override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean {
        if (symbol in anchorGenerics) {
          generics += symbol
        }
        return true
      }
    }
    // Unavailable parameters are skipped, so a generic used only by them is not carried over.
    for (parameter in parameterInfo.filter { it.isAvailable }) {
      parameter.type.accept(visitor)
    }
    returnType.accept(visitor)

    // Example: anchor <T, U>, parameters use T, return type Int, so this list is [U].
    val missingParameters = anchorGenerics.filter { !generics.contains(it) }

    val requirementsVisitor = object : GenericParameterSearcher() {
      override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean = symbol !in missingParameters

    }

    // With missing [U], a requirement U: Equatable is dropped and T: Hashable kept, because the
    // visitor answers false on U.
    val requirements = genericsInfo.requirements.filter {
      it.expectedType.accept(requirementsVisitor) && it.targetType.accept(requirementsVisitor)
    }
    // The set keeps insertion order, so generics follow the order they were first met, not the
    // anchor's order.
    return SwiftGenericParametersInfoImpl(generics.toList(), requirements)
  }
}
