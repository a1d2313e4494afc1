/*
 * Starts the Swift extract refactoring by choosing what to extract from the editor and handing it
 * to a processor, where kind selects a function or a closure. With a selection, it first tries a
 * single expression inside the range and then a statement range. Without a selection, it rejects
 * multiple carets and uses the lone expression at the caret. When several expressions are found,
 * it offers a chooser. When none is found, it selects the caret line and retries as a selection.
 * Processor creation and error display are open and can be overridden.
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
import com.intellij.util.Function
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.SwiftPsiRangeUtils
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil
import com.jetbrains.swift.codeinsight.resolve.isMutated

open class SwiftExtractMethodHandler(private val kind: Kind) : RefactoringActionHandler {
  enum class Kind {
    Method,
    Closure
  }

  override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext?) {
    // The file must be writable and documents committed before any PSI is read, so the PSI matches
    // the editor text.
    if (!ReadonlyStatusHandler.ensureFilesWritable(project, file.virtualFile)) return

    PsiDocumentManager.getInstance(project).commitAllDocuments()
    editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
    val selectionModel = editor.selectionModel

    if (selectionModel.hasSelection()) {
      extractFromSelection(file, editor, project)
    }
    else {
      val caretModel = editor.caretModel
      // Several carets are rejected, since only one location can be extracted.
      if (caretModel.caretCount > 1) {
        val errorMessage = SwiftBundle.message("error.cannot.perform.refactoring")
        showError(project, editor, errorMessage)
      }
      else {
        val expressions = SwiftRefactoringUtil.collectExpressions(file, editor)
        // With more than one candidate, a chooser shows each expression's text, and extraction
        // runs only after the user picks one.
        when (expressions.size) {
          0 -> {
            // Selecting the line changes the user's visible selection before the selection path
            // runs.
            selectionModel.selectLineAtCaret()
            extractFromSelection(file, editor, project)
          }
          1 -> {
            val expr = expressions[0]
            extract(createProcessor(project, editor, expr))
          }
          else -> IntroduceTargetChooser.showChooser(editor, expressions,
              object : Pass<SwiftExpression>() {
                override fun pass(expr: SwiftExpression) {
                  extract(createProcessor(project, editor, expr))
                }
              },
              Function<SwiftExpression, String> { it.text })
        }
      }
    }
  }

  /**
   * Invocation with an element array does nothing; only the editor path extracts.
   */
  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) = Unit

  private fun extract(processor: SwiftExtractMethodProcessor) {
    // The Closure kind passes true, and Method passes false.
    processor.extract(kind === Kind.Closure)
  }

  private fun extractFromSelection(file: PsiFile, editor: Editor, project: Project) {
    val selection = editor.selectionModel
    val exprInRange = SwiftPsiRangeUtils.findExpressionOrLogicalExpressionInRange(file,
        selection.selectionStart,
        selection.selectionEnd)

    if (exprInRange != null) {
      // An expression that is not accepted falls through to statement extraction, unless it is a
      // reference being mutated, which is reported as an error instead.
      val isExpression = SwiftRefactoringUtil.acceptExpressionForExtraction(exprInRange)

      if (isExpression) {
        extract(createProcessor(project, editor, exprInRange))
        return
      }
      else if (exprInRange is SwiftReferenceExpression && exprInRange.isMutated()) {
        val errorMessage = SwiftBundle.message("extract.method.cannot.extract.mutable.value")
        showError(project, editor, errorMessage)
        return
      }
    }

    // If either end is missing, a generic error is shown. If the ends do not form a statement
    // range, the error says the selection must be an expression or statements.
    val pair = extractSelectedElements(file, editor)

    val firstElement = pair.first
    val lastElement = pair.second
    if (firstElement != null && lastElement != null) {
      val firstAndLastStatement = extractStatements(firstElement, lastElement)
      if (firstAndLastStatement != null) {
        extract(createProcessor(project, editor, firstAndLastStatement.first, firstAndLastStatement.second))
      }
      else {
        val errorMessage = SwiftBundle.message("extract.method.error.should.represent.expr.or.statements")
        showError(project, editor, errorMessage)
      }
    }
    else {
      val errorMessage = SwiftBundle.message("error.cannot.perform.refactoring")
      showError(project, editor, errorMessage)
    }
  }

  /**
   * This overload handles a single expression; the one below it handles a statement range bounded
   * by start and finish.
   */
  protected open fun createProcessor(project: Project, editor: Editor, expr: SwiftExpression): SwiftExtractMethodFromExpressionProcessor {
    return SwiftExtractMethodFromExpressionProcessor(editor, expr)
  }

  protected open fun createProcessor(project: Project, editor: Editor, start: PsiElement, finish: PsiElement): SwiftExtractMethodFromStatementsProcessor {
    return SwiftExtractMethodFromStatementsProcessor(editor, start, finish)
  }

  open fun showError(project: Project, editor: Editor, @NlsContexts.DialogMessage message: String) {
    // The error hint uses the extract method title and help id.
    CommonRefactoringUtil.showErrorHint(project, editor, message, EXTRACT_METHOD_DIALOG_TITLE, "refactoring.extractMethod")
  }
}
