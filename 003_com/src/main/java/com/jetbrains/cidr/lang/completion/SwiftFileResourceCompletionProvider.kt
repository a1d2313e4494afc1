/*
 * Completes file or directory resource names inside Swift string literals, or at a bare completion
 * placeholder where no string exists yet. The allowed extensions are either fixed at construction
 * or read from a labelled argument of the enclosing call. The chosen set is handed to
 * OCFileResourceReference, which builds the lookup elements that are added at resource priority.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.resolve.references.OCFileResourceReference
import com.jetbrains.swift.completion.SwiftCompletionPriority
import com.jetbrains.swift.completion.addAllElements
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftFileResourceCompletionProvider private constructor(
  private val isDirectory: Boolean,
  private val includeExtension: Boolean,
  @NlsSafe private val extensions: Array<String>,
  private val extensionArgumentName: String?
) : CompletionProvider<CompletionParameters>() {
  constructor(isDirectory: Boolean, includeExtension: Boolean, extension: String) : this(isDirectory, includeExtension, arrayOf(extension), null)
  constructor(isDirectory: Boolean, includeExtension: Boolean, @NlsSafe extensions: Array<String>) : this(isDirectory, includeExtension, extensions, null)
  /**
   * With an argument name, the extension is read at each call site from that argument instead of
   * from a fixed list.
   */
  constructor(extensionArgumentName: String) : this(false, false, arrayOf(), extensionArgumentName)

  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position

    // Outside a string, only a completion placeholder is accepted. Any other position yields no
    // completions.
    val parent = PsiTreeUtil.getParentOfType(position, SwiftString::class.java, true)
                 ?: position.let {
                   if (SwiftPsiUtil.isCompletionPlaceholder(it)) it
                   else return
                 }

    result.addAllElements(
      OCFileResourceReference(parent, findExtensions(parameters.position), includeExtension, isDirectory).run {
        // Outside a string, each lookup is wrapped in quotes so accepting it inserts a whole
        // string literal.
        getLookupElements(if (parent is SwiftString) "" else "\"", if (parent is SwiftString) "" else "\"")
      },
      SwiftCompletionPriority.RESOURCE_PRIORITY
    )
  }

  private fun findExtensions(position: PsiElement): Set<String>? {
    if (extensionArgumentName == null) {
      return extensions.toSet()
    }

    // Only a string literal argument counts. If the call, the labelled argument or the literal is
    // absent, null is passed on instead of a set.
    val ext = PsiTreeUtil.getParentOfType(position, SwiftCallExpression::class.java, true)
      ?.argumentList
      ?.argumentList
      ?.firstOrNull { it.name == extensionArgumentName }
      ?.expression
      ?.let { (it as? SwiftLiteralExpression)?.string }
      ?.unescapedLiteralText
      ?: return null

    return setOf(ext)
  }
}
