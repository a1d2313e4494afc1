/*
 * Holds alignments for nested ternary expressions in a stack whose pop is deferred: pop only sets
 * a flag, and the next get returns the top and removes it.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.util.containers.Stack

class SwiftTernaryAlignmentStack {
    private val stack = Stack<Alignment>()
    private var popAfterGet = false

    @JvmOverloads
    fun push(alignment: Alignment = Alignment.createAlignment()) {
        stack.push(alignment)
    }

    fun pop() {
        popAfterGet = true
    }

    /**
     * After push(a), push(b) and pop(), get() returns b and removes it. A second get() returns a
     * and leaves it on the stack.
     */
    fun get(): Alignment {
        return if (popAfterGet) {
            popAfterGet = false
            stack.pop()
        }
        else {
            stack.peek()
        }
    }

    fun clear() = stack.clear()

    val isEmpty: Boolean
        get() = stack.isEmpty()
}
