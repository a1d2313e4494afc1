/*
 * Swift code documentation provider whose description section is the doc comment rendered to HTML
 * by appendDocDescription.
 */
package com.jetbrains.swift.lang.documentation

import com.jetbrains.swift.psi.SwiftVirtualDocComment

class SwiftMarkdownDocumentationProvider : SwiftCodeDocumentationProvider() {
  override fun StringBuilder.appendDescription(comment: SwiftVirtualDocComment) {
    appendDocDescription(comment)
  }
}
