package com.jetbrains.swift.completion

/**
 * Every index passed to these methods refers to the argument list counted by getNumberOfArguments.
 */
interface SwiftFunctionArgumentsExtractor {
    /**
     * Returns the number of arguments of the current expression.
     */
    fun getNumberOfArguments(): Int

    /**
     * Returns the external name of the `index`-th argument, if any.
     */
    fun getExternalName(index: Int): String?

    /**
     * Returns `true` if the `index`-th argument has an external name.
     */
    fun hasExternalName(index: Int): Boolean

    /**
     * Returns an argument placeholder for the `index`-th argument.
     */
    fun getArgumentPlaceholderText(index: Int): String
}
