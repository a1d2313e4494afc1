/*
 * Runs the SourceKit annotator in batch mode over each inspected file and turns its messages into
 * global inspection problems. inspectionStarted first saves every unsaved document. checkFile then
 * produces an annotator, collects information for the file, and computes messages inside a read
 * action that yields to write actions. Finally it applies those messages through a ProblemsHolder
 * that also forwards each problem to the global processor.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalSimpleInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.codeInspection.ex.GlobalInspectionContextUtil
import com.intellij.psi.PsiFile

class SwiftSourceKitInspection : GlobalSimpleInspectionTool() {
    override fun getDisplayName() = "SourceKit Inspections"
    override fun getGroupDisplayName() = "Swift"

    override fun inspectionStarted(manager: InspectionManager,
                                   globalContext: GlobalInspectionContext,
                                   problemDescriptionsProcessor: ProblemDescriptionsProcessor) {
        val fileDocumentManager = FileDocumentManager.getInstance()
        if (fileDocumentManager.unsavedDocuments.isNotEmpty()) {
            // invokeAndWait blocks until saving has finished on the UI thread, so file checks
            // start only after the documents are written.
            ApplicationManager.getApplication().invokeAndWait { fileDocumentManager.saveAllDocuments() }
        }
    }

    override fun checkFile(file: PsiFile,
                           manager: InspectionManager,
                           problemsHolder: ProblemsHolder,
                           globalContext: GlobalInspectionContext,
                           problemDescriptionsProcessor: ProblemDescriptionsProcessor) {
        val producer = ServiceManager.getService(SwiftSourceKitAnnotator.Producer::class.java)
        // The result is cast unchecked to an annotator over BaseInfo so that collectInformation,
        // doAnnotate and apply can share the same info type.
        val annotator = producer.produce(true) as SwiftSourceKitAnnotator<SwiftSourceKitAnnotator.BaseInfo>
        val info = annotator.collectInformation(file)
        // If no information is collected, the file produces no problems.
        if (info != null) {
            var messages: List<SwiftSourceKitAnnotator.Message>? = null
            // This read action can be cancelled by a pending write action. In that case messages
            // stays null and nothing is applied for the file.
            ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(Runnable {
                messages = annotator.doAnnotate(info)
            }, ProgressManager.getGlobalProgressIndicator())

            messages?.let { messages ->
                annotator.apply(file, messages, object : ProblemsHolder(manager, file, false) {
                    override fun registerProblem(problemDescriptor: ProblemDescriptor) {
                        super.registerProblem(problemDescriptor)
                        val refElement = GlobalInspectionContextUtil.retrieveRefElement(problemDescriptor.psiElement,
                                                                                        globalContext)
                        problemDescriptionsProcessor.addProblemElement(refElement, problemDescriptor)
                    }
                })
            }
        }
    }
}
