/*
 * Runs the SourceKit highlighting pass as a batch inspection and reports its annotations as
 * inspection problems. Before inspection starts, any unsaved documents are saved on the UI thread,
 * so the files on disk match the editors. For each file, information is collected under a read
 * action, annotated outside it, and then turned into problem descriptors under a second read
 * action. The five-argument checkFile forwards those descriptors to the global problem processor.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalSimpleInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemDescriptorUtil
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection
import com.intellij.codeInspection.ex.GlobalInspectionContextUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiFile

class SwiftSourceKitInspection : GlobalSimpleInspectionTool(), ExternalAnnotatorBatchInspection {

  override fun inspectionStarted(
    manager: InspectionManager,
    globalContext: GlobalInspectionContext,
    problemDescriptionsProcessor: ProblemDescriptionsProcessor
  ) {
    // Saving only happens when something is unsaved; invokeAndWait blocks this thread until the
    // save on the UI thread has finished.
    val fileDocumentManager = FileDocumentManager.getInstance()
    if (fileDocumentManager.unsavedDocuments.isNotEmpty()) {
      ApplicationManager.getApplication().invokeAndWait {
        fileDocumentManager.saveAllDocuments()
      }
    }
  }

  override fun checkFile(
    file: PsiFile,
    context: GlobalInspectionContext,
    manager: InspectionManager
  ): Array<ProblemDescriptor> {

    val infos = runReadAction<Pair<SwiftSourceKitHighlightingPass, SwiftSourceKitHighlightingPass.BaseInfoAndCompilerArgumentCollector>?> {
      val project = file.project
      // The `!!` makes this throw for a file whose view provider has no document.
      val document = file.viewProvider.document!!
      val annotatePass = SwiftSourceKitHighlightingPass(project, document, true)
      // A null from collectInformation makes the whole check return no problems.
      val collectedInformation = annotatePass.collectInformation(file) ?: return@runReadAction null
      return@runReadAction annotatePass to collectedInformation
    } ?: return ProblemDescriptor.EMPTY_ARRAY

    // The same pass instance must be reused, because it both annotates and applies the collected
    // information.
    val (pass, collectedInformation) = infos
    // doAnnotate runs without holding the read lock; a null result again means no problems for the
    // file.
    val annotationResult = pass.doAnnotate(collectedInformation) ?: return ProblemDescriptor.EMPTY_ARRAY

    // Applying the annotations to the PSI needs read access again, and each resulting annotation
    // becomes one descriptor.
    val problemDescriptors = ReadAction.compute<Array<ProblemDescriptor>, RuntimeException> {
      pass.apply(file, annotationResult)
        .map { ProblemDescriptorUtil.toProblemDescriptor(file, it) }
        .toTypedArray()
    }

    return problemDescriptors
  }

  override fun checkFile(
    file: PsiFile,
    manager: InspectionManager,
    problemsHolder: ProblemsHolder,
    globalContext: GlobalInspectionContext,
    problemDescriptionsProcessor: ProblemDescriptionsProcessor
  ) {
    // Each descriptor's PSI element is mapped to its reference entity in the global context before
    // being reported.
    checkFile(file, globalContext, manager).forEach { problemDescriptor ->
      val refEntity = GlobalInspectionContextUtil.retrieveRefElement(problemDescriptor.psiElement, globalContext)
      problemDescriptionsProcessor.addProblemElement(refEntity, problemDescriptor)
    }
  }

}
