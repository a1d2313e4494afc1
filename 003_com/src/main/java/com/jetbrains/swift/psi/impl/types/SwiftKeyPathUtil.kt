/*
 * Works out the root and value types of Swift key-path types, whether given as a single-argument
 * function type or as one of the key-path classes. extractKeyPathParameters resolves the type and
 * sends it to the function or class path, and the class path reads the generic substitutions of
 * the resolved symbol. inferContainingKeyPathExpectedRoots uses it to collect candidate root types
 * for the key-path expression that encloses an element. A generic parameter count that doesn't fit
 * the key-path class is logged as an error and gives null.
 */
@file:JvmName("SwiftKeyPathUtil")

package com.jetbrains.swift.psi.impl.types

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.sequences.emptySequence

fun extractKeyPathParameters(
  possibleKeyPathType: SwiftType,
  project: Project
): KeyPathParameters? {
  // Any type other than a function or class type, after resolving, gives null.
  return when (val type = possibleKeyPathType.resolveType()) {
    is SwiftFunctionType -> extractKeyPathParametersFromFunction(type)
    is SwiftClassType -> extractKeyPathParametersFromClassType(type, project)
    else -> null
  }
}

private fun extractKeyPathParametersFromFunction(possibleKeyPathType: SwiftFunctionType): KeyPathParameters? {
  val domain = possibleKeyPathType.domain
  if (domain.itemCount() != 1) {
    return null
  }
  // For a function type such as (Person) -> String, the single parameter Person becomes the root
  // and the function's image becomes the value. Zero or several parameters, or a parameter that
  // isn't a class type, give null.
  val root = domain[0].swiftType as? SwiftClassType ?: return null
  return KeyPathParameters(root, possibleKeyPathType.image)
}

private fun extractKeyPathParametersFromClassType(possibleKeyPathType: SwiftClassType, project: Project): KeyPathParameters? {
  val symbolResult = possibleKeyPathType.advancedResolve().asSymbolResult() ?: return null
  val result = symbolResult.symbol as SwiftTypeSymbol
  val substitutor = symbolResult.substitutor
  return when {
    // These three classes must have exactly two generic parameters. The first one's substitution
    // becomes the root and the second one's becomes the value.
    result.hasQualifiedName(SwiftCommonClassNames.keyPath, project)
    || result.hasQualifiedName(SwiftCommonClassNames.writableKeyPath, project)
    || result.hasQualifiedName(SwiftCommonClassNames.referenceWritableKeyPath, project) -> {
      val genericParameters = result.genericParameters
      if (genericParameters.size != 2) {
        logMismatch(result)
        return null
      }
      val root = substitutor.getSubstitution(genericParameters[0] as SwiftGenericSymbol)
      val value = substitutor.getSubstitution(genericParameters[1] as SwiftGenericSymbol)
      KeyPathParameters(root, value)
    }
    // A partial key path carries only a root, so the value is null. A root substitution that isn't
    // a class type leaves the root null but still returns parameters.
    result.hasQualifiedName(SwiftCommonClassNames.partialKeyPath, project) -> {
      val genericParameters = result.genericParameters
      if (genericParameters.size != 1) {
        logMismatch(result)
        return null
      }
      val root = substitutor.getSubstitution(genericParameters[0] as SwiftGenericSymbol)?.asSwiftClassType()
      KeyPathParameters(root, null)
    }
    else -> return null
  }
}

fun SwiftType.isWritableKeyPath(project: Project): Boolean {
  val aClass = SwiftTypeUtil.resolveClassTypeSymbol(this) ?: return false
  // Plain and partial key paths give false, as do types whose class symbol doesn't resolve.
  return aClass.hasQualifiedName(SwiftCommonClassNames.writableKeyPath, project) ||
         aClass.hasQualifiedName(SwiftCommonClassNames.referenceWritableKeyPath, project)
}

fun PsiElement.inferContainingKeyPathExpectedRoots(incompleteCode: Boolean): Sequence<SwiftType> {
  val keyPath = SwiftPsiUtil.getContainingKeyPathExpression(this) ?: return emptySequence()
  // Optionals are unwrapped, so an expected KeyPath<A, B>? still yields A. Expected types that
  // aren't key paths or have no root are dropped. The sequence is lazy.
  return SwiftExpectedTypeProvider.getExpectedTypes(keyPath, incompleteCode)
    .asSequence()
    .map { it.type.unwrapOptional() }
    .mapNotNull { extractKeyPathParameters(it, project)?.root }
}

private fun logMismatch(symbol: SwiftTypeSymbol) {
  OCLog.LOG.error(
    "Unexpected generic parameters for " + symbol.presentableText + ": " +
    symbol.genericParameters.joinToString { (it as SwiftGenericParameterSymbol).name }
  )
}
