/*
 * Offers to localize a Swift string literal by wrapping it in an NSLocalizedString call whose
 * first argument is the original literal, then selecting the literal's contents. invoke first runs
 * the shared string-localization action inside one command, and only if that succeeds does it
 * rewrite the PSI, select the string and start a rename on the resolved localized string. The
 * preview does the same rewrite and selection without running the localization action.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.cidr.lang.psi.OCLocalizedString
import com.jetbrains.cidr.strings.OCProvideStringLocalizationsIntentionAction
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftArgumentListItem
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.canBeLocalized
import com.jetbrains.swift.refactoring.rename.SwiftStringRenameHandler

class SwiftLocalizeStringIntention : SwiftIntentionAction<SwiftString>("intention.localize.string") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftString? {
    // strict=true skips the element itself, and only strings for which canBeLocalized holds are
    // offered.
    return PsiTreeUtil.getParentOfType(element, SwiftString::class.java, true)?.takeIf { it.canBeLocalized }
  }

  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    val target = findTargetElementAtCaret(file, editor) ?: return IntentionPreviewInfo.EMPTY
    val call = wrapInLocalizedStringCall(target)

    // createCall puts the literal in the first argument, so these casts recover the literal inside
    // the new call.
    val string = (call.argumentList!!.argumentList.first() as SwiftArgumentListItem).expression as SwiftLiteralExpression
    selectStringContents(editor, string.string!!)
    return IntentionPreviewInfo.DIFF
  }

  /**
   * Returns false so invoke opens its own write action, and only after the localization action has
   * run.
   */
  override fun startInWriteAction(): Boolean = false

  override fun invoke(project: Project, editor: Editor, target: SwiftString) {
    val action = OCProvideStringLocalizationsIntentionAction(target)
    // Stops quietly when the files the action would change cannot be made writable.
    if (!action.checkFilesForWrite()) return

    CommandProcessor.getInstance().executeCommand(project, {
      val result = action.invokeBool(target.containingFile)

      // A false result leaves the source untouched, so the literal is never wrapped without a
      // localization entry.
      if (result) {
        runWriteAction {
          FeatureUsageTracker.getInstance().triggerFeatureUsed("refactoring.localize")

          val call = wrapInLocalizedStringCall(target)

          val string = (call.argumentList!!.argumentList.first() as SwiftArgumentListItem).expression as SwiftLiteralExpression
          selectStringContents(editor, string.string!!)

          // Commits the pending PSI changes to the document so the rename handler that follows
          // sees a document in sync with the tree.
          PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)

          // Resolves the new call's key; when it points to a localized-string entry, a rename of
          // that entry is started in the editor.
          val reference = SwiftLocalizedStringUtils.createStringResourceReference(call)
          (reference?.resolve() as? OCLocalizedString)?.let {
            SwiftStringRenameHandler().doRename(it, editor, null)
          }
        }
      }
    }, SwiftBundle.message("intention.localize.string.title.case"), null)
  }

  internal fun wrapInLocalizedStringCall(target: SwiftString): SwiftCallExpression {
    // Assumes the string's parent is its literal expression; the whole expression, not just the
    // string token, is replaced by the call.
    val literalExpression = target.parent as SwiftExpression
    return literalExpression.replaceWithExpression(createCall(target.project, literalExpression)) as SwiftCallExpression
  }

  internal fun selectStringContents(editor: Editor, string: SwiftString) {
    // contentRangeInElement is relative to the string and covers only the text inside the quotes,
    // so it is shifted by the string's start offset: a string at offset 100 with content range
    // 1..6 selects 101..106 and puts the caret at 101.
    val startOffset = string.startOffset
    val valueTextRange = string.contentRangeInElement

    editor.caretModel.moveToOffset(startOffset + valueTextRange.startOffset)
    editor.selectionModel.setSelection(startOffset + valueTextRange.startOffset, startOffset + valueTextRange.endOffset)
  }

  private fun createCall(project: Project, literalExpression: SwiftExpression): SwiftCallExpression {
    val psiFactory = SwiftPsiElementFactory.getInstance(project)
    // The template parses to a call whose first argument is a placeholder named key; that
    // placeholder is then replaced by the original literal expression.
    val callExpression = psiFactory.createExpression("NSLocalizedString(key, comment: \"\"", literalExpression) as SwiftCallExpression
    callExpression.argumentList!!.argumentList.first().expression!!.replaceWithExpression(literalExpression)

    return callExpression
  }
}
