/*
 * Summarises how a code fragment exits through returns: no return, every path ending in a return,
 * a mixed pattern, or a throw. plus joins consecutive statements and div joins alternative
 * branches.
 */
package com.jetbrains.swift.refactoring.inline.function

enum class SwiftInlineFunctionReturnCount {
    None,
    Matched,
    Unmatched,
    Throws;

    // Combines the counts of two consecutive statements
    operator fun plus(other: SwiftInlineFunctionReturnCount): SwiftInlineFunctionReturnCount {
        return when (this) {
            None -> other
            // Anything after a return gives Unmatched, e.g. Matched + None = Unmatched.
            Matched -> Unmatched
            Unmatched -> Unmatched
            Throws -> Throws
        }
    }

    // Combines the counts of two alternative branches
    operator fun div(other: SwiftInlineFunctionReturnCount): SwiftInlineFunctionReturnCount {
        // Throws is the identity here (Throws / x = x and x / Throws = x), so a throwing branch
        // never changes the other branch's result; None / Matched is Unmatched.
        return when (this) {
            None -> when (other) {
                None -> None
                Matched -> Unmatched
                Unmatched -> Unmatched
                Throws -> None
            }

            Matched -> when (other) {
                None -> Unmatched
                Matched -> Matched
                Unmatched -> Unmatched
                Throws -> Matched
            }

            Unmatched -> Unmatched
            Throws -> when (other) {
                None -> None
                Matched -> Matched
                Unmatched -> Unmatched
                Throws -> Throws
            }
        }
    }
}
