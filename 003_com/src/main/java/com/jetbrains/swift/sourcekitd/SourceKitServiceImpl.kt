/*
 * Provides SourceKit-backed Swift services such as completion, declaration lookup, type queries,
 * module and header text, and semantic info. All work goes through one SourceKitWrapperFacade
 * built from the wrapper, which the completion, editor-state, declaration-location, two type
 * handlers and module-text handler share. Module groups and semantic info go through the
 * SourceKitRequestExecutor singleton, and symbol resolution uses its unbound executor with a
 * timeout. The other queries call their handler directly. Completion and declaration lookups
 * assert read access first and return null when no text parameters can be built for the file and
 * offset.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.sourcekitd.handlers.SourceKitCompletionHandler
import com.jetbrains.swift.sourcekitd.handlers.SourceKitCompletionOptionInTest
import com.jetbrains.swift.sourcekitd.handlers.SourceKitDeclarationLocationHandler
import com.jetbrains.swift.sourcekitd.handlers.SourceKitEditorStateHandler
import com.jetbrains.swift.sourcekitd.handlers.SourceKitModuleTextHandler
import com.jetbrains.swift.sourcekitd.handlers.SourceKitTypeHandler
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapper
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperImpl
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.ExecutionException

/**
 * The primary constructor is private, so callers either pass a framework path, which builds a
 * SourceKitWrapperImpl, or inject any wrapper through createForWrapper in tests.
 */
class SourceKitServiceImpl private constructor(wrapper: SourceKitWrapper) : SourceKitService {

  constructor(frameworkPath: String) : this(SourceKitWrapperImpl(frameworkPath))

  companion object {

    val LOG = Logger.getInstance(SourceKitServiceImpl::class.java)

    @TestOnly
    fun createForWrapper(wrapper: SourceKitWrapper): SourceKitService = SourceKitServiceImpl(wrapper)

    @TestOnly
    fun setShouldIgnoreDeclarationLocationCacheInTest(ignore: Boolean) {
      // This is called on the handler class, not on this service's handler instance, so the
      // setting is not tied to one service object.
      SourceKitDeclarationLocationHandler.setShouldIgnoreCacheInTest(ignore)
    }

    @TestOnly
    fun setShouldThrowOnDeclarationLocationInTest(shouldThrow: Boolean) {
      SourceKitDeclarationLocationHandler.setShouldThrowInTest(shouldThrow)
    }
  }

  /**
   * There is a single facade per service, so every handler below sends its requests through the
   * same wrapper.
   */
  private val wrapperFacade = SourceKitWrapperFacade(wrapper)

  private val completionHandler = SourceKitCompletionHandler(wrapperFacade)

  private val editorStateHandler = SourceKitEditorStateHandler(wrapperFacade)

  private val declarationLocationHandler = SourceKitDeclarationLocationHandler(wrapperFacade)

  /**
   * This and the next handler share a class and a facade and differ only in request type; the
   * expression and variable getters below choose between them.
   */
  private val expressionTypeHandler = SourceKitTypeHandler(wrapperFacade, SourceKitTypeHandler.SourceKitTypeRequestType.ExpressionTypeRequest)

  private val variableTypeHandler = SourceKitTypeHandler(wrapperFacade, SourceKitTypeHandler.SourceKitTypeRequestType.VariableTypeRequest)

  /**
   * These are the same completion and declaration-location handler instances that getCompletions
   * and getDeclarationLocations use.
   */
  private val moduleTextHandler = SourceKitModuleTextHandler(wrapperFacade, listOf(
    completionHandler,
    declarationLocationHandler))


  /**
   * This is read once at construction and used only by executeUnboundRequestWithTimeout: 30000 ms
   * in unit-test mode and 500 ms otherwise.
   */
  private val requestTimeoutMillis = if (ApplicationManager.getApplication().isUnitTestMode) 30000L else 500L

  @Throws(SourceKitException::class, ExecutionException::class)
  override fun getModuleGroups(moduleName: QualifiedName, argsList: List<String>): List<String>? {
    // This passes checkCancellation = false, while getSemanticInfo keeps the executor's default
    // for that argument.
    return SourceKitRequestExecutor.getInstance()
      .executeRequest(checkCancellation = false) { wrapperFacade.getModuleGroups(moduleName, argsList) }
  }

  @JvmOverloads
  @Throws(SourceKitException::class, ExecutionException::class)
  override fun getModuleText(moduleName: QualifiedName, groupName: String?, argsList: List<String>): String? {
    return moduleTextHandler.getModuleText(moduleName, groupName, argsList)
  }

  @Throws(SourceKitException::class, ExecutionException::class)
  override fun getHeaderText(filePath: String, moduleName: QualifiedName?, argsList: List<String>): String? {
    return moduleTextHandler.getHeaderText(filePath, moduleName, argsList)
  }

  override fun getCompletions(argsList: List<String>,
                              file: PsiFile,
                              startOffset: Int,
                              filterText: String,
                              optionInTest: SourceKitCompletionOptionInTest?): List<Completion.CompletionItem>? {

    ApplicationManager.getApplication().assertReadAccessAllowed()

    // If the file and offset give no text parameters, this returns null without calling the
    // completion handler.
    val textParameters = SourceKitTextParameters.create(file, startOffset) ?: return null

    val completions = completionHandler.getCompletions(
      argsList,
      filterText,
      textParameters,
      optionInTest)

    // A null result from the handler becomes null here rather than an empty list.
    return completions?.itemsList
  }

  override fun getDeclarationLocations(argsList: List<String>,
                                       file: PsiFile,
                                       startOffset: Int,
                                       chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? {

    ApplicationManager.getApplication().assertReadAccessAllowed()

    val textParameters = SourceKitTextParameters.create(file, startOffset) ?: return null
    // The declaration lookup also needs the file's active configuration, which is taken from the
    // configuration cache using the virtual file and project.
    val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(file.virtualFile, file.project)

    return declarationLocationHandler.getLocations(argsList, configuration, textParameters, chooser)
  }

  @Throws(SourceKitException::class, ExecutionException::class)
  override fun getSemanticInfo(file: PsiFile,
                               document: Document,
                               argsList: List<String>,
                               inspectionMode: Boolean): Map<String, Any>? {
    // This runs with the executor's default arguments, unlike the module-groups call and the
    // unbound timed requests.
    return SourceKitRequestExecutor.getInstance()
      .executeRequest {
        editorStateHandler.getSemanticInfo(file, document, argsList, inspectionMode)
      }
  }

  /**
   * The type queries from here on call their handler directly, without the request executor or a
   * read-access check in this class.
   */
  override fun getExpressionTypeForRange(place: PsiElement): SwiftType? {
    return expressionTypeHandler.getParsedTypeForRange(place)
  }

  override fun getVariableTypeForRange(place: PsiElement): SwiftType? {
    return variableTypeHandler.getParsedTypeForRange(place)
  }

  override fun getExpressionTypeStringForRange(place: PsiElement): String? {
    return expressionTypeHandler.getTypeForRange(place)
  }

  override fun getVariableTypeStringForRange(place: PsiElement): String? {
    return variableTypeHandler.getTypeForRange(place)
  }

  override fun getExpressionTypesForFile(file: PsiFile): Map<TextRange, String>? {
    return expressionTypeHandler.getTypesForFile(file)
  }

  override fun getVariableTypesForFile(file: PsiFile): Map<TextRange, String>? {
    return variableTypeHandler.getTypesForFile(file)
  }

  override fun markAllEditorsForClosing() {
    editorStateHandler.markAllEditorsForClosing()
  }

  override fun findUniversalSymbolResolution(fileName: String,
                                             fileText: String,
                                             offset: Int,
                                             args: List<String>): List<String> {
    return executeUnboundRequestWithTimeout {
      // The facade takes its arguments in a different order from this method: fileText, offset,
      // fileName, args.
      wrapperFacade.findUniversalSymbolResolution(fileText, offset, fileName, args)
    }
  }

  override fun <T> executeUnboundRequestWithTimeout(request: () -> T): T {
    // This runs on the unbounded executor with requestTimeoutMillis, so with the values above a
    // request has 500 ms outside unit tests.
    return SourceKitRequestExecutor.getInstance()
      .executeRequest(useBoundedExecutor = false, timeoutMillis = requestTimeoutMillis, callable = request)
  }

  @TestOnly
  fun getLastDiagnosticStageInTests(): String? {
    return editorStateHandler.lastDiagnosticStageInTests
  }

  @TestOnly
  fun closeAllEditors() {
    editorStateHandler.closeAllEditors()
  }

  @TestOnly
  fun assertAllEditorsMarkedClosed() {
    editorStateHandler.assertAllEditorsMarkedClosed()
  }

  @TestOnly
  fun doAndWaitForResultsFromEditor(runnable: () -> Unit) {
    editorStateHandler.doAndWaitForResults(runnable)
  }

  @TestOnly
  fun waitForUpdatesFromEditorToFinish(name: String) {
    editorStateHandler.waitForUpdatesToFinish(name)
  }
}
