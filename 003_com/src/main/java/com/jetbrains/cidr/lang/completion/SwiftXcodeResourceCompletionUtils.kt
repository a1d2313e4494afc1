/*
 * Builds the pattern that decides where resource completion runs: the caret element must sit in a
 * Swift argument matched by any of the captures.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftString

/**
 * A bare argument sits two levels above the caret. Inside a literal, SwiftString and
 * SwiftLiteralExpression put the argument at depth three.
 */
fun stringArg(vararg capture: ElementPattern<SwiftArgument>): ElementPattern<PsiElement> =
    StandardPatterns.or(
        // no quotes
        PlatformPatterns.psiElement().withSuperParent(2, StandardPatterns.or(*capture)),
        // inside a string literal
        PlatformPatterns.psiElement()
            .withParent(SwiftString::class.java)
            .withSuperParent(2, SwiftLiteralExpression::class.java)
            .withSuperParent(3, StandardPatterns.or(*capture)),
    )
