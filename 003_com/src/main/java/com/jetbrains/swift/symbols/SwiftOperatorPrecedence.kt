package com.jetbrains.swift.symbols

interface SwiftOperatorPrecedence {

  fun getName(): String

  val isAssignment: Boolean

  val associativity: SwiftOperatorAssociativity

  /**
   * Compares precedence of two precedence groups.
   */
  fun compareWith(other: SwiftOperatorPrecedence): Order

  enum class Order {
    LOWER,
    HIGHER,
    SAME,
    /**
     * The precedence of this item can't be compared to the other item
     */
    NONE,
    INCONSISTENT;

    fun getInverse(): Order {
      // SAME, NONE and INCONSISTENT are symmetric and invert to themselves. Only LOWER and HIGHER
      // swap.
      return when (this) {
        LOWER -> HIGHER
        HIGHER -> LOWER
        else -> this
      }
    }
  }
}
