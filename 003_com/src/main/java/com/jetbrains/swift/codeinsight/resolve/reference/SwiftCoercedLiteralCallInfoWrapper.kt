/*
 * Changes how a call such as `Foo(5)` is matched when `Foo` conforms to a Swift
 * ExpressibleBy*Literal protocol. The companion's wrap checks that the call has one literal
 * argument. It then picks the first protocol in expressibleByLiterals that fits the literal kind
 * and that the type inherits, and wraps the call info. The wrapper changes only getCallArguments,
 * putting that protocol's initializer label on the single unlabelled argument, and delegates
 * everything else to the original.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * parameterName is the label put on the argument; typeOverride, when non-null, replaces the
 * argument's type.
 */
class SwiftCoercedLiteralCallInfoWrapper(
  original: SwiftCallableReferenceInfo,
  private val parameterName: String,
  private val typeOverride: SwiftType?
) : SwiftDelegatingCallableReferenceInfo(
  original) {

  override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? {
    val callArguments: SwiftTupleType? = super.getCallArguments(upToArgument, inferTypes)
    return callArguments?.let(this::wrapCoercedLiteral)
  }

  private fun wrapCoercedLiteral(type: SwiftTupleType): SwiftTupleType {
    // Zero or several arguments pass through unchanged.
    if (type.itemCount() != 1) {
      return type
    }
    val item: SwiftSequencedType.Item = type.get(0)
    // An argument that already has a label, as in `Foo(x: 5)`, is left as it is.
    if (item.isNamed) {
      return type
    }
    val wrappedItem = object : SwiftSequencedType.Item {
      // Falls back to the argument's own type when no override is set; the resolve result and
      // initializer come from the original item.
      override fun getSwiftType(): SwiftType = typeOverride ?: item.swiftType
      override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> = item.resolveResult
      override fun getExternalName(): String = parameterName
      override fun getInitializer(): SwiftExpression? = item.initializer
    }
    // Rebuilds a one-item tuple with the original producer and attributes, so `(5)` is seen as
    // `(integerLiteral: 5)`.
    return SwiftTypeFactory.getInstance().createTupleTypeOfItems(
      listOf(wrappedItem), type.producer, type.attributes)
  }

  companion object {

    /**
     * Order matters, because wrap takes the first matching entry. A string literal on a type
     * conforming to both ExpressibleByStringLiteral and ExpressibleByUnicodeScalarLiteral
     * therefore gets the label stringLiteral.
     */
    private val expressibleByLiterals: List<Pair<QualifiedName, String>> = listOf(
      SwiftCommonClassNames.swiftExpressibleByBooleanLiteral to "booleanLiteral",
      SwiftCommonClassNames.swiftExpressibleByNilLiteral to "nilLiteral",
      SwiftCommonClassNames.swiftExpressibleByIntegerLiteral to "integerLiteral",
      SwiftCommonClassNames.swiftExpressibleByFloatLiteral to "floatLiteral",
      SwiftCommonClassNames.swiftExpressibleByStringLiteral to "stringLiteral",
      SwiftCommonClassNames.swiftExpressibleByExtendedGraphemeClusterLiteral to "extendedGraphemeClusterLiteral",
      SwiftCommonClassNames.swiftExpressibleByUnicodeScalarLiteral to "unicodeScalarLiteral"
    )

    // The protocols whose initializer takes a literal of that kind (`String(3)` is no string literal).
    private fun literalProtocols(literal: SwiftLiteralExpression): List<QualifiedName> = when (literal.elementType) {
      SwiftParserTypes.NIL -> listOf(SwiftCommonClassNames.swiftExpressibleByNilLiteral)
      SwiftParserTypes.TRUE, SwiftParserTypes.FALSE -> listOf(SwiftCommonClassNames.swiftExpressibleByBooleanLiteral)
      SwiftParserTypes.FLOATING_POINT_LITERAL_DEC, SwiftParserTypes.FLOATING_POINT_LITERAL_HEX -> listOf(SwiftCommonClassNames.swiftExpressibleByFloatLiteral)
      // takeLast(3) picks the string, extended grapheme cluster and unicode scalar entries, so it
      // relies on those three staying last in expressibleByLiterals.
      SwiftParserTypes.STRING, SwiftParserTypes.FILE, SwiftParserTypes.FILE_PATH, SwiftParserTypes.FILE_ID, SwiftParserTypes.FUNCTION ->
        expressibleByLiterals.map { it.first }.takeLast(3)
      else -> listOf(SwiftCommonClassNames.swiftExpressibleByIntegerLiteral)
    }

    // A call with a single literal argument on an ExpressibleBy*Literal type gets the matching literal label
    @JvmStatic
    fun wrap(callInfo: SwiftCallableReferenceInfo,
             typeResult: SwiftSymbolResult<out SwiftTypeSymbol>,
             ref: SwiftReferenceExpression
    ): SwiftCallableReferenceInfo {
      (ref.parent as? SwiftCallExpression)?.argumentList?.argumentList?.let {
        if (it.size == 1 && it[0].expression is SwiftLiteralExpression) {
          val kinds = literalProtocols(it[0].expression as SwiftLiteralExpression)
          for ((type, parameterName) in expressibleByLiterals) {
            if (type in kinds && SwiftTypeUtil.isInheritorOf(typeResult, type, SwiftPlace.of(ref))) {
              // For nil the argument is typed as Void; every other label keeps the argument's own
              // type.
              val typeOverride = if (type == SwiftCommonClassNames.swiftExpressibleByNilLiteral) SwiftType.VOID else null
              return SwiftCoercedLiteralCallInfoWrapper(callInfo, parameterName, typeOverride)
            }
          }
          // The argument is a literal, but the type conforms to none of the matching protocols.
          return callInfo
        }
        // Not exactly one argument, or the argument is not a literal.
        return callInfo
      }
      // The reference's parent is not a call expression, or that call has no argument list.
      return callInfo
    }
  }
}
