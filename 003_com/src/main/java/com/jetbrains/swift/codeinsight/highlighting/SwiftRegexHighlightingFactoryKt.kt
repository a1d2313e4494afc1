/*
 * Builds an INFORMATION highlight that spans the whole regex literal in the REGEX colour and is
 * not refreshed while typing; it is null when the builder creates nothing.
 */
@file:JvmName("SwiftRegexHighlightingFactoryKt")

package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.jetbrains.swift.psi.SwiftRegexLiteralExpression

fun SwiftRegexLiteralExpression.createHighlightingInfo(): HighlightInfo? =
    HighlightInfo
        .newHighlightInfo(HighlightInfoType.INFORMATION)
        .range(this)
        .needsUpdateOnTyping(false)
        .textAttributes(SwiftHighlighterColors.REGEX)
        .create()
