/*
 * Builds argument symbols for Swift calls, subscripts, string interpolations and attribute
 * initializers, and packs them into a tuple type that describes the call's arguments. Plain
 * arguments come from the parenthesized or bracketed argument list, then trailing closures are
 * appended with indices continuing after them. The shared CallInfo limits how many arguments are
 * built and picks each argument's type. The value -1 means no limit; otherwise the argument at the
 * limit gets a soft type.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.util.asSafely
import com.jetbrains.swift.SwiftParserTypes.ARGUMENT_LIST_ITEM
import com.jetbrains.swift.SwiftParserTypes.ARGUMENT_NAME
import com.jetbrains.swift.SwiftParserTypes.ATTRIBUTE_INITIALIZER
import com.jetbrains.swift.SwiftParserTypes.BRACKET_ARGUMENT_LIST
import com.jetbrains.swift.SwiftParserTypes.CALL_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.CLOSURE_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.EMPTY_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.INTERPOLATION_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST
import com.jetbrains.swift.SwiftParserTypes.REFERENCE_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.SUBSCRIPT_EXPRESSION
import com.jetbrains.swift.SwiftParserTypes.TRAILING_CLOSURE_ARGUMENT
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps

/**
 * Holds no state of its own and reads everything through the delegate builder state.
 */
internal class CallBuilder<T>(delegate: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(delegate) {
  companion object {
    /**
     * Wraps the given state in a new CallBuilder and runs the block with it as receiver, returning
     * the block's result.
     */
    inline fun <T, R> SwiftSymbolBuilderState<T>.withCallBuilder(block: CallBuilder<T>.() -> R): R {
      return CallBuilder(this).block()
    }
  }

  /**
   * The plain and extension forms would share one JVM signature, so this entry point gets its own
   * JVM name.
   */
  @JvmName("buildCallArgumentTypeOf") fun buildCallArgumentType(call: T, upToArgument: Int, inferTypes: Boolean): SwiftTupleType =
    call.buildCallArgumentType(upToArgument, inferTypes)

  @JvmName("buildArgumentListTypeOf") fun buildArgumentListType(argumentList: T, upToArgument: Int, inferTypes: Boolean, inferredTypes: List<SwiftType?>?): SwiftTupleType =
    argumentList.buildArgumentListType(upToArgument, inferTypes, inferredTypes)

  /**
   * The tuple may include trailing closures after the parenthesized or bracketed arguments.
   */
  fun T.buildCallArgumentType(upToArgument: Int, inferTypes: Boolean): SwiftTupleType {
    assertType(this, CALL_EXPRESSION, SUBSCRIPT_EXPRESSION, INTERPOLATION_EXPRESSION, ATTRIBUTE_INITIALIZER)

    val arguments = buildCallArguments(this, CallInfo(upToArgument, null, inferTypes))
    return typeFactory.createTupleTypeOfItems(arguments, SwiftTupleType.Producer.TupleExpression)
  }

  fun T.buildArgumentListType(upToArgument: Int, inferTypes: Boolean, inferredTypes: List<SwiftType?>?): SwiftTupleType {
    assertType(this, PARENTHESIZED_ARGUMENT_LIST, BRACKET_ARGUMENT_LIST)

    val callInfo = CallInfo(upToArgument, inferredTypes, inferTypes)
    val args = buildArguments(this, callInfo)
    return typeFactory.createTupleTypeOfItems(args, SwiftTupleType.Producer.TupleExpression)
  }

  private fun buildCallArguments(element: T, callInfo: CallInfo): List<SwiftArgumentSymbol> {
    assertType(element, CALL_EXPRESSION, SUBSCRIPT_EXPRESSION, INTERPOLATION_EXPRESSION, ATTRIBUTE_INITIALIZER)

    // Subscripts take their arguments in brackets; every other accepted node uses parentheses.
    val argListType = if (type(element) == SUBSCRIPT_EXPRESSION) BRACKET_ARGUMENT_LIST else PARENTHESIZED_ARGUMENT_LIST
    val arguments = getChildByType(element, argListType)?.let { buildArguments(it, callInfo) } ?: emptyList()
    val size = arguments.size
    // The list was already cut to upToArgument + 1 items, so reaching that size means the limited
    // argument is a plain one and trailing closures are skipped.
    if (callInfo.upToArgument != -1 && callInfo.upToArgument + 1 == size) {
      return arguments
    }

    val trailingClosures = getChildrenByType(element, TRAILING_CLOSURE_ARGUMENT)
    val isSingleTrailingClosure = trailingClosures.size == 1
    // Closure limits are relative to the plain-argument count: with upToArgument 3 and 2 plain
    // arguments, the limit becomes 1, so two closures are taken at call indices 2 and 3. A
    // trailing closure without a closure expression is dropped, but it still uses up its index.
    val closureArguments = trailingClosures
        .asSequence()
        .upTo(callInfo.getUpToArgumentForClosures(size))
        .mapIndexedNotNull { index, trailingClosure ->
          buildClosureArgument(trailingClosure, isSingleTrailingClosure, index + size, callInfo)
        }

    return arguments + closureArguments
  }

  private fun buildClosureArgument(element: T, isSingleTrailingClosure: Boolean, index: Int, callInfo: CallInfo): SwiftArgumentSymbol? {
    val closureExpression = getLastChild(element)
    if (closureExpression == null || type(closureExpression) != CLOSURE_EXPRESSION) return null

    // Props use the closure argument node's offset, while the symbol points at the closure
    // expression itself.
    val props = propsForTailClosureTupleItem(element, isSingleTrailingClosure)
    val psiExpression: SwiftExpression = asPsi(closureExpression as ASTNode)
    val argumentType = callInfo.getType(index)
    return SwiftArgumentSymbol(props, SwiftNameUtil.nullizeUnnamed(props.name), psiExpression, argumentType)
  }

  private fun propsForTailClosureTupleItem(item: T, isOnly: Boolean): SymbolProps {
    assert(scope == null)
    // An explicit label is used unescaped; otherwise a placeholder tells a sole trailing closure
    // apart from the first of several.
    val name = getChildByType(item, ARGUMENT_NAME)?.let { unescapedNodeText(it) } ?: when {
      isOnly -> "<soft_only_trailing_closure_label>"
      else -> "<soft_first_trailing_closure_label>"
    }

    return SymbolProps(projectFile, name, offset(item), SwiftAttributesInfo.EMPTY, memberContext)
  }

  private fun buildArguments(element: T, callInfo: CallInfo): List<SwiftArgumentSymbol> {
    assertType(element, PARENTHESIZED_ARGUMENT_LIST, BRACKET_ARGUMENT_LIST)

    return element
        .childrenSequence
        .filter(ARGUMENT_LIST_ITEM)
        .upTo(callInfo.upToArgument)
        .mapIndexed { index, e -> buildArgument(e, index, callInfo) }
        .toList()
  }

  private fun buildArgument(element: T, index: Int, callInfo: CallInfo): SwiftArgumentSymbol {
    assertType(element, ARGUMENT_LIST_ITEM)

    // This may be null, in which case the symbol has no PSI expression.
    val expression = getChildByType(element, SwiftTokenTypes.EXPRESSIONS)
    val psiExpression: SwiftExpression? = expression.asSafely<ASTNode>()?.let { asPsi(it) }
    val (props, externalName) = buildArgumentProps(element, expression, index)
    val argumentType = callInfo.getType(index)
    return SwiftArgumentSymbol(props, externalName, psiExpression, argumentType)
  }

  private fun buildArgumentProps(element: T, expression: T?, index: Int): Pair<SymbolProps, String?> {
    assertType(element, ARGUMENT_LIST_ITEM)

    val nameElement = getChildByType(element, ARGUMENT_NAME)
    // A wildcard label counts as no label, so it takes the unlabeled path below.
    if (nameElement != null && !SwiftNameUtil.isWildcard(nodeText(nameElement))) {
      val props = this.props(SwiftAttributesInfo.EMPTY, nameElement)
      val externalName = props.name
      return Pair(props, externalName)
    }

    // The soft label is used only when the argument is empty or a placeholder reference being
    // completed. A missing expression does not count.
    val externalName = "<soft_label>".takeIf { expression.isEmptyOrDummyExpression }
    // Unlabeled arguments are named by position, so the third one is named "2".
    val name = externalName ?: index.toString()

    val props = SymbolProps(projectFile, name, offset(element), element.collectAttributes(), memberContext)
    return Pair(props, externalName)
  }

  private class CallInfo(val upToArgument: Int, val inferredTypes: List<SwiftType?>?, val inferTypes: Boolean) {
    init {
      // Precomputed types may be passed only when inference is on and nothing is limited.
      assert(inferredTypes == null || (inferTypes && upToArgument == -1))
    }

    fun getUpToArgumentForClosures(plainArgs: Int): Int {
      return if (upToArgument == -1) -1 else maxOf(0, upToArgument - plainArgs)
    }

    fun getType(index: Int): SwiftType? {
      if (upToArgument == index) return SwiftType.SOFT
      // A precomputed type wins. Without one, the type is left null for inference when inferTypes
      // is set, and is soft otherwise. For example, with upToArgument 2, the argument at index 2
      // is soft whatever the list holds.
      return inferredTypes?.get(index) ?: (if (inferTypes) null else SwiftType.SOFT)
    }
  }

  // -1 means no limit on the number of arguments
  private fun Sequence<T>.upTo(upToArgument: Int) = if (upToArgument == -1) this else take(upToArgument + 1)

  private val T?.isEmptyOrDummyExpression: Boolean
    get() = this != null && (type(this) == EMPTY_EXPRESSION || isCompletingReference)

  /**
   * True only for a reference with a single child whose text is a placeholder name.
   */
  private val T.isCompletingReference: Boolean
    get() = type(this) == REFERENCE_EXPRESSION && getFirstChild(this) == getLastChild(this) && SwiftNameUtil.isPlaceholder(nodeText(this))
}
