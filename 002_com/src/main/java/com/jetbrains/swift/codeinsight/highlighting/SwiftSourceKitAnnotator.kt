/*
 * Runs SourceKit on a Swift file and turns the diagnostics it returns into highlighted problems
 * with fix-it quick fixes. Subclasses supply collectInformation and prepareArguments. doAnnotate
 * passes the collected info and the built compiler arguments to getSemanticInfo, which first saves
 * other unsaved documents (outside inspection mode) and then asks the SourceKit service for
 * diagnostics. The ProblemsHolder apply maps each diagnostic's 1-based line and UTF-8 byte column
 * to a document offset, drops listed messages and unknown severities, and registers each remaining
 * problem with its quick fixes. The AnnotationHolder apply feeds that same path into editor
 * annotations, and the companion's test and parsing-error switches are static, so every instance
 * shares them.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.InspectionProfileEntry
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.Version
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.ExceptionUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.sourcekitd.SourceKitException
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_COLUMN
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DESCRIPTION
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DIAGNOSTICS
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_DIAGNOSTIC_STAGE
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_FIXITS
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_LENGTH
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_LINE
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_OFFSET
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_SEVERITY
import com.jetbrains.swift.sourcekitd.SourceKitKey.Companion.KEY_SOURCETEXT
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager

import com.intellij.util.containers.HashSet
import java.util.concurrent.TimeoutException

/**
 * inspectionMode decides whether getSemanticInfo saves other documents first, and it is also
 * forwarded to the SourceKit service call.
 */
abstract class SwiftSourceKitAnnotator<Info : SwiftSourceKitAnnotator.BaseInfo>(protected val inspectionMode: Boolean = false) : ExternalAnnotator<Info, List<Map<String, Any>>>() {
  /**
   * Carries everything a subclass's prepareArguments needs to build the SourceKit command line,
   * plus the file and document the results are mapped back onto.
   */
  open class BaseInfo(val moduleName: String, val productName: String, val compilerSwitches: CidrCompilerSwitches, val file: PsiFile, val sdkPath: String?,
                      val target: String, val document: Document, val files: Collection<VirtualFile>,
                      val frameworkPaths: Collection<HeadersSearchPath>, val includePaths: Collection<HeadersSearchPath>,
                      val swiftVersion: Version, val workingDirectory: String)
  /**
   * Creates an annotator for the requested inspection mode.
   */
  interface Producer {
    fun produce(inspectionMode: Boolean) : SwiftSourceKitAnnotator<*>
  }

  /**
   * Returns null when no SourceKit service exists for the Swift version or the analysis failed, so
   * apply then receives nothing to report.
   */
  override fun doAnnotate(info: Info): List<Map<String, Any>>? {
    return getSemanticInfo(info.swiftVersion, info.file, info.document, prepareArguments(info))
  }

  /**
   * In unit test mode only runInTest counts; otherwise the SwiftSourceKitInspection key must be
   * registered and enabled in the project's current profile.
   */
  fun isEnabled(project: Project): Boolean {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      return runInTest
    }
    val inspectionProfile = InspectionProjectProfileManager.getInstance(project).currentProfile
    val key = HighlightDisplayKey.find(InspectionProfileEntry.getShortName(SwiftSourceKitInspection::class.java.simpleName))
    return key != null && inspectionProfile.isToolEnabled(key)
  }

  fun apply(file: PsiFile, annotationResult: List<Map<String, Any>>, holder: ProblemsHolder) {
    if (!file.isValid || file.project.isDisposed) {
      return
    }
    // Diagnostic maps with equal contents are reported only once; a later duplicate fails add and
    // is skipped.
    val processed = HashSet<Map<String, Any>>()
    for (m in annotationResult) {
      if (!processed.add(m)) continue

      // The document is looked up for each diagnostic, and a missing document skips that
      // diagnostic.
      val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: continue
      val documentOffset = getDocumentOffset(document, m)
      if (documentOffset == null) {
        LOG.debug("Unable to determine offset, skipping")
        // Only this diagnostic is skipped; later diagnostics in the result are still reported.
        continue
      }
      val elementAt = file.findElementAt(documentOffset) ?: continue
      // The description is capitalized before it is checked, so the listed messages and patterns
      // must match its capitalized form.
      val description = (KEY_DESCRIPTION.getSafe(m) as String?)?.capitalize()
      if (description == null || BLACKLISTED_MESSAGES.contains(description) || BLACKLISTED_MESSAGE_PATTERNS.any { it.matches(description) }) continue
      // Only the error, warning and note severities are reported; any other or missing severity
      // skips the diagnostic.
      val highlightType = when ((KEY_SEVERITY.getSafe(m) as String?)) {
        "source.diagnostic.severity.error" -> ProblemHighlightType.ERROR
        "source.diagnostic.severity.warning" -> ProblemHighlightType.GENERIC_ERROR_OR_WARNING
        "source.diagnostic.severity.note" -> ProblemHighlightType.INFORMATION
        else -> null
      } ?: continue

      // The diagnostic's own fix-its give one generically named fix. Each child diagnostic with
      // fix-its adds a fix named after its own description, and all children share one FixGroup.
      val fixes = mutableListOf<SwiftFixItQuickFix>()
      createQuickFix(m, false)?.let {fixes.add(it)}
      val diagnostics = KEY_DIAGNOSTICS.getSafe(m) as List<Map<String, Any>>?
      if (diagnostics != null) {
        val fixGroup = SwiftFixItQuickFix.FixGroup()
        diagnostics.forEach {
          val fix = createQuickFix(it, true, fixGroup)
          if (fix != null) { fixes += fix }
        }
      }
      // Parse-stage diagnostics are hidden while parsing errors are disabled, but only when they
      // carry no fix at all.
      if (!myEnableParsingErrors && fixes.isEmpty()) {
        if ((KEY_DIAGNOSTIC_STAGE.getSafe(m) as String?) == "source.diagnostic.stage.swift.parse") continue
      }
      holder.registerProblem(elementAt, description, highlightType, *fixes.toTypedArray())
    }
  }

  override fun apply(file: PsiFile, annotationResult: List<Map<String, Any>>, holder: AnnotationHolder) {
    // Wraps the AnnotationHolder in a ProblemsHolder, so the shared apply logic drives annotation
    // creation through registerProblem.
    apply(file, annotationResult, object : ProblemsHolder(InspectionManager.getInstance(file.project), file, false) {
      override fun registerProblem(problemDescriptor: ProblemDescriptor) {
        // Reverses the severity mapping from the first apply; any other highlight type creates no
        // annotation.
        val severity = when (problemDescriptor.highlightType) {
          ProblemHighlightType.ERROR -> HighlightSeverity.ERROR
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING -> HighlightSeverity.WARNING
          ProblemHighlightType.INFORMATION -> HighlightSeverity.INFORMATION
          else -> null
        } ?: return

        // The annotation spans the text range of the element found at the diagnostic's offset.
        val annotation = holder.createAnnotation(severity, problemDescriptor.psiElement.textRange, problemDescriptor.descriptionTemplate)
        problemDescriptor.fixes?.forEach { fix ->
          if (fix is SwiftFixItQuickFix) {
            // Only SwiftFixItQuickFix instances are attached, and each is hidden once the fix
            // reports itself invalidated.
            annotation.registerFix(object : LocalQuickFixAsIntentionAdapter(fix, problemDescriptor) {
              override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
                return !(fix as SwiftFixItQuickFix).invalidated
              }
            })
          }
        }
      }
    })
  }

  /**
   * Builds a quick fix from the fix-its of a SourceKit diagnostic, or returns null if it has none.
   */
  private fun createQuickFix(diagnostic: Map<String, Any>, setName: Boolean, fixGroup: SwiftFixItQuickFix.FixGroup = SwiftFixItQuickFix.FixGroup()): SwiftFixItQuickFix? {
    // With no fix-its key the result is null; an empty list still yields a fix, just with no
    // edits.
    val fixits = KEY_FIXITS.getSafe(diagnostic) as List<Map<String, Any>>? ?: return null
    val fixData = mutableListOf<SwiftFixItQuickFix.FixItData>()
    for (map in fixits) {
      // Entries missing an offset, length or source text are dropped; the Long values are narrowed
      // to Int.
      val offset = KEY_OFFSET.getSafe(map) as Long?
      val length = KEY_LENGTH.getSafe(map) as Long?
      val sourcetext = KEY_SOURCETEXT.getSafe(map) as String?
      if (offset != null && length != null && sourcetext != null) {
        fixData += SwiftFixItQuickFix.FixItData(offset.toInt(), length.toInt(), sourcetext)
      }
    }
    val description = (KEY_DESCRIPTION.getSafe(diagnostic) as String?)?.capitalize()
    // Child diagnostics (setName true) use their own description; otherwise, or if no description
    // exists, the bundle's generic fix-it name is used.
    val name = if (setName && description != null) description else SwiftBundle.message("fix.it")
    return SwiftFixItQuickFix(name, fixData, fixGroup)
  }

  /**
   * SourceKit's line and column are 1-based, and the column counts UTF-8 bytes, so the line is
   * encoded and the byte prefix is decoded to count chars. Example: line "é = 1", column 4 gives
   * byte index 3, the prefix "é " is 2 chars long, so the offset is lineStart + 2, pointing at
   * '='.
   */
  private fun getDocumentOffset(document: Document, m: Map<String, Any?>): Int? {
    val line = (KEY_LINE.get(m) as Number).toInt() - 1
    val column = ((KEY_COLUMN.get(m) as Number).toLong() - 1).toInt()
    // A line outside the document gives null, and the caller skips that diagnostic.
    if (line < 0 || line >= document.lineCount) return null
    val lineRange = TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line))
    val lineText = document.getText(lineRange)
    val byteArray = lineText.toByteArray(Charsets.UTF_8)
    // A column past the line's byte length gives null; a position at the end of a line maps to the
    // line's end offset.
    if (column < 0 || column > byteArray.size) return null
    val cutString = String(byteArray, 0, column, Charsets.UTF_8)
    return lineRange.startOffset + cutString.length
  }

  protected fun getSemanticInfo(swiftVersion: Version, file: PsiFile, document: Document, args: List<String>): List<Map<String, Any>>? {
    // Without a SourceKit service for this Swift version no analysis runs, and the caller reports
    // nothing.
    val sourceKitService = SourceKitServiceManager.getInstance().getSourceKit(swiftVersion) ?: return null
    if (!inspectionMode) {
      val documentManager = FileDocumentManager.getInstance()
      val unsavedDocuments = documentManager.unsavedDocuments
      // A save is needed only if some unsaved document other than this file exists: for example,
      // one unsaved document that is this file triggers no save. invokeAndWait blocks this
      // background thread until the save finishes on the UI thread.
      if (unsavedDocuments.size > 1 || unsavedDocuments.size == 1 && documentManager.getFile(unsavedDocuments[0]) != file.virtualFile) {
        ApplicationManager.getApplication().invokeAndWait { documentManager.saveAllDocuments() }
      }
    }
    try {
      val semanticInfo = sourceKitService.getSemanticInfo(file, document, args, inspectionMode)
      return KEY_DIAGNOSTICS.getSafe(semanticInfo) as List<Map<String, Any>>?
    }
    catch (e: ProcessCanceledException) {
      throw e
    } catch (e: Exception) {
      // Timeouts are logged only at debug level, a SourceKitException with errorKind 1 is not
      // logged, and every other failure is logged as an error; all of them yield null.
      when {
        ExceptionUtil.causedBy(e, TimeoutException::class.java) -> LOG.debug(e)
        e !is SourceKitException || e.errorKind != 1 -> LOG.error("Exception while executing the analyzer process:", e)
      }
      return null
    }
  }

  abstract fun prepareArguments(info: Info): List<String>
  abstract override fun collectInformation(file: PsiFile): Info?

  companion object {
    val LOG = Logger.getInstance("#com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitAnnotator")

    // Used instead of the inspection profile in unit test mode
    private var runInTest = false
    // While false, parse-stage diagnostics without fixes are left out of apply's results.
    private var myEnableParsingErrors = false

    // Regex.matches needs the whole capitalized description to match, not just part of it.
    private val BLACKLISTED_MESSAGE_PATTERNS = listOf(Regex("Type '.*' does not conform to protocol '.*'"))
    // Messages compared exactly against the capitalized description; a match suppresses the
    // diagnostic.
    private val BLACKLISTED_MESSAGES = ContainerUtil.newHashSet(
      SwiftBundle.message("try.cannot.appear.to.the.right")
      , SwiftBundle.message("call.can.throw.in.property.initializer")
      , SwiftBundle.message("call.can.throw.in.default.argument")
      , SwiftBundle.message("call.can.throw.not.marked.with.try")
      , SwiftBundle.message("call.can.throw.not.marked.with.try.not.handled")
      , SwiftBundle.message("call.can.throw.not.marked.with.try.not.exhaustive")
      , SwiftBundle.message("operator.can.throw.not.marked.with.try")
      , SwiftBundle.message("error.is.not.handled")
      , SwiftBundle.message("error.is.not.handled.not.exhaustive")
      , SwiftBundle.message("errors.are.not.handled")
      , SwiftBundle.message("errors.are.not.handled.not.exhaustive")
      , SwiftBundle.message("rethrows.function.can.only.throw.parameter.call")
      , SwiftBundle.message("rethrows.function.can.only.throw.parameter.call.not.handled")
      , SwiftBundle.message("call.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure")
      , SwiftBundle.message("call.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure")
      , SwiftBundle.message("rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled")
    )
    // Directories with these extensions are neither added nor descended into by expandRecursive.
    private val NO_RECURSE_EXTENSIONS = ContainerUtil.newHashSet("framework", "xcodeproj", "xcworkspace")

    // Static so that Java test code can call it without the companion.
    @JvmStatic
    public fun setRunInTests(value: Boolean) {
      runInTest = value
    }
    public fun setEnableParsingErrors(value: Boolean) {
      myEnableParsingErrors = value
    }

    // Each search path's own path is always included. For a recursive path found in the VFS, every
    // subdirectory reached is added too, while plain files are never added. Duplicates collapse in
    // the returned set.
    fun expandRecursive(paths: Collection<HeadersSearchPath>): HashSet<String> {
      val result = HashSet<String>()
      for (path in paths) {
        val files = mutableListOf(path.file.path)
        if (path.isRecursive) {
          val dir = VfsUtil.findFileByIoFile(path.file, false)
          if (dir != null && dir.isValid) {
            VfsUtil.visitChildrenRecursively(dir, object : VirtualFileVisitor<VirtualFile>() {
              override fun visitFile(file: VirtualFile): Boolean {
                val goDeeper = file.isDirectory && !NO_RECURSE_EXTENSIONS.contains(file.extension)
                if (goDeeper) {
                  files.add(file.path)
                }
                return goDeeper
              }
            })
          }
        }
        result.addAll(files)
      }
      return result
    }
  }
}
