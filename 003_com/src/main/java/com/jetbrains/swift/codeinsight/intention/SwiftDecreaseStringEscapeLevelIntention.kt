/*
 * Lowers a raw string's escape level by one by editing the document text directly. It is offered
 * only for strings whose escape level is above zero. invoke removes one delimiter character from
 * the closing quote, from every escape and interpolation, and from the opening quote, and it
 * rewrites literal content for the lower level. Edits run from the end of the string toward its
 * start, so the offsets of parts not yet edited stay valid.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftStringEscapeUtils

class SwiftDecreaseStringEscapeLevelIntention : SwiftIntentionAction<SwiftString>("intention.decrease.string.escape.level") {

	override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftString? {
		val string = PsiTreeUtil.getParentOfType(element, SwiftString::class.java) ?: return null
		return if (string.escapeLevel > 0) string else null
	}

	override fun invoke(project: Project, editor: Editor, target: SwiftString) {
		val document = editor.document
		// The closing quote loses its last character first, because it is the furthest edit in the
		// string.
		target.endQuote?.let { deleteChar(document, it.textRange.endOffset - 1) }
		// Children are walked backwards from the last node. Each deletion therefore shifts only
		// text that has already been handled.
		var child = target.node.lastChildNode
		while (child != null) {
			val type = child.elementType
			// an interpolation starts with its escape: `\#(x)` becomes `\(x)`
			if (type in SwiftTokenTypes.ISTRING_ESCAPES || type == SwiftParserTypes.INTERPOLATION_EXPRESSION) {
				deleteChar(document, child.startOffset + 1)
			} else if (type == SwiftParserTypes.ISTRING_CONTENT) {
				// Content that was literal at the current level is escaped again for the level
				// below, since it may now need escapes.
				document.replaceString(child.startOffset, child.textRange.endOffset, SwiftStringEscapeUtils.escapeSwiftString(child.text, target.escapeLevel - 1, target.isMultiline))
			}
			child = child.treePrev
		}
		// The opening quote loses its first character last, as it sits before every other edit.
		deleteChar(document, target.beginQuote.startOffset)
	}

	private fun deleteChar(document: Document, index: Int) {
		document.deleteString(index, index + 1)
	}

}
