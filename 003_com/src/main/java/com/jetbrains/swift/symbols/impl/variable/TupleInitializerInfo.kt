/*
 * Types one name of a tuple destructuring by reading a single position out of the whole
 * declaration's type info. Each query takes the original info's answer and keeps item [index] only
 * when the answer is a tuple of exactly [size] items. Otherwise the type is UNKNOWN and the
 * declared type and expression are null. Offset updates are passed to the original, so every name
 * built from the same declaration follows the same edits.
 */
package com.jetbrains.swift.symbols.impl.variable

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo

/**
 * The item [index] of a tuple initializer (`let (a, b) = (1, "x")`): the item's type of the tuple type, and the
 * item's expression where the initializer is a tuple expression of [size] items.
 */
class TupleInitializerInfo : SwiftVariableTypeInfo {
  /**
   * The whole initializer's info, shared by all names of the pattern; it is null only after the
   * serialization constructor, and then every query gives the empty answer.
   */
  private var myOriginal: SwiftVariableTypeInfo? = null
  private var myIndex: Int = 0
  private var mySize: Int = 0

  @Deprecated("for serialization only")
  constructor()

  constructor(original: SwiftVariableTypeInfo, index: Int, size: Int) {
    myOriginal = original
    myIndex = index
    mySize = size
  }

  /**
   * Both flags come from the whole declaration, so each name of the pattern reports the same as
   * the others.
   */
  override fun hasInitializer(): Boolean = myOriginal?.hasInitializer() ?: false

  override fun hasDeclaredType(): Boolean = myOriginal?.hasDeclaredType() ?: false

  override fun updateOffset(start: Int, lengthShift: Int) {
    myOriginal?.updateOffset(start, lengthShift)
  }

  override fun getType(symbol: SwiftSymbol): SwiftType {
    val type = myOriginal?.getType(symbol) ?: return SwiftType.UNKNOWN
    // For `let (a, b) = (1, "x")` with index 1 and size 2, the type (Int, String) has 2 items and
    // gives String. For `(1, 2, 3)` the count 3 does not match 2, so the result is UNKNOWN rather
    // than a wrong item.
    if (type is SwiftTupleType && type.itemCount() == mySize && myIndex < mySize) {
      return type.get(myIndex).swiftType
    }
    return SwiftType.UNKNOWN
  }

  override fun getDeclaredType(symbol: SwiftSymbol): SwiftType? {
    val type = myOriginal?.getDeclaredType(symbol)
    // The same item check as in getType, but a missing or mismatched declared type gives null
    // instead of UNKNOWN.
    if (type is SwiftTupleType && type.itemCount() == mySize && myIndex < mySize) {
      return type.get(myIndex).swiftType
    }
    return null
  }

  override fun getExpression(symbol: SwiftSymbol): SwiftExpression? {
    // `((1, "x"))` is first reduced to `(1, "x")`, so extra parentheses around the tuple literal
    // still let the items be matched.
    val expression = unwrapExtraParentheses(myOriginal?.getExpression(symbol))
    if (expression is SwiftParenthesizedExpression) {
      val items = expression.argumentList.argumentList
      // The items are matched by position only, so `(1, "x")` gives the expression `"x"` for index
      // 1.
      if (items.size == mySize && myIndex < mySize) return items[myIndex].expression
    }
    return null
  }

  companion object {
    /**
     * `((x))` is `x`: parentheses around a single unlabeled expression are dropped.
     */
    @JvmStatic
    fun unwrapExtraParentheses(expression: SwiftExpression?): SwiftExpression? {
      // The loop stops at the first parenthesized expression without a single item: `((1, 2))`
      // stops at `(1, 2)`. A null input comes back as null.
      var result = expression
      while (result is SwiftParenthesizedExpression) {
        val single = result.singleExpression ?: break
        result = single
      }
      return result
    }
  }
}
