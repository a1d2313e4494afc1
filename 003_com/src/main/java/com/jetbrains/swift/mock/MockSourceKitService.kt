package com.jetbrains.swift.mock

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitDeclarationLocation
import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.handlers.SourceKitCompletionOptionInTest

/**
 * Suppresses the INVISIBLE_MEMBER diagnostic so the class can implement and override members of
 * SourceKitService that are not normally visible from this package.
 */
@Suppress(names = ["INVISIBLE_MEMBER"])
abstract class MockSourceKitService : SourceKitService {
  override fun getModuleGroups(moduleName: QualifiedName, argsList: List<String>): List<String>? {
    TODO("Not yet implemented")
  }
  override fun getModuleText(moduleName: QualifiedName, groupName: String?, argsList: List<String>): String? {
    TODO("Not yet implemented")
  }
  override fun getHeaderText(filePath: String, moduleName: QualifiedName?, argsList: List<String>): String? {
    TODO("Not yet implemented")
  }

  override fun getCompletions(argsList: List<String>, file: PsiFile, startOffset: Int, filterText: String, optionInTest: SourceKitCompletionOptionInTest?): List<Completion.CompletionItem>? {
    TODO("Not yet implemented")
  }

  override fun getDeclarationLocations(argsList: List<String>, file: PsiFile, startOffset: Int, chooser: (List<SourceKitDeclarationLocation>) -> List<SourceKitDeclarationLocation>): List<SourceKitDeclarationLocation.FileInfo>? {
    TODO("Not yet implemented")
  }
  override fun getSemanticInfo(file: PsiFile, document: Document, argsList: List<String>, inspectionMode: Boolean): Map<String, Any?>? {
    TODO("Not yet implemented")
  }

  override fun getExpressionTypeForRange(place: PsiElement): SwiftType? {
    TODO("Not yet implemented")
  }

  override fun getVariableTypeForRange(place: PsiElement): SwiftType? {
    TODO("Not yet implemented")
  }

  override fun getExpressionTypeStringForRange(place: PsiElement): String? {
    TODO("Not yet implemented")
  }
  override fun getVariableTypeStringForRange(place: PsiElement): String? {
    TODO("Not yet implemented")
  }

  override fun getExpressionTypesForFile(file: PsiFile): MutableMap<TextRange, String> {
    TODO("Not yet implemented")
  }

  override fun getVariableTypesForFile(file: PsiFile): MutableMap<TextRange, String> {
    TODO("Not yet implemented")
  }

  override fun markAllEditorsForClosing() {
    TODO("Not yet implemented")
  }

  override fun findUniversalSymbolResolution(fileName: String, fileText: String, offset: Int, args: List<String>): List<String> {
    TODO("Not yet implemented")
  }

  /**
   * The same Nothing result satisfies the generic T, so this body compiles for every T without a
   * cast.
   */
  override fun <T : Any?> executeUnboundRequestWithTimeout(request: () -> T): T {
    TODO("Not yet implemented")
  }

}
