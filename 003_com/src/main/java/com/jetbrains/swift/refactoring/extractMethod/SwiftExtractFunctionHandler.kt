/*
 * Drives the Swift extract-function or extract-closure refactoring from the editor. It checks that
 * the file is writable, commits documents, then picks a target: the current selection, the single
 * candidate expression at the caret, a candidate the user picks from a chooser, or the caret's
 * line when there are no candidates. A selection is tried first as one expression and otherwise as
 * a range of statements. Every path ends in a processor from the overridable createProcessor
 * overloads, and extract tells it whether this handler's kind is Closure.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Pass
import com.intellij.openapi.vfs.ReadonlyStatusHandler
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.IntroduceTargetChooser
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiRangeUtils
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil
import com.jetbrains.swift.codeinsight.resolve.isMutated

/**
 * The kind is fixed for each handler instance and only decides the flag passed to the processor in
 * extract.
 */
open class SwiftExtractFunctionHandler(private val kind: Kind) : RefactoringActionHandler {

  enum class Kind { Function, Closure }

  override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext?) {
    if (!ReadonlyStatusHandler.ensureFilesWritable(project, file.virtualFile)) return
    // Committing first makes the PSI match the document text, so the range and caret lookups below
    // see unsaved edits.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)

    val selectionModel = editor.selectionModel
    if (selectionModel.hasSelection()) {
      extractFromSelection(file, editor, project)
    }
    else {
      val caretModel = editor.caretModel
      // With several carets there is no single point to extract from, so the refactoring is
      // refused.
      if (caretModel.caretCount > 1) {
        showError(project, editor, SwiftBundle.message("error.cannot.perform.refactoring"))
        return
      }
      val expressions: List<SwiftExpression> = SwiftRefactoringUtil.collectExpressionsForExtractionChooser(file, editor)
      when (expressions.size) {
        // When no candidate expression is at the caret, the whole line is selected and the
        // selection path runs, so a lone statement can still be extracted.
        0 -> {
          selectionModel.selectLineAtCaret()
          extractFromSelection(file, editor, project)
        }
        1 -> {
          val expr = expressions[0]
          extract(createProcessor(project, editor, expr))
        }
        else -> {
          // With several candidates, the chooser labels each by its text and runs the processor
          // only for the one the user picks, after invoke has returned.
          val pass = object : Pass<SwiftExpression>() {
            override fun pass(expr: SwiftExpression) {
              extract(createProcessor(project, editor, expr))
            }
          }
          IntroduceTargetChooser.showChooser(editor, expressions, pass, {it.text})
        }
      }
    }
  }

  private fun extractFromSelection(file: PsiFile, editor: Editor, project: Project) {
    val selectionModel = editor.selectionModel
    // The selection offsets are first resolved to a single expression or logical expression
    // covering the range.
    val expr: SwiftExpression? = SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(file, selectionModel.selectionStart,
                                                                                             selectionModel.selectionEnd)
    if (expr != null) {
      if (SwiftRefactoringUtil.acceptExpressionForExtraction(expr)) {
        extract(createProcessor(project, editor, expr))
        return
      } else if (expr is SwiftReferenceExpression && expr.isMutated()) {
        showError(project, editor, SwiftBundle.message("extract.method.cannot.extract.mutable.value"))
        return
      }
    }

    // Otherwise the selection is treated as statements: both endpoints must be found and must
    // yield a first and last statement, or an error is shown.
    val extractedElements = extractSelectedElements(file, editor)
    val start = extractedElements.first
    val finish = extractedElements.second
    if (start != null && finish != null) {
      val firstAndLastStatement = extractStatements(start, finish)
      if (firstAndLastStatement == null) {
        showError(project, editor, SwiftBundle.message("extract.method.error.should.represent.expr.or.statements"))
        return
      }
      extract(createProcessor(project, editor, firstAndLastStatement.first, firstAndLastStatement.second))
    }
    else {
      showError(project, editor, SwiftBundle.message("error.cannot.perform.refactoring"))
    }
  }

  /**
   * Invoking on bare PSI elements without an editor does nothing.
   */
  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {}

  private fun extract(processor: SwiftExtractFunctionProcessor) {
    // The Closure kind passes true here and the Function kind passes false.
    processor.extract(kind == Kind.Closure)
  }

  protected open fun createProcessor(project: Project,
                                     editor: Editor,
                                     expr: SwiftExpression): SwiftExtractFunctionFromExpressionProcessor {
    return SwiftExtractFunctionFromExpressionProcessor(editor, expr)
  }

  protected open fun createProcessor(project: Project,
                                     editor: Editor,
                                     start: PsiElement,
                                     finish: PsiElement): SwiftExtractFunctionFromStatementsProcessor {
    return SwiftExtractFunctionFromStatementsProcessor(editor, start, finish)
  }

  /**
   * Open so that subclasses can report errors another way; by default an editor hint uses the
   * extract-method title and the "refactoring.extractMethod" help id.
   */
  open fun showError(project: Project, editor: Editor, @NlsContexts.DialogMessage message: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, message,
                                        SwiftBundle.message("extract.method.title.method"),
                                        "refactoring.extractMethod")
  }
}
