/*
 * Helpers for Swift comments in the PSI tree: turning end-of-line comments into block comments,
 * stripping comment markers, walking runs of adjacent `//` comments, spotting doc comments, and
 * matching doc-comment parameter items to a callable's current parameters. A run is a chain of EOL
 * comment nodes separated only by whitespace with at most one newline. The neighbour steps
 * nextEolCommentNode and prevCommentNodeOfType define that chain, and collectEolCommentNodes, the
 * find functions and commentText walk it. CommentUtil forwards to the top-level functions as
 * static methods.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiComment
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDocCommentParameterItem
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement

fun PsiComment.convertToBlockComment(): PsiComment {
  val commentNode = node
  if (commentNode.elementType != SwiftParserTypes.EOL_COMMENT) {
    return this
  }

  val blockCommentText = convertEOLCommentToBlockComment(commentNode.text)
  val blockComment = SwiftPsiElementFactory.getInstance(project).createComment(blockCommentText)
  commentNode.treeParent.replaceChild(commentNode, blockComment.node)

  return blockComment
}

/**
 * In the doc-comment case the text is wrapped as is, without stripping any markers.
 */
fun convertEOLCommentToBlockComment(eolComment: String, isDocComment: Boolean = false) =
        if (isDocComment) "/**$eolComment*/" else "/*${stripComment(eolComment)}*/"

/**
 * Extracts unwrapped comment text without comment markers. If nodes belong to the same
 * multiline doc comment, the combined text is returned. Null is returned
 * if the node is neither a block comment nor an end-of-line comment.
 */
fun commentText(node: ASTNode) =
  when (node.elementType) {
    SwiftParserTypes.BLOCK_COMMENT -> {
      stripComment(node.text)
    }
    SwiftParserTypes.EOL_COMMENT -> {
      // The whole run is joined first, so stripComment removes the leading marker once and
      // trimMargin drops the `///` that starts each later line.
      stripComment(collectEolCommentNodes(node).joinToString("\n") { it.text })
    }
    else -> null
  }

/**
 * Starting from the first node of the run gives the same result whichever node of the run is
 * passed in. The sequence ends when nextEolCommentNode returns null.
 */
fun collectEolCommentNodes(node: ASTNode) =
  generateSequence(findFirstEolCommentNode(node), ASTNode::nextEolCommentNode)

/**
 * The sequence always holds at least the given node, so last() cannot fail; it is the earliest
 * comment of the run.
 */
fun findFirstEolCommentNode(node: ASTNode) =
  generateSequence(node) { it.prevCommentNodeOfType(SwiftParserTypes.EOL_COMMENT) }.last()

fun findLastEolCommentNode(node: ASTNode) =
  generateSequence(node, ASTNode::nextEolCommentNode).last()

fun findFirstNonBlankEolCommentNode(node: ASTNode) =
  collectEolCommentNodes(node).firstOrNull { stripComment(it.text).isNotBlank() }

/**
 * One whitespace node is skipped only if it has at most one newline. Otherwise the whitespace
 * itself is checked, fails the type test and ends the run, so a blank line splits two runs.
 */
private fun ASTNode.nextEolCommentNode() =
  (treeNext?.takeIf { it.isCommentSeparatingWhiteSpace() }?.getTreeNext() ?: treeNext)?.takeIf {
    it.elementType == SwiftParserTypes.EOL_COMMENT
  }

/**
 * Backward twin of nextEolCommentNode, applied to any comment type.
 */
fun ASTNode.prevCommentNodeOfType(commentType: IElementType) =
  (treePrev?.takeIf { it.isCommentSeparatingWhiteSpace() }?.getTreePrev() ?: treePrev)?.takeIf {
    it.elementType == commentType
  }

private fun ASTNode.isCommentSeparatingWhiteSpace() =
  elementType == TokenType.WHITE_SPACE && text.count { it == '\n' } <= 1

/**
 * Strips comment markers to leave the comment display ready raw comment text
 */
fun stripComment(text: String): String {
  val textStart =
    if (text.startsWith("//")) {
      if (isCharOneOf(text, 2, "/!")) 3 else 2
    }
    else if (text.startsWith("/*")) {
      if (isCharOneOf(text, 2, "*!")) 3 else 2
    }
    else {
      0
    }
  val textEnd =
    if (text.endsWith("*/")) {
      text.length - 2
    }
    else {
      text.length
    }

  if (textEnd <= textStart) {
    return ""
  }

  val contentStartText = text.substring(textStart, textEnd)

  // Block comments only lose common indentation; line comments also lose the `///` margin of each
  // line.
  return if (text.startsWith("/*")) {
    contentStartText.trimIndent()
  } else {
    contentStartText.trimMargin("///").trimIndent()
  }
}

private fun isCharOneOf(string: String, index: Int, chars: String) =
  index < string.length && string[index] in chars

/**
 * Returns true if this comment is a doc comment.  Returns false if this is any other kind of comment.
 */
fun PsiComment.isDocComment() =
  text.isDocComment()

/**
 * Unlike the text-only check, the node must also be a comment token.
 */
fun ASTNode.isDocComment() =
        elementType in SwiftTokenTypes.COMMENTS && text.isDocComment()

fun CharSequence.isDocComment() =
        startsWith("///") ||
        startsWith("/**") && this != "/**/"

/**
 * Items from every comment of the doc comment, in order; empty when there is no doc comment.
 */
fun SwiftCallableDeclaration<*>.getDocCommentParameterItems(): Sequence<SwiftDocCommentParameterItem> {
  val comments = docComment?.comments?.asSequence() ?: return emptySequence()
  return comments.flatMap {
    it.childSequence.filterIsInstance<SwiftDocCommentParameterItem>()
  }
}

fun SwiftCallableDeclaration<*>.updateDocCommentParameterItems(
        action: (Sequence<SwiftDocCommentParameterItem>, List<SwiftDocCommentParameterItem>, IElementType) -> Unit) {
  // The action is not called while the index is not ready, because matching below resolves
  // references.
  if (DumbService.isDumb(project)) return

  val originalParameterItems = getDocCommentParameterItems()
  val newParameterItems = getDocCommentParameterItemsOfCurrentParameters()
  // The comment type comes from the parent of the first existing item, or defaults to EOL when
  // there is none.
  val commentType =
          originalParameterItems.firstOrNull()?.parent?.elementType
          ?: SwiftParserTypes.EOL_COMMENT

  action(originalParameterItems, newParameterItems, commentType)
}

/**
 * Maps escaped names to items (a duplicate name keeps the last item), then walks the parameters in
 * declaration order. Unnamed or undocumented parameters are dropped, and so are items whose
 * reference does not resolve. Example: docs list b, a and the parameters are (a, b, c); the result
 * is [a, b].
 */
fun SwiftCallableDeclaration<*>.getDocCommentParameterItemsOfCurrentParameters(): List<SwiftDocCommentParameterItem> =
        getDocCommentParameterItems()
                .associateByTo(linkedMapOf()) { SwiftNameUtil.escapeName(it.referenceExpression.name) }
                .let {
                  val parameterClause = parameterClause?.parameterList ?: return emptyList()
                  parameterClause.mapNotNullTo(mutableListOf()) { parameter ->
                    val parameterName = parameter.name ?: return@mapNotNullTo null

                    it[SwiftNameUtil.escapeName(parameterName)]
                  }
                }.filterNot { (it.referenceExpression as SwiftReferenceElement<*>).resolveToSymbol() == null }

/**
 * Null or empty input gives null. Every line gets the prefix, then the first line loses it. For
 * example, "a\nb" with two spaces gives "a\n  b".
 */
fun String?.indentDocumentationStub(prefixedIndent: String): String? {
  val indentedStub = this?.takeIf { it.isNotEmpty() }?.prependIndent(prefixedIndent) ?: return null
  return indentedStub.removePrefix(prefixedIndent)
}

/**
 * The comment helpers of this file under the name their callers use (`CommentUtil.isDocComment(x)`
 * from Java and Kotlin alike).
 */
object CommentUtil {
  @JvmStatic
  fun convertToBlockComment(comment: PsiComment) = comment.convertToBlockComment()

  /**
   * JvmOverloads also gives Java a one-argument form with isDocComment set to false.
   */
  @JvmStatic
  @JvmOverloads
  fun convertEOLCommentToBlockComment(eolComment: String, isDocComment: Boolean = false) =
    com.jetbrains.swift.psi.impl.convertEOLCommentToBlockComment(eolComment, isDocComment)

  @JvmStatic
  fun commentText(node: ASTNode) = com.jetbrains.swift.psi.impl.commentText(node)

  @JvmStatic
  fun collectEolCommentNodes(node: ASTNode) = com.jetbrains.swift.psi.impl.collectEolCommentNodes(node)

  @JvmStatic
  fun findFirstEolCommentNode(node: ASTNode) = com.jetbrains.swift.psi.impl.findFirstEolCommentNode(node)

  @JvmStatic
  fun findLastEolCommentNode(node: ASTNode) = com.jetbrains.swift.psi.impl.findLastEolCommentNode(node)

  @JvmStatic
  fun findFirstNonBlankEolCommentNode(node: ASTNode) = com.jetbrains.swift.psi.impl.findFirstNonBlankEolCommentNode(node)

  /**
   * Exposes the extension as a static method that takes the node explicitly.
   */
  @JvmStatic
  fun prevCommentNodeOfType(node: ASTNode, commentType: IElementType) = node.prevCommentNodeOfType(commentType)

  @JvmStatic
  fun stripComment(text: String): String = com.jetbrains.swift.psi.impl.stripComment(text)

  @JvmStatic
  fun isDocComment(comment: PsiComment) = comment.isDocComment()

  @JvmStatic
  fun isDocComment(node: ASTNode) = node.isDocComment()

  @JvmStatic
  fun isDocComment(text: CharSequence) = text.isDocComment()

  @JvmStatic
  fun getDocCommentParameterItems(declaration: SwiftCallableDeclaration<*>): Sequence<SwiftDocCommentParameterItem> =
    declaration.getDocCommentParameterItems()

  @JvmStatic
  fun updateDocCommentParameterItems(
    declaration: SwiftCallableDeclaration<*>,
    action: (Sequence<SwiftDocCommentParameterItem>, List<SwiftDocCommentParameterItem>, IElementType) -> Unit) {
    declaration.updateDocCommentParameterItems(action)
  }

  @JvmStatic
  fun indentDocumentationStub(text: String?, prefixedIndent: String): String? = text.indentDocumentationStub(prefixedIndent)
}
