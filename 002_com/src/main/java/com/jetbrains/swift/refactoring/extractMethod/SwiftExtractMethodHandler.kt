/*
 * Starts Extract Method from the editor by working out what to extract and passing it to the
 * expression processor or the statements processor. With no selection and one caret, it gathers
 * the expressions at the caret. One expression is extracted directly, several open a chooser, and
 * none selects the caret line and continues with the selection path. With a selection, it tries to
 * treat the range as a single expression first, then as a run of statements, and shows an error
 * hint when neither fits. The extract and showError methods are open, so subclasses can replace
 * them.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.IntroduceTargetChooser
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil

open class SwiftExtractMethodHandler : RefactoringActionHandler {

    override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext?) {
        // Commits documents so the PSI matches the editor text before the selection and caret are
        // read.
        PsiDocumentManager.getInstance(project).commitAllDocuments()
        editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)

        val selectionModel = editor.selectionModel
        if (!selectionModel.hasSelection()) {
            val caretModel = editor.caretModel
            // Several carets have no single target, so the refactoring is refused.
            if (caretModel.caretCount > 1) {
                showError(project, editor, SwiftBundle.message("cannot.perform.refactoring"))
                return
            }
            val offset = caretModel.offset
            val expressions = SwiftRefactoringUtil.collectExpressions(offset, file, editor)
            if (expressions.isEmpty()) {
                // Falls through to the selection-based path below, now with the caret line
                // selected.
                selectionModel.selectLineAtCaret()
            } else if (expressions.size == 1) {
                extractFromExpression(project, editor, expressions[0])
                return
            } else if (expressions.size > 1) {
                // The chooser labels each candidate by its text. Extraction happens in the
                // callback after the user picks one, not within this call.
                IntroduceTargetChooser.showChooser(editor,
                        expressions,
                        object : Pass<SwiftExpression>() {
                            override fun pass(expr: SwiftExpression) {
                                extractFromExpression(project, editor, expr)
                            }
                        }, { it.text })
                return
            }
        }

        val (first, last) = file.extractSelectedElements(editor)

        // When the selection yields no pair of boundary elements, control reaches the generic
        // error at the end.
        if (first != null && last != null) {
            val expr = first.extractExpression(last)
            if (expr != null) {
                // An acceptable expression takes priority over a statement run. A reference being
                // written to gets its own error instead of falling through to statement
                // extraction.
                if (SwiftRefactoringUtil.acceptExpression(expr)) {
                    extractFromExpression(project, editor, expr)
                    return
                } else if (expr is SwiftReferenceExpression && SwiftResolveUtil.isSetterAccess(expr)) {
                    showError(project, editor, SwiftBundle.message("extract.method.cannot.extract.mutable.value"))
                    return
                }
            }

            // Otherwise the selection is matched to whole statements. A null result means the
            // range covers neither a single expression nor whole statements.
            val firstAndLastStatement = first.extractStatements(last)
            if (firstAndLastStatement != null) {
                extractFromStatements(project, editor, firstAndLastStatement.first, firstAndLastStatement.second)
                return
            } else {
                showError(project, editor, SwiftBundle.message("extract.method.error.should.represent.expr.or.statements"))
                return
            }
        }

        showError(project, editor, SwiftBundle.message("cannot.perform.refactoring"))
    }

    /**
     * Invocation from an element array does nothing; only the editor path extracts.
     */
    override fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?) {
    }

    open fun extractFromExpression(project: Project, editor: Editor, expr: SwiftExpression) {
        // The Swift version for the expression's context is passed to the processor, which uses it
        // when it builds the call expression.
        val swiftVersion = SwiftCompilerSettings.getSwiftVersion(expr)
        SwiftExtractMethodFromExpressionProcessor(project, editor, swiftVersion, expr).extractMethod()
    }

    open fun extractFromStatements(project: Project, editor: Editor, start: PsiElement, finish: PsiElement) {
        val swiftVersion = SwiftCompilerSettings.getSwiftVersion(start)
        SwiftExtractMethodFromStatementsProcessor(project, editor, swiftVersion, start, finish).extractMethod()
    }

    open fun showError(project: Project, editor: Editor, message: String) {
        CommonRefactoringUtil.showErrorHint(project, editor, message, EXTRACT_METHOD_DIALOG_TITLE, EXTRACT_METHOD_HELP_ID)
    }
}
