/*
 * Declares what the plugin asks of SourceKit: module and header interface text, code completion,
 * declaration lookup, semantic info, expression and variable types for a range or a whole file,
 * symbol resolution, closing editors, and running a request under a timeout. Some methods declare
 * SourceKitException and ExecutionException for Java callers. The others report no result as null,
 * or in the case of findUniversalSymbolResolution, as a non-null list.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.sourcekitd.handlers.SourceKitCompletionOptionInTest
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import java.util.concurrent.ExecutionException

interface SourceKitService {

  /**
   * ExecutionException is what SourceKitRequestExecutor.waitFor throws on a timeout and on
   * failures that are not SourceKit failures.
   */
  @Throws(SourceKitException::class, ExecutionException::class)
  fun getModuleGroups(moduleName: QualifiedName, argsList: List<String>): List<String>?

  /**
   * @param groupName optional group of the module, as returned by [getModuleGroups]
   * @return module string definition
   */
  @Throws(SourceKitException::class, ExecutionException::class)
  fun getModuleText(moduleName: QualifiedName, groupName: String? = null, argsList: List<String>): String?

  @Throws(SourceKitException::class, ExecutionException::class)
  fun getHeaderText(filePath: String, moduleName: QualifiedName? = null, argsList: List<String>): String?

  fun getCompletions(argsList: List<String>,
                     file: PsiFile,
                     startOffset: Int,
                     filterText: String,
                     optionInTest: SourceKitCompletionOptionInTest?): List<Completion.CompletionItem>?


  fun getDeclarationLocations(argsList: List<String>,
                              file: PsiFile,
                              startOffset: Int,
                              chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation> = { it }
  ): List<SourceKitDeclarationLocation.FileInfo>?

  @Throws(SourceKitException::class, ExecutionException::class)
  fun getSemanticInfo(file: PsiFile,
                      document: Document,
                      argsList: List<String>,
                      inspectionMode: Boolean): Map<String, Any?>?


  fun getExpressionTypeForRange(place: PsiElement): SwiftType?

  fun getVariableTypeForRange(place: PsiElement): SwiftType?

  fun getExpressionTypeStringForRange(place: PsiElement): String?

  fun getVariableTypeStringForRange(place: PsiElement): String?

  fun getExpressionTypesForFile(file: PsiFile): Map<TextRange, String>?

  fun getVariableTypesForFile(file: PsiFile): Map<TextRange, String>?

  fun markAllEditorsForClosing()

  /**
   * This returns a non-null list, unlike the nullable lookups above it, so implementations must
   * return an empty list when nothing is found.
   */
  fun findUniversalSymbolResolution(fileName: String, fileText: String, offset: Int, args: List<String>): List<String>

  /**
   * The result keeps the request's own type T, with no nullable wrapper, so failures can only
   * surface as exceptions.
   */
  fun <T> executeUnboundRequestWithTimeout(request: () -> T): T

  companion object {
    /**
     * One logger tied to the interface class, reachable as SourceKitService.LOG.
     */
    val LOG: Logger = Logger.getInstance(SourceKitService::class.java)
  }

}
