/*
 * Renders a Swift doc comment as HTML by running it through SwiftDocCommentConverter and appending
 * the result to the receiving builder.
 */
@file:JvmName("MarkdownDocumentationUtils")

package com.jetbrains.swift.lang.documentation

import com.jetbrains.swift.psi.SwiftVirtualDocComment

private const val PARAMETERS_KEY = "Parameters"
private const val PARAMETER_KEY = "Parameter "
private const val RETURNS_KEY = "Returns"

private const val DEFAULT_FENCE_LANG = "swift"

fun StringBuilder.appendDocDescription(comment: SwiftVirtualDocComment) {
  append(SwiftDocCommentConverter(comment).toHtml())
}
