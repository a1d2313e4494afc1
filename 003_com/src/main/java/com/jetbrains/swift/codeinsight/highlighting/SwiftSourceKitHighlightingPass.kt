/*
 * Asks a SourceKit service for semantic diagnostics on a Swift file and turns them into editor
 * highlights with quick fixes. doCollectInformation resolves the PSI file, gathers base info and a
 * compile-argument collector through collectInformation, and then doAnnotate calls
 * getSemanticInfo. The raw diagnostic maps are stored in semanticInfo, and
 * doApplyInformationToEditor later converts them through apply and createInfo. Outside inspection
 * mode, a request is dropped when unsaved documents other than the selected one exist: those
 * documents are saved later on the event thread and analysis is restarted. Companion flags decide
 * whether the pass runs in unit tests and whether parse-stage errors with no fixes are shown.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.quickfix.QuickFixAction
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.InspectionProfileEntry
import com.intellij.codeInspection.ProblemDescriptorUtil
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ExceptionUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_COLUMN
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DESCRIPTION
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DIAGNOSTICS
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DIAGNOSTIC_STAGE
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_FIXITS
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_LINE
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_SEVERITY
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_SOURCETEXT
import com.jetbrains.swift.sourcekitd.SourceKitOffset
import com.jetbrains.swift.sourcekitd.SourceKitRange
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import org.jetbrains.annotations.TestOnly
import java.util.UUID
import java.util.concurrent.TimeoutException

/**
 * When inspectionMode is true, the unsaved-document check in getSemanticInfo is skipped and the
 * flag is passed on to the SourceKit request.
 */
class SwiftSourceKitHighlightingPass(project: Project, document: Document,
                                     private val inspectionMode: Boolean = false) :
    TextEditorHighlightingPass(project, document), DumbAware {
  /**
   * Holds the raw diagnostic maps from collection. Null means collection stopped before asking
   * SourceKit, and then the editor step does nothing.
   */
  private var semanticInfo: List<Map<String, Any>>? = null

  override fun doCollectInformation(progress: ProgressIndicator) {
    val file = PsiDocumentManager.getInstance(myProject).getPsiFile(myDocument) ?: return

    val collector = collectInformation(file) ?: return

    // A skipped or failed request becomes an empty list, so the editor step still runs and sets an
    // empty highlight list for the file.
    semanticInfo = doAnnotate(collector) ?: emptyList()
  }

  override fun doApplyInformationToEditor() {
    val infos = semanticInfo ?: return

    val file = PsiDocumentManager.getInstance(myProject).getPsiFile(myDocument) ?: return

    // The range covers the whole file, from 0 to its text length, and the pass id is used as the
    // highlighter group.
    UpdateHighlightersUtil.setHighlightersToEditor(myProject, myDocument, 0, file.textLength,
        apply(file, infos), colorsScheme, id)
  }

  /**
   * Returns null when the pass is disabled for the file, when no compile-argument collector exists
   * for it, or when that collector yields no base info.
   */
  fun collectInformation(
      file: PsiFile): BaseInfoAndCompilerArgumentCollector? {
    if (!isEnabled(file)) {
      if (LOG.isDebugEnabled) {
        LOG.debug(
            "Can not collect info: SourceKit highlighting pass is not enabled for " + file.name)
      }
      return null
    }

    val instance = SwiftSourceKitCompileArgumentsCollector.findInstance(
        file)

    // The inner return leaves the function directly with the pair; the elvis branch runs only when
    // there is no instance or no base info.
    return instance?.collectInformation(file)?.let {
      return BaseInfoAndCompilerArgumentCollector(it, instance)
    } ?: let {
      if (LOG.isDebugEnabled) {
        LOG.debug("Can not collect info: baseInfo is null (collector instance is " + instance + ")")
      }
      return null
    }
  }

  /**
   * Builds compiler arguments from the collected base info and sends them to SourceKit with the
   * file and document. Returns null when the request was skipped or failed.
   */
  fun doAnnotate(baseInfoAndCompilerArgumentCollector: BaseInfoAndCompilerArgumentCollector): List<Map<String, Any>>? {
    val info = baseInfoAndCompilerArgumentCollector.baseInfo

    val collector = baseInfoAndCompilerArgumentCollector.compileArgumentsCollector

    return getSemanticInfo(info.file, info.document, collector.getArgumentsForInfo(info, true))

  }

  /**
   * Converts diagnostic maps into highlight infos. It returns nothing for an invalid file, a
   * disposed project, empty input, or a file without a document.
   */
  fun apply(file: PsiFile, annotationResult: List<Map<String, Any>>): List<HighlightInfo> {
    if (!file.isValid || file.project.isDisposed) {
      return emptyList()
    }
    if (annotationResult.isEmpty()) {
      return emptyList()
    }

    val document = PsiDocumentManager.getInstance(file.project).getDocument(file)
        ?: return emptyList()

    val inspectionManager = InspectionManager.getInstance(myProject)
    val severityRegistrar = SeverityRegistrar.getSeverityRegistrar(myProject)
    val result = ArrayList<HighlightInfo>()
    // Maps are compared by content, so a diagnostic repeated with the same keys and values is
    // reported only once.
    val processed = HashSet<Map<String, Any>>()
    for (m in annotationResult) {
      if (!processed.add(m)) {
        continue
      }

      // SourceKit gives a line and column; these become a document offset, and null means the
      // position cannot be mapped.
      val documentOffset = SourceKitOffset.documentOffset(
          document,
          (KEY_LINE.get(m) as Number)
          .toLong(),
          (KEY_COLUMN.get(m) as Number)
          .toLong())
      if (documentOffset == null) {
        LOG.debug("Unable to determine offset, skipping")
        // Only this diagnostic is skipped; later diagnostics in the result are still reported.
        continue
      }

      // Diagnostics that createInfo rejects (filtered, unknown severity, no element) are skipped.
      val info = createInfo(inspectionManager, severityRegistrar, file,
          documentOffset, m) ?: continue
      result.add(info)
    }
    return result
  }

  /**
   * Builds one highlight from one diagnostic map and returns null when the diagnostic should not
   * be shown.
   */
  private fun createInfo(inspectionManager: InspectionManager,
      severityRegistrar: SeverityRegistrar, file: PsiFile,
      documentOffset: Int, m: Map<String, Any>): HighlightInfo? {


    // The highlight covers the whole leaf element at the offset, not a SourceKit-provided range.
    val elementAt: PsiElement = file.findElementAt(documentOffset) ?: return null
    // The description is capitalized before the ignore lists are checked, so their entries must be
    // written in capitalized form.
    val description =
        (KEY_DESCRIPTION.getSafe(m) as? String)?.capitalize() ?: return null

    if (IGNORED_MESSAGES.contains(description)) {
      return null
    }

    // Regex.matches needs the whole description to match. For example, "Foo() can throw but is not
    // marked with 'try'" matches the pattern starting with ".* can throw but is not marked".
    if (IGNORED_MESSAGE_PATTERNS.any { it.matches(description) }) {
      return null
    }

    // A missing or unrecognized severity string drops the diagnostic. Error, warning and note each
    // map to a problem type and a severity.
    val (highlightInfoType, severity) =
        when (KEY_SEVERITY.getSafe(m) as? String ?: return null) {
          "source.diagnostic.severity.error" -> Pair(
              ProblemHighlightType.GENERIC_ERROR, HighlightSeverity.ERROR)
          "source.diagnostic.severity.warning" -> Pair(
              ProblemHighlightType.WARNING, HighlightSeverity.WARNING)
          "source.diagnostic.severity.note" -> Pair(
              ProblemHighlightType.INFORMATION, HighlightSeverity.INFORMATION)
          else -> {
            return null
          }
        }

    // The fix order is the diagnostic's own fix-its under the default title, then one fix per
    // nested diagnostic named by its description, then provider fixes.
    val fixes = ArrayList<SwiftSourceKitFix>()
    // A fix is created whenever a fix-its list is present, even when none of its entries parse
    // into fix data.
    ContainerUtil.addIfNotNull(fixes, createQuickFix(m))
    // The same group instance is given to every nested-diagnostic fix and to the provider fixes
    // below.
    var sourceKitGroup = SwiftSourceKitFix.FixGroup()
    KEY_DIAGNOSTICS.getSafe(m)?.let { diagnostics ->
      diagnostics.forEach { diagnostic ->
        val fixName = (KEY_DESCRIPTION.getSafe(
            diagnostic) as? String)?.capitalize()
        val fix =
            fixName?.takeIf { !SwiftSourceKitFixProvider.fixShouldBeIgnored(fixName) }?.let {
              createQuickFix(diagnostic, true, sourceKitGroup)
            }
        if (fix != null) {
          fixes.add(fix)
        }
      }
    }

    // Parse-stage diagnostics with no SourceKit fixes are dropped unless parsing errors are
    // enabled. This runs before provider fixes are added, so those fixes do not keep such a
    // diagnostic.
    if (!myEnableParsingErrors && fixes.isEmpty() && KEY_DIAGNOSTIC_STAGE.getSafe(m) ==
        "source.diagnostic.stage.swift.parse") {
      return null
    }

    fixes.addAll(SwiftSourceKitFixProvider.getAvailableFixes(description,
        elementAt, sourceKitGroup))

    val descriptor = inspectionManager.createProblemDescriptor(elementAt, description,
        false, fixes.toTypedArray(), highlightInfoType)

    // The final highlight type is derived from the descriptor's problem type together with the
    // severity, using the project's severity registrar.
    val infoHighlightType =
        ProblemDescriptorUtil.highlightTypeFromDescriptor(descriptor, severity, severityRegistrar)
    val builder =
        HighlightInfo.newHighlightInfo(infoHighlightType).range(elementAt).descriptionAndTooltip(
            description).severity(severity)

    // The same fixes become intention actions on the highlight, so they appear at the caret as
    // well as in the descriptor.
    QuickFixAction.registerQuickFixActions(builder, null,
        fixes)

    return builder.create()
  }

  /**
   * Turns a diagnostic's fix-its list into one quick fix, or returns null when the list is absent.
   */
  private fun createQuickFix(diagnostic: Map<String, Any>,
      setName: Boolean = false,
      fixGroup: SwiftSourceKitFix.FixGroup = SwiftSourceKitFix.FixGroup()): SwiftFixItQuickFix? {
    val fixits = KEY_FIXITS.getSafe(diagnostic) as? List<Map<String, Any>> ?: return null

    // Fix-its without a parsable range or without replacement text are left out.
    val fixData = fixits.mapNotNull { fixit ->
      val range = SourceKitRange.parse(fixit) ?: return@mapNotNull null
      val sourceKitText = KEY_SOURCETEXT.getSafe(
          fixit) as? String ?: return@mapNotNull null
      SwiftFixItQuickFix.FixItData(range,
          sourceKitText)
    }

    val description =
        (KEY_DESCRIPTION.getSafe(diagnostic) as? String)?.capitalize()
    // With setName false, or with no description, the generic bundle title is used. A nested
    // diagnostic described as "insert ','" is titled "Insert ','".
    val name = if (!setName || description == null) SwiftBundle.message(
        "sourcekit.fix.it") else description
    return SwiftFixItQuickFix(name, fixData, fixGroup)
  }

  /**
   * Returns SourceKit's diagnostic list. It returns null when there is no SourceKit service, when
   * the request is dropped so that a save and restart can happen, or when the request fails.
   */
  private fun getSemanticInfo(file: PsiFile, document: Document,
      args: List<String>): List<Map<String, Any>>? {
    val sourceKit = SourceKitServiceManager.getInstance().sourceKit ?: return null
    // The request id only tags debug log lines; without debug logging it stays empty and is never
    // built.
    val requestID = if (LOG.isDebugEnabled) file.name + "-" + UUID.randomUUID() + "-semanticinfo" else ""
    if (LOG.isDebugEnabled) {
      LOG.debug("Will request semantic info - [$requestID]")
    }

    if (!inspectionMode) {
      val documentManager = FileDocumentManager.getInstance()
      val unsavedDocuments = documentManager.unsavedDocuments
      val editorManager = FileEditorManager.getInstance(file.project)
      // Example: one unsaved document shown in a selected editor lets the request proceed. Two
      // unsaved documents, or one that is not selected, take the save-and-restart path.
      if (unsavedDocuments.size > 1 || (unsavedDocuments.size ==
              1 && !documentManager.isDocumentSelected(
              unsavedDocuments[0], editorManager))) {
        // While a completion lookup is active, no save is scheduled; analysis is only restarted.
        if (LookupManager.getInstance(file.project).activeLookup != null) {
          if (LOG.isDebugEnabled) {
            LOG.debug("Lookup is shown, skipping - [$requestID]")
          }

          DaemonCodeAnalyzer.getInstance(file.project).restart(file)
          return null
        }

        if (LOG.isDebugEnabled) {
          LOG.debug("Will save documents - [$requestID]")
        }

        // Runs later on the event thread. It saves every unsaved document whose file is not open
        // in a selected editor, then restarts analysis; the current call returns null at once.
        ApplicationManager.getApplication().invokeLater(
            {
              val editedFiles = editorManager.selectedEditorWithRemotes.mapNotNull { it.file }

              if (LOG.isDebugEnabled) {
                LOG.debug(
                    "Currently editing files: " + editedFiles.map { it.name } + " - [$requestID]")
              }

              val ignoredDocuments = ArrayList<Document>()
              // The predicate returns true for documents that should be saved.
              documentManager.saveDocuments { doc ->
                val shouldSave = !documentManager.documentHasAnyFile(
                    doc, editedFiles)
                // Skipped documents are collected only when debug logging is on, because they are
                // used only in the log line below.
                if (!shouldSave && LOG.isDebugEnabled) {
                  ignoredDocuments.add(doc)
                }

                shouldSave
              }

              if (LOG.isDebugEnabled) {
                LOG.debug(
                    "Did save documents. Ignored: " + ignoredDocuments.map { documentManager.getFile(
                        it)?.name
                      ?: "" } + " - [$requestID]")
              }

              // The restart happens after saving, so the next pass finds fewer unsaved documents.
              DaemonCodeAnalyzer.getInstance(file.project).restart(file)
            })

        if (LOG.isDebugEnabled) {
          LOG.debug("Request will be restarted - [$requestID]")
        }

        return null
      }
    }

    try {
      if (LOG.isDebugEnabled) {
        LOG.debug("Will request from SourceKit - [$requestID]")
      }

      val base = sourceKit.getSemanticInfo(file, document, args, inspectionMode)

      // A response with no diagnostics entry, or one of another type, gives null.
      return KEY_DIAGNOSTICS.getSafe(base) as? List<Map<String, Any>>
    } catch (e: ProcessCanceledException) {
      if (LOG.isDebugEnabled) {
        LOG.debug("SourceKit request cancelled - [$requestID]")
      }

      throw e
    } catch (e: Exception) {
      if (LOG.isDebugEnabled) {
        LOG.debug("SourceKit request failed - [$requestID]")
      }

      if (ExceptionUtil.causedBy(e, TimeoutException::class.java)) {
        // ignore timeouts but print to log
        if (LOG.isDebugEnabled) {
          LOG.debug("SourceKit request failed - [$requestID]:", e)
        }
      } else if (e is SourceKitException && e.errorKind == 1) {
        // ignore
      } else {
        LOG.error("Exception while executing the analyzer process - [$requestID]:", e)
      }

    } finally {
      if (LOG.isDebugEnabled) {
        LOG.debug("Did handle request - [$requestID]")
      }
    }

    return null
  }

  /**
   * True when the document's file is among the files of the selected editors.
   */
  private fun FileDocumentManager.isDocumentSelected(document: Document,
      editorManager: FileEditorManager): Boolean {
    return documentHasAnyFile(document,
        editorManager.selectedEditorWithRemotes.mapNotNull { it.file })
  }

  /**
   * A document with no backing file never matches.
   */
  internal fun FileDocumentManager.documentHasAnyFile(document: Document,
      files: List<VirtualFile>): Boolean {
    val file = getFile(document)
    return file != null && files.contains(file)
  }

  /**
   * Pairs the collected base info with the collector that produced it, so doAnnotate can ask the
   * same collector for arguments.
   */
  data class BaseInfoAndCompilerArgumentCollector(
      val baseInfo: SwiftSourceKitCompileArgumentsCollector.BaseInfo,
      val compileArgumentsCollector: SwiftSourceKitCompileArgumentsCollector<SwiftSourceKitCompileArgumentsCollector.BaseInfo>)

  companion object {
    /**
     * Capitalized descriptions that are always suppressed when they match exactly.
     */
    private val IGNORED_MESSAGES = ContainerUtil.newHashSet("'try' cannot appear to the right of " +
        "a non-assignment operator", "Operator can throw but expression is not marked with 'try'",
        "Error is not handled because the enclosing function is not declared 'throws'", "Error is " +
            "not handled because the enclosing catch is not exhaustive", "Errors thrown from here " +
            "are not handled", "Errors thrown from here are not handled because the enclosing " +
            "catch is not exhaustive", "A function declared 'rethrows' may only throw if its " +
            "parameter does", "Only function declarations may be marked 'rethrows'; did you mean " +
            "'throws'?", "Expected '=' in type alias declaration", "Unexpected non-void return value in void function")
    /**
     * Descriptions fully matching any of these patterns are suppressed.
     */
    private val IGNORED_MESSAGE_PATTERNS = sequenceOf(".* inaccessible due to '.*' protection " +
        "level", ".* can throw, but errors cannot be thrown out of a property initializer", ".* " +
        "can throw, but errors cannot be thrown out of a default argument", ".* can throw but is " +
        "not marked with 'try'", ".* can throw, but it is not marked with 'try' and the error is " +
        "not handled", ".* can throw, but it is not marked with 'try' and the enclosing catch is " +
        "not exhaustive", ".* can throw, but the error is not handled; a function declared " +
        "'rethrows' may only throw if its parameter does", ".* can throw, but it is not marked " +
        "with 'try' and it is executed in a non-throwing autoclosure", ".* can throw, but it is " +
        "executed in a non-throwing autoclosure",
        ".* can throw, but it is not marked with 'try' and the error is not handled; a function declared 'rethrows' may only throw if its parameter does").map {
      Regex(it)
    }

    val LOG: Logger = Logger.getInstance(SwiftSourceKitHighlightingPass::class.java)
    /**
     * Marked volatile because tests set and reset it from outside the pass; it is read in
     * isEnabled.
     */
    @Volatile
    private var runInTest = false
    /**
     * When false, parse-stage diagnostics without SourceKit fixes are hidden; only tests change
     * it.
     */
    private var myEnableParsingErrors = false

    /**
     * Requires Swift analysis to be allowed for the file. In unit test mode the result is just
     * runInTest; otherwise SwiftSourceKitInspection must be enabled in the current profile.
     */
    private fun isEnabled(file: PsiFile): Boolean {
      if (!file.isSwiftCodeAnalysisAllowed()) return false
      if (ApplicationManager.getApplication().isUnitTestMode) {
        // Executing the analyzer process is disabled in tests
        return runInTest
      }

      val inspectionProfile = InspectionProjectProfileManager.getInstance(
          file.project).currentProfile
      // If no highlight key is registered for the inspection's short name, the pass counts as
      // disabled.
      val key = HighlightDisplayKey.find(
          InspectionProfileEntry.getShortName(SwiftSourceKitInspection::class.java.simpleName))
      return key != null && inspectionProfile.isToolEnabled(key)
    }

    /**
     * Enables the pass in tests until the given disposable is disposed, which resets the flag.
     */
    @JvmStatic
    @TestOnly
    fun allowRunningInTests(testRootDisposable: Disposable) {
      SwiftSourceKitHighlightingPass.runInTest = true
      Disposer.register(testRootDisposable,
          { SwiftSourceKitHighlightingPass.runInTest = false })
    }

    /**
     * The value stays set for all later passes until changed again; nothing resets it.
     */
    @TestOnly
    fun setEnableParsingErrors(value: Boolean) {
      SwiftSourceKitHighlightingPass.myEnableParsingErrors = value
    }
  }
}
