/*
 * Records how call arguments were matched. Argument holds one index, Skipped holds none and
 * Variadic holds several. Each carries a validity flag and dispatches to its own visitor method.
 */
package com.jetbrains.swift.codeinsight.resolve.mapping

sealed class ArgumentResult(val isValid: Boolean) {
  abstract val arguments: List<Int>

  abstract fun accept(visitor: ArgumentResultVisitor)

  class Argument(val argument: Int, valid: Boolean) : ArgumentResult(valid) {
    // Builds a new one-element list on each access.
    override val arguments: List<Int>
      get() = listOf(argument)

    override fun accept(visitor: ArgumentResultVisitor) = visitor.visitArgument(this)
  }

  class Skipped(valid: Boolean) : ArgumentResult(valid) {
    override val arguments: List<Int>
      get() = listOf()

    override fun accept(visitor: ArgumentResultVisitor) = visitor.visitSkipped(this)
  }

  class Variadic(arguments: List<Int>, valid: Boolean) : ArgumentResult(valid) {
    /**
     * Copied so that later changes to the caller's list do not show through.
     */
    override val arguments: List<Int> = java.util.List.copyOf(arguments)

    override fun accept(visitor: ArgumentResultVisitor) = visitor.visitVariadic(this)
  }
}
