/*
 * Builds the source text of a call that forwards to an overridden member, such as "super.foo(a: a,
 * &b)" or "super[i]", either from a PSI declaration or from a symbol with optional replacement
 * parameter names. Both paths go through the same steps in order: appendPrefix writes the optional
 * async/throws text, "super", the dot, the escaped name and the opening bracket. Then one argument
 * per parameter is written, with commas between them, and appendSuffix closes the bracket. Spacing
 * around commas and argument colons follows the code style settings of the given file.
 */
@file:JvmName("SwiftSuperCallUtils")

package com.jetbrains.swift.lang.generate

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftInvokableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol

/**
 * Returns text such as "super.foo(x: x)", or "foo(x: x)" when withSuper is false; this path never
 * adds async/throws text.
 */
fun SwiftCallableDeclaration<*>.buildSuperCallText(withSuper: Boolean): String {
  val sb = StringBuilder()
  sb.appendSuperCall(this, withSuper)
  return sb.toString()
}

private fun StringBuilder.appendSuperCall(declaration: SwiftCallableDeclaration<*>, withSuper: Boolean) {
  val declarationKind = declaration.declarationKind

  val file = declaration.containingFile
  appendPrefix(this, declarationKind, declaration.name.orEmpty(), withSuper, SwiftAsyncThrowsKind.NONE)

  // Only kinds in CALLABLE_MEMBERS get arguments, and a missing parameter clause gives empty
  // brackets, for example "super.foo()".
  if (declarationKind in SwiftDeclarationKind.CALLABLE_MEMBERS) {
    declaration.parameterClause?.parameterList?.forEachIndexed { i, parameter ->
      if (i > 0) {
        appendArgumentComma(this, file)
      }
      val isInout = parameter.isInout
      val externalName = parameter.externalNameIdentifier?.text
      val internalName = parameter.name
      appendArgument(this, isInout, externalName, internalName, file)
    }
  }

  appendSuffix(this, declarationKind)
}

fun buildSuperCallText(
  symbol: SwiftMemberSymbol,
  parameterNames: List<SwiftParameterName>?,
  file: PsiFile
): String {
  val sb = StringBuilder()
  sb.appendSuperCall(symbol, parameterNames, file)
  return sb.toString()
}

fun StringBuilder.appendSuperCall(symbol: SwiftMemberSymbol, parameterNames: List<SwiftParameterName>?, file: PsiFile) {
  // Only invokable symbols contribute async/throws text, which appendPrefix writes before "super".
  val asyncThrowsKind = if (symbol is SwiftInvokableSymbol) symbol.getAsyncThrowsKind() else SwiftAsyncThrowsKind.NONE
  val declarationKind = symbol.declarationKind

  appendPrefix(this, declarationKind, symbol.name, true, asyncThrowsKind)

  // Only callable symbols get arguments, and these are read from the domain of their declared
  // function type.
  if (symbol is SwiftCallableSymbol) {
    addCallSuperText(this, symbol.swiftDeclaredType.domain, parameterNames, file)
  }
  appendSuffix(this, symbol.declarationKind)
}

private fun addCallSuperText(
  sb: StringBuilder,
  domain: SwiftFunctionDomainType,
  parameterNames: List<SwiftParameterName>?,
  file: PsiFile
) {
  // When parameterNames is given, it needs at least itemCount entries in the same order. Each item
  // is cast to ParameterItem, so any other kind of item throws ClassCastException.
  for (i in 0..<domain.itemCount()) {
    if (i > 0) {
      appendArgumentComma(sb, file)
    }
    val parameterItem = domain[i] as SwiftFunctionDomainType.ParameterItem
    val isInout = parameterItem.swiftType.isInout()

    // When parameterNames is given, its entries replace the names of the type item at the same
    // index.
    val externalName = if (parameterNames != null) parameterNames[i].externalName else parameterItem.externalName
    val internalName = if (parameterNames != null) parameterNames[i].internalName else parameterItem.internalName
    appendArgument(sb, isInout, externalName, internalName, file)
  }
}

@NlsSafe
private fun appendPrefix(
  sb: StringBuilder,
  declarationKind: SwiftDeclarationKind,
  name: String,
  withSuper: Boolean,
  asyncThrowsKind: SwiftAsyncThrowsKind
) {
  // The async/throws text and "super" appear only together, and only when withSuper is true.
  if (withSuper) {
    when (asyncThrowsKind) {
      SwiftAsyncThrowsKind.NONE -> {}
      else -> sb.append(SwiftPresentationUtil.getAsyncThrowsCallText(asyncThrowsKind))
    }
    sb.append("super")
  }
  when (declarationKind) {
    // A subscript writes no name, which gives "super[" and then the arguments.
    SwiftDeclarationKind.subscript -> {
      sb.append("[")
    }
    SwiftDeclarationKind.method,
    SwiftDeclarationKind.initializer -> {
      if (withSuper) {
        sb.append(".")
      }
      sb.append(SwiftNameUtil.escapeName(name, EscapeKind.qualifiedRef))
      sb.append("(")
    }

    else -> {
      if (withSuper) {
        sb.append(".")
      }
      sb.append(SwiftNameUtil.escapeName(name, EscapeKind.qualifiedRef))
    }
  }
}

/**
 * This must mirror the bracket choice in appendPrefix for each kind.
 */
private fun appendSuffix(sb: StringBuilder, declarationKind: SwiftDeclarationKind) {
  when (declarationKind) {
    SwiftDeclarationKind.subscript -> {
      sb.append("]")
    }
    SwiftDeclarationKind.method,
    SwiftDeclarationKind.initializer -> {
      sb.append(")")
    }
    else -> {}
  }
}

private fun appendArgument(
  sb: StringBuilder,
  isInout: Boolean,
  name: String?,
  internalName: String?,
  file: PsiFile
) {
  // An inout argument gets "&" before its value, as in "&x" or "label: &x".
  val inout = if (isInout) "&" else ""

  // An unlabeled argument writes only its value. If both names are null or empty, nothing is
  // written for it.
  if (name.isNullOrEmpty()) {
    if (!internalName.isNullOrEmpty()) {
      sb.append(inout)
        .append(SwiftNameUtil.escapeName(internalName, EscapeKind.nonQualifiedRef))
    }
  }
  else {
    // Labeled argument; the value falls back to the label when there is no internal name
    sb.append(SwiftNameUtil.escapeName(name, EscapeKind.parameterDeclaration))
    // The "&" is passed here so that it lands after the colon. For example, label "a" with no
    // internal name gives "a: a", or "a: &a" when inout.
    appendColon(sb, file, inout)
    sb.append(SwiftNameUtil.escapeName(internalName.takeIf { !it.isNullOrEmpty() } ?: name, EscapeKind.nonQualifiedRef))
  }
}

private fun appendArgumentComma(
  sb: StringBuilder,
  context: PsiFile
) {
  // Comma spacing comes from the common language settings. For example, with only
  // SPACE_AFTER_COMMA set, two arguments read "a, b".
  val commonSettings: CommonCodeStyleSettings = CodeStyle.getLanguageSettings(context)
  if (commonSettings.SPACE_BEFORE_COMMA) {
    sb.append(" ")
  }
  sb.append(",")
  if (commonSettings.SPACE_AFTER_COMMA) {
    sb.append(" ")
  }
}

private fun appendColon(
  sb: StringBuilder,
  file: PsiFile,
  inout: String
) {
  // Colon spacing comes from the Swift-specific custom settings, not from the common settings used
  // for commas.
  val swiftCodeStyleSettings = CodeStyle.getCustomSettings(file, SwiftCodeStyleSettings::class.java)
  if (swiftCodeStyleSettings.SPACE_BEFORE_ARGUMENT_COLON) {
    sb.append(" ")
  }
  sb.append(":")
  if (swiftCodeStyleSettings.SPACE_AFTER_ARGUMENT_COLON) {
    sb.append(" ")
  }
  sb.append(inout)
}
