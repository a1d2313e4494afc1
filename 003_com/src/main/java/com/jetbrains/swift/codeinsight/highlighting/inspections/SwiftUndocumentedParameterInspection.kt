/*
 * Reports the parameters of a Swift callable declaration that are missing from its doc comment's
 * parameter items, and offers a quick fix that adds them. The visitor handles each parameter
 * clause whose parent is a callable declaration. It compares the escaped names of the documented
 * items with each parameter's name identifier text and flags the ones that don't match. The fix
 * first inserts a new item after the last item that resolves, copying that item's style. It then
 * rewrites the resolving items into parameter order and moves the caret to the end of the new
 * item. The preview runs only the first two of these steps.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.ASTFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDocCommentParameterItem
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.lang.findTargetElement

class SwiftUndocumentedParameterInspection : SwiftInspection() {
  override fun buildVisitor(holder: ProblemsHolder): SwiftVisitor = object : SwiftVisitor() {
    override fun visitParameterClause(parameterClause: SwiftParameterClause) {
      val parametersWithoutDocumentation = getUndocumentedParameters(parameterClause)
      for (parameter in parametersWithoutDocumentation) {
        // A parameter with no name identifier is skipped by `continue`, since there is nothing to
        // highlight; the message falls back to "_" when the name is null.
        holder.registerProblem(
          parameter.nameIdentifier ?: continue,
          SwiftBundle.message("inspection.missing.doc.comment.parameter.item.error", parameter.name?.let { SwiftNameUtil.escapeName(it) } ?: "_"),
          SwiftUpdateDocCommentParameterItemsQuickFix
        )
      }
    }

    private fun getUndocumentedParameters(parameterClause: SwiftParameterClause): List<SwiftParameter> {
      val declaration = parameterClause.parent as? SwiftCallableDeclaration<*> ?: return emptyList()
      val parameterItems = CommentUtil.getDocCommentParameterItems(declaration) ?: return emptyList()

      val documentedParameterNames = parameterItems
        .map { SwiftNameUtil.escapeName(it.referenceExpression.name) }
        .toSet()
      // A doc comment with no parameter items, or no doc comment at all, reports nothing, so only
      // partly documented parameter lists are flagged.
      if (documentedParameterNames.isEmpty()) {
        return emptyList()
      }

      // Names are matched by escaped text, so with items `a` and `b` and parameters `a`, `b`, `c`,
      // only `c` is returned.
      return parameterClause.parameterList.filterNot { documentedParameterNames.contains(it.nameIdentifier?.text) }
    }
  }

  object SwiftUpdateDocCommentParameterItemsQuickFix : SwiftQuickFixWithIntentionAction<SwiftParameter>(
    SwiftParameter::class.java,
    "inspection.missing.doc.comment.parameter.item.fix"
  ) {
    override fun invoke(target: SwiftParameter) {
      // The parameter's parent is its clause, and the clause's parent is the declaration, which is
      // the same path the visitor checks.
      val declaration = target.parent.parent as? SwiftCallableDeclaration<*> ?: return
      createDocCommentParameterItem(declaration, target)
      reorderDocCommentParameterItems(declaration)
      moveCaretToParameterDescription(declaration, target)
    }

    /**
     * Finds the parameter that encloses the element at the caret, applies the insert and reorder
     * steps, and reports the result as a diff; the caret is not moved here.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
      val target = findTargetElement(editor, file)
      val parameter = PsiTreeUtil.getParentOfType(target, SwiftParameter::class.java, true) ?: return IntentionPreviewInfo.EMPTY
      val declaration = parameter.parent.parent as? SwiftCallableDeclaration<*> ?: return IntentionPreviewInfo.EMPTY
      createDocCommentParameterItem(declaration, parameter)
      reorderDocCommentParameterItems(declaration)
      return IntentionPreviewInfo.DIFF
    }

    private fun reorderDocCommentParameterItems(declaration: SwiftCallableDeclaration<*>) {
      // Items whose reference resolves to no symbol are left out before indexing, so they keep
      // their place and take no slot.
      CommentUtil.updateDocCommentParameterItems(declaration) { parameterItems, callableParameterItems, type ->
        val sortedParameterItems = parameterItems
          .filterNot { (it.referenceExpression as SwiftReferenceElement<*>).resolveToSymbol() == null }
          .toList()
        // Each resolving item is overwritten with a copy of the declaration's item at the same
        // index, which puts items into parameter order; extra items with no counterpart stay
        // unchanged. An item of line comments goes with its line (the description after it).
        sortedParameterItems.forEachIndexed { index, item ->
          val newItem = callableParameterItems.getOrNull(index)?.takeIf { it != item } ?: return@forEachIndexed
          if (type == SwiftParserTypes.EOL_COMMENT) item.parent.replace(newItem.parent.copy()) else item.replace(newItem.copy())
        }
      }
    }

    private fun createDocCommentParameterItem(declaration: SwiftCallableDeclaration<*>, parameter: SwiftParameter) {
      val factory = SwiftPsiElementFactory.getInstance(declaration)
      // The new item is anchored after the last item that resolves; if none resolve, nothing is
      // inserted.
      val lastParameterItem = CommentUtil.getDocCommentParameterItems(declaration)
        .filterNot { it.referenceExpression.resolve() == null }
        .lastOrNull() ?: return
      val parameterName = parameter.name?.let { SwiftNameUtil.escapeName(it) } ?: "_"
      // Any leading comment space of the last item is reused, so the new item has the same indent
      // inside the comment.
      val padding = if (SwiftPsiUtil.getElementType(lastParameterItem.firstChild) == SwiftParserTypes.COMMENT_SPACE) lastParameterItem.firstChild.text ?: "" else ""
      val settings = CodeStyle.getCustomSettings(declaration.containingFile, SwiftCodeStyleSettings::class.java)
      val listItemDelimiter = settings.DOC_COMMENT_LIST_ITEM_DELIMITER.symbol
      // The last item's element type and the code style's list delimiter make the new item match
      // the items already there.
      val newParameterItem = factory.createDocCommentParameterItem(parameterName, padding, SwiftPsiUtil.getElementType(lastParameterItem), listItemDelimiter)
      when (SwiftPsiUtil.getElementType(lastParameterItem.parent)) {
        SwiftParserTypes.EOL_COMMENT -> {
          // Each line comment holds one item, so the new item goes into its own "///" comment after the last one
          val parentWrapper = factory.createComment("///")
          parentWrapper.node.addChild(newParameterItem.node)
          val wsAfterComment = if (SwiftPsiUtil.getElementType(lastParameterItem.parent.nextSibling) == TokenType.WHITE_SPACE) lastParameterItem.parent.nextSibling.text else null
          // If the line comment has no white space after it, the trailing text of its last child
          // is used instead.
          val wsAfter = wsAfterComment ?: lastParameterItem.parent.children.last().text
          val trimmedWhiteSpace =
            ASTFactory.leaf(TokenType.WHITE_SPACE, wsAfter.dropWhile { it == '\n' })
          parentWrapper.node.addChild(trimmedWhiteSpace)
          val wsBefore = lastParameterItem.parent.prevSibling.text.dropWhile { it == '\n' }
          // The new leaf goes in before the comment's old next sibling and becomes its new next
          // sibling, so the next line places the new comment right after this line break.
          lastParameterItem.parent.parent.node.addLeaf(TokenType.WHITE_SPACE, "\n$wsBefore", lastParameterItem.parent.nextSibling.node)
          lastParameterItem.parent.parent.addAfter(parentWrapper, lastParameterItem.parent.nextSibling)
        }
        SwiftParserTypes.BLOCK_COMMENT -> {
          // The item's line ends at the white space after its description.
          val lineEnd = generateSequence(lastParameterItem.nextSibling) { it.nextSibling }.firstOrNull { it is PsiWhiteSpace } ?: lastParameterItem.nextSibling
          val exitingWhiteSpace = lastParameterItem.prevSibling.copy()
          // After these three calls the order is lineEnd, new item, a copy of lineEnd, then the
          // indent copied from before the last item.
          lastParameterItem.parent.addAfter(exitingWhiteSpace, lineEnd)
          lastParameterItem.parent.addAfter(newParameterItem, lineEnd)
          lastParameterItem.parent.addAfter(lineEnd, lineEnd.nextSibling)
        }
      }
    }

    private fun moveCaretToParameterDescription(declaration: SwiftCallableDeclaration<*>, parameter: SwiftParameter) {
      // The first item whose escaped name equals the parameter's identifier text is the one just
      // inserted or reordered; the caret goes to its end, where a description can be typed.
      val parameterItem = CommentUtil.getDocCommentParameterItems(declaration)
                          .firstOrNull { SwiftNameUtil.escapeName(it.referenceExpression.name) == parameter.nameIdentifier?.text } ?: return
      val editor = PsiEditorUtil.findEditor(parameter as PsiElement) ?: return
      editor.caretModel.moveToOffset(parameterItem.endOffset)
    }
  }
}
