/*
 * Moves a closure literal out of a call's argument list and makes it a trailing closure, when the
 * caret is in that argument and SwiftTrailingClosureUtils allows it. findTargetElement picks the
 * closure. invoke saves the caret position, lets the utility rewrite the call, reformats the
 * result and puts the caret back at the same place relative to the new closure.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils

/**
 * Converts a closure argument to a trailing closure
 *
 *     foo(a: 1, closure: { print("SwiftLang") })
 * ->
 *     foo(a: 1) { print("SwiftLang") }
 */
class SwiftConvertToTrailingClosureIntention : SwiftIntentionAction<SwiftClosureExpression>("intention.convert.to.trailing.closure") {

	override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftClosureExpression? {
		// Takes the nearest enclosing argument. If the caret is outside every argument, or the
		// argument's value is not a closure literal, the intention is not offered.
		val argument = PsiTreeUtil.getParentOfType(element, SwiftArgument::class.java) ?: return null
		val closure = argument.expression as? SwiftClosureExpression ?: return null
		val applicable = SwiftTrailingClosureUtils.canBeConvertedToTrailingClosure(closure)
		return if (applicable) closure else null
	}

	override fun invoke(project: Project, editor: Editor, target: SwiftClosureExpression) {
		// This cast holds because findTargetElement only returns a closure that is directly an
		// argument's expression.
		val argument = target.parent as SwiftArgument
		// If relatedOffsetIfAround gives nothing but the caret is still inside the argument, 0 is
		// used, so the caret lands at the start of the converted closure. A caret outside the
		// argument is not moved.
		val caretOffsetToRestore = target.relatedOffsetIfAround(editor.caretModel.offset) ?: argument.textRange.takeIf { it.contains(editor.caretModel.offset) }?.let { 0 }
		val converted = SwiftTrailingClosureUtils.convertToTrailingClosure(target) ?: return
		CodeStyleManager.getInstance(project).reformat(converted)
		if (caretOffsetToRestore != null) {
			// Reformatting leaves document changes pending, and they must be flushed before the
			// caret can be placed at an offset in the updated text.
			PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
			editor.caretModel.moveToOffset(converted.textOffset + caretOffsetToRestore)
		}
	}

}
