/*
 * Decides which branch of a Swift #if / #elseif / #else chain is active over a generic syntax tree
 * of nodes T, and hands that branch's node to a consumer. The branch walk evaluates the condition
 * node, then falls back to the else node or recurses into the nested else-if. Conditions are
 * evaluated recursively by node type. Flags are checked against the builder context, while
 * os/arch/targetEnvironment calls and canImport are checked against the current configuration.
 * Version checks compare against the compiler or Swift version, and negation, parentheses, && and
 * || combine child results.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.openapi.util.Version
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.lexer.SwiftTokenTypes

class DirectiveParser<T>(delegate: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(delegate) {

  companion object {
    /**
     * Wraps a builder state in a new parser and runs the block with that parser as receiver; being
     * inline, the lambda is not allocated.
     */
    inline fun <T, R> SwiftSymbolBuilderState<T>.withDirectiveParser(block: DirectiveParser<T>.() -> R) = DirectiveParser(this).block()
  }

  // Main directive

  @JvmName("processIfDirectiveOf") fun processIfDirective(node: T, consumer: T.() -> Unit) = node.processIfDirective(consumer)

  @JvmName("processDirectiveConditionOf") fun processDirectiveCondition(node: T): Boolean = node.processDirectiveCondition()

  fun T.processIfDirective(consumer: (T) -> Unit) {
    assertType(SwiftParserTypes.IF_DIRECTIVE)
    processDirective(consumer)
  }

  /**
   * A missing condition counts as true. Otherwise an else child is tried before a nested else-if.
   * For example, with #if A / #elseif B / #else, a false A makes the else branch win if it is a
   * direct child; otherwise B is evaluated recursively. If neither child exists, nothing is
   * processed.
   */
  private fun T.processDirective(process: (T) -> Unit) {
    assertType(SwiftParserTypes.IF_DIRECTIVE, SwiftParserTypes.ELSE_IF_DIRECTIVE)
    val condition = getChildByType(SwiftTokenTypes.DIRECTIVE_CONDITIONS)
    if (condition == null || condition.processDirectiveCondition()) {
      process(this)
    }
    else {
      getChildByType(SwiftParserTypes.ELSE_DIRECTIVE)?.let {
        process(it)
      } ?: getChildByType(SwiftParserTypes.ELSE_IF_DIRECTIVE)?.let {
        it.processDirective(process)
      }
    }
  }

  // Directive condition

  fun T.processDirectiveCondition(): Boolean {
    // Dispatches on node type; any other type throws instead of returning a default.
    return when (type()) {
      SwiftParserTypes.DIRECTIVE_FLAG -> processDirectiveFlag()
      SwiftParserTypes.DIRECTIVE_NEGATION -> processDirectiveNegation()
      SwiftParserTypes.DIRECTIVE_PARENTHESIZED_CONDITION -> processDirectiveParenthesizedCondition()
      SwiftParserTypes.DIRECTIVE_CONJUNCTION -> processDirectiveConjunction()
      SwiftParserTypes.DIRECTIVE_DISJUNCTION -> processDirectiveDisjunction()
      SwiftParserTypes.DIRECTIVE_CALL -> processDirectiveCall()
      SwiftParserTypes.DIRECTIVE_BOOLEAN -> processDirectiveBoolean()
      SwiftParserTypes.DIRECTIVE_LANG_VERSION -> processDirectiveLangVersion()
      SwiftParserTypes.DIRECTIVE_CAN_IMPORT -> processDirectiveCanImport()
      else -> throw IllegalArgumentException(type().toString())
    }
  }

  private fun T.processDirectiveCanImport(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_CAN_IMPORT)
    val config = configuration ?: return false
    val importPath = getChildByType(SwiftParserTypes.IMPORT_PATH) ?: return false
    val name = importPath.asQualifiedName()
    return SwiftModuleManager.cacheForConfiguration(config).getModule(name) != null
  }

  private fun T.processDirectiveLangVersion(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_LANG_VERSION)
    val languageVersion = getChildByType(SwiftParserTypes.LANG_VERSION) ?: return false
    // Only one or two numeric parts are accepted, so swift(>=5.9) gives major 5 and minor 9, while
    // three parts yield false.
    val versionNodes = languageVersion.getChildrenByType(SwiftParserTypes.DECIMAL_LITERAL).let { it.takeIf { it.size == 1 || it.size == 2 } } ?: return false
    // The first child's text picks the version source: "compiler" or otherwise the Swift language
    // version.
    val type = getFirstChild() ?: return false
    val major = versionNodes[0].nodeText().toIntOrNull() ?: return false
    // An absent or unparsable minor part compares as 0, so swift(>=5) means 5.0.
    val minor = if (versionNodes.size == 2) versionNodes[1].nodeText().toIntOrNull() else null
    val version = type.getDefaultVersion()

    // A LESS token selects the < comparison; without it the check is >=.
    return if (getChildByType(SwiftParserTypes.LESS) != null) {
      version.lessThan(major, minor ?: 0)
    }
    else {
      version.isOrGreaterThan(major, minor ?: 0)
    }
  }

  /**
   * Without a configuration, the Swift version comes from the project file.
   */
  private fun T.getDefaultVersion(): Version = when (nodeText()) {
    "compiler" -> SwiftCompilerSettings.getCompilerVersion()
    else -> configuration?.let {
      SwiftCompilerSettings.getSwiftVersion(it)
    } ?: SwiftCompilerSettings.getSwiftVersion(projectFile)
  }

  private fun T.processDirectiveBoolean(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_BOOLEAN)
    // Only text equal to "true", ignoring case, yields true.
    return nodeText().toBoolean()
  }

  private fun T.processDirectiveCall(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_CALL)
    // Exactly two identifiers are required, such as os(iOS); any other count yields false.
    val (type, operand) = getChildrenByType(SwiftParserTypes.IDENTIFIER).let { if (it.size == 2) Pair(it[0], it[1]) else return false }
    val typeText = type.nodeText()
    val operandText = operand.nodeText()
    // Without a configuration, every platform call evaluates to false.
    val config = configuration ?: return false
    return when (typeText) {
      "os" -> SwiftCompilerSettings.getInstance().isPlatform(config, operandText)
      "arch" -> SwiftCompilerSettings.getInstance().isArchitecture(config, operandText)
      "targetEnvironment" -> SwiftCompilerSettings.getInstance().isTargetEnvironment(config, operandText)
      else -> false
    }
  }

  private fun T.processDirectiveDisjunction(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_DISJUNCTION)
    // For || and &&, evaluation stops at the first deciding child; no children gives false for ||
    // and true for &&.
    return getChildrenSequence()
      .filter(SwiftTokenTypes.DIRECTIVE_CONDITIONS)
      .any { it.processDirectiveCondition() }
  }

  private fun T.processDirectiveConjunction(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_CONJUNCTION)
    return getChildrenSequence()
      .filter(SwiftTokenTypes.DIRECTIVE_CONDITIONS)
      .all { it.processDirectiveCondition() }
  }

  private fun T.processDirectiveParenthesizedCondition(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_PARENTHESIZED_CONDITION)
    val operand = getChildByType(SwiftTokenTypes.DIRECTIVE_CONDITIONS) ?: return false
    return operand.processDirectiveCondition()
  }

  private fun T.processDirectiveNegation(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_NEGATION)
    // A missing operand yields false rather than the negation of anything.
    val operand = getChildByType(SwiftTokenTypes.DIRECTIVE_CONDITIONS) ?: return false
    return !operand.processDirectiveCondition()
  }

  private fun T.processDirectiveFlag(): Boolean {
    assertType(SwiftParserTypes.DIRECTIVE_FLAG)
    // A flag is true only when its exact text is defined in the builder context.
    return context.isDefined(nodeText())
  }
}
