/*
 * Adapts a SwiftChangeMethodInfo to the platform ChangeInfo interface by comparing it with the
 * existing callable symbol once, at construction. The name, return-type, async and throw-kind
 * flags come from direct field comparisons. The init block walks the parameters to work out the
 * name, type and set-or-order flags, which the getters then only report.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.lang.Language
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.refactoring.changeSignature.ParameterInfo
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.symbols.SwiftCallableSymbol

class SwiftChangeInfo(val methodInfo: SwiftChangeMethodInfo, val callable: SwiftCallableDeclaration<*>, symbol: SwiftCallableSymbol) : ChangeInfo {
  private val parameterTypesChanged: Boolean
  private val parameterNamesChanged: Boolean
  private val parameterSetChanged: Boolean

  private val nameChanged = methodInfo.functionName != symbol.name
  /**
   * The new return type is compared with the image of the symbol's declared type.
   */
  private val returnTypeChanged = methodInfo.returnType != symbol.swiftDeclaredType.image
  val isAsyncChanged: Boolean = methodInfo.asyncThrowsKind.isAsync != symbol.isAsync
  val isThrowKindChanged: Boolean = methodInfo.asyncThrowsKind.throwKind != symbol.throwKind

  init {
    var names = false
    var types = false
    var order = false

    // Old and new parameters are compared position by position. A different count, or any new
    // parameter whose index differs from its position, counts as a reorder and ends the scan. For
    // example, old (a, b) and new [b with index 1, a with index 0] stop at position 0, where 1 !=
    // 0.
    val oldInfos = symbol.toParameterInfos()

    if (oldInfos.size == methodInfo.parameters.size) {
      for (index in methodInfo.parameters.indices) {
        val newParam = methodInfo.parameters[index]
        if (newParam.index != index) {
          order = true
          break
        }
        else {
          if (newParam.externalName != oldInfos[index].externalName) {
            names = true
          }

          if (newParam.type != oldInfos[index].type) {
            types = true
          }
        }
      }
    }
    else {
      order = true
    }

    // A reorder or a change in the parameter set also reports names and types as changed, so it
    // implies all three parameter flags.
    parameterNamesChanged = order || names
    parameterTypesChanged = order || types

    parameterSetChanged = order
  }

  override fun getMethod(): PsiElement = callable

  override fun isGenerateDelegate() = false

  override fun getNewName(): String = methodInfo.functionName

  override fun isParameterTypesChanged() = parameterTypesChanged

  override fun getNewParameters(): Array<ParameterInfo> {
    // All parameters are returned, including those whose isAvailable is false.
    return methodInfo.parameters.toTypedArray()
  }

  override fun isParameterSetOrOrderChanged() = parameterSetChanged

  override fun isReturnTypeChanged() = returnTypeChanged

  override fun isParameterNamesChanged() = parameterNamesChanged

  override fun isNameChanged() = nameChanged

  override fun getLanguage(): Language = SwiftLanguage.INSTANCE
}
