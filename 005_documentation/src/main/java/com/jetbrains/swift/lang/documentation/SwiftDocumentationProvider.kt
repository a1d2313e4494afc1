/*
 * Lets the IDE find and render Swift doc comments. Both collectDocComments and findDocComment
 * gather the PSI comments that CommentUtil accepts as doc comments and hand them to
 * processDocComments. It turns each block comment into its own SwiftVirtualDocComment and each run
 * of end-of-line doc comments into a single one. generateRenderedDoc then renders such a virtual
 * comment to HTML.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.impl.CommentUtil
import java.util.function.Consumer

class SwiftDocumentationProvider : DocumentationProvider {

  /**
   * Any comment that is not a SwiftVirtualDocComment gives an empty string.
   */
  @NlsSafe
  override fun generateRenderedDoc(comment: PsiDocCommentBase): String = buildString {
    (comment as? SwiftVirtualDocComment)?.let { appendDocDescription(it) }
  }

  override fun collectDocComments(file: PsiFile, sink: Consumer<in PsiDocCommentBase>) {
    // Files other than Swift files yield no doc comments.
    if (file !is SwiftFile) return

    PsiTreeUtil.findChildrenOfType(file, PsiComment::class.java)
      .filter { CommentUtil.isDocComment(it) }
      .also { processDocComments(it, sink) }
  }

  override fun findDocComment(file: PsiFile, range: TextRange): PsiDocCommentBase? {
    val comments = ArrayList<PsiComment>()
    // Starts from the parent of the element at the range start and walks through next siblings
    // until one starts at or past the range end.
    var child: PsiElement? = file.findElementAt(range.startOffset)?.parent
    while (child != null && child.textRange.startOffset < range.endOffset) {
      if (child is PsiComment && CommentUtil.isDocComment(child)) comments += child
      child = child.nextSibling
    }

    var result: PsiDocCommentBase? = null
    // Comments are emitted from last to first, so result ends up holding the earliest doc comment
    // in the range, or null when there is none.
    processDocComments(comments) { result = it }
    return result
  }

  // Walks the comments from last to first; consecutive end-of-line doc comments are merged into one doc comment.
  private fun processDocComments(comments: List<PsiComment>, sink: Consumer<in PsiDocCommentBase>) {
    var i = comments.size - 1
    while (i >= 0) {
      when (comments[i].tokenType) {
        SwiftParserTypes.BLOCK_COMMENT -> {
          sink.accept(SwiftVirtualDocComment(listOf(comments[i])))
          i--
        }
        SwiftParserTypes.EOL_COMMENT -> {
          (CommentUtil.collectEolCommentNodes(comments[i].node).filter { CommentUtil.isDocComment(it) }.toList() as List<PsiComment>).let {
            sink.accept(SwiftVirtualDocComment(it))
            // Jumps to just before the first comment of the merged run so its other members are
            // not emitted again; for example, a run at indices 2 to 4 found from index 4 sets i to
            // 1.
            i = comments.indexOf(it.first()) - 1
          }
        }
      }
    }

  }
}
