/*
 * Adds an editor action that inserts a documentation comment stub above the Swift callable
 * declaration at each caret. The shared Handler finds the declaration from the leaf element at the
 * caret and asks SwiftCodeDocumentationProvider for the stub text. It inserts that text as "///"
 * lines at the start of the declaration's line, moves the caret to the first stub line and
 * reformats the inserted range.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.codeInsight.actions.MultiCaretCodeInsightAction
import com.intellij.codeInsight.actions.MultiCaretCodeInsightActionHandler
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftThrowsClause

class SwiftGenerateDocumentationCommentAction : MultiCaretCodeInsightAction() {
    override fun getHandler(): MultiCaretCodeInsightActionHandler {
        return Handler
    }

    private object Handler : MultiCaretCodeInsightActionHandler() {
        /**
         * Held by the singleton handler, so one provider serves every caret and every invocation.
         */
        val docProvider = SwiftCodeDocumentationProvider()

        override fun invoke(project: Project, editor: Editor, caret: Caret, file: PsiFile) {
            if (caret.hasSelection() || file !is SwiftFile) {
                return
            }

            val document = editor.document
            val offset = caret.offset
            val leaf = file.findElementAt(offset) ?: return

            // the caret may be on the declaration itself, inside its signature parts, or just before it
            val declaration =
                (leaf.parent as? SwiftCallableDeclaration) ?:
                leaf.parentOfTypes(SwiftParameterClause::class, SwiftGenericParameterClause::class, SwiftFunctionResult::class, SwiftThrowsClause::class)?.parent
                    as? SwiftCallableDeclaration ?:
                (PsiTreeUtil.skipWhitespacesForward(leaf) as? SwiftCallableDeclaration)
                ?: return

            // Each stub line gets the " /// " prefix, and the whole stub is wrapped in newlines: a
            // stub "a\nb" becomes "\n /// a\n /// b\n".
            val stubComment = "\n" + docProvider.generateDocumentationContentStub(declaration).prependIndent(" /// ") + "\n"

            // Inserting at the start of the line that holds declaration.textOffset puts the
            // comment above that entire line.
            val line = document.getLineNumber(declaration.textOffset)
            val elementOffset = document.getLineStartOffset(line)
            document.insertString(elementOffset, stubComment)
            PsiDocumentManager.getInstance(project).commitDocument(document)

            // Six characters skip the leading newline and the five-character " /// " prefix,
            // leaving the caret at the start of the first stub line's text.
            editor.caretModel.moveToOffset(elementOffset + 6)

            val codeStyleManager = CodeStyleManager.getInstance(file.project)
            codeStyleManager.reformatText(file, elementOffset, elementOffset + stubComment.length)
        }
    }
}
