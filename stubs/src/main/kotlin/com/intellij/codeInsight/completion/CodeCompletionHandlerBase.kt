// Stand-in for the IDE platform: runs completion in an editor as the Code Completion action does. The completion
// contributors registered for the file's language fill the variants at the caret (on a copy of the file with the dummy
// identifier there, as the `complete` command does); a sole variant is inserted in place of the typed prefix (then its
// insert handler runs), several (overloads of one name each an item) are shown as the lookup: printed as it shows
// them (text and tail), one a line, sorted.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.PsiFileImpl

open class CodeCompletionHandlerBase @JvmOverloads constructor(
  val completionType: CompletionType,
  val invokedExplicitly: Boolean = true,
  val autopopup: Boolean = false,
  val synchronous: Boolean = true,
) {
  @JvmOverloads
  fun invokeCompletion(project: Project, editor: Editor, time: Int = 1, hasModifiers: Boolean = false) {
    val document = editor.document
    val documents = PsiDocumentManager.getInstance(project)
    documents.commitDocument(document)
    val file = documents.getPsiFile(document) ?: return
    val offset = editor.caretModel.offset
    val text = document.text
    var prefixStart = offset
    while (prefixStart > 0 && Character.isJavaIdentifierPart(text[prefixStart - 1])) prefixStart--
    val variants = ReadAction.compute<List<LookupElement>, RuntimeException> {
      val contributors = LanguageExtension<CompletionContributor>("com.intellij.completion.contributor").allForLanguage(file.language)
      val context = CompletionInitializationContext(editor, file, completionType, time)
      var identifierEnd = offset
      while (identifierEnd < text.length && Character.isJavaIdentifierPart(text[identifierEnd])) identifierEnd++
      context.put(CompletionInitializationContext.START_OFFSET, offset)
      context.put(CompletionInitializationContext.SELECTION_END_OFFSET, offset)
      context.put(CompletionInitializationContext.IDENTIFIER_END_OFFSET, identifierEnd)
      contributors.forEach { it.beforeCompletion(context) }
      val copyText = text.substring(0, offset) + context.dummyIdentifier + text.substring(context.identifierEndOffset)
      val copy = PsiFileFactory.getInstance(project).createFileFromText(file.name, file.language, copyText)
      (copy as? PsiFileImpl)?.setOriginalFile(file)
      val position = copy.findElementAt(offset) ?: return@compute emptyList()
      val result = CompletionResultSet(text.substring(prefixStart, offset))
      val parameters = CompletionParameters(position, file, completionType, offset, time, editor)
      for (contributor in contributors) {
        if (result.isStopped) break
        contributor.fillCompletionVariants(parameters, result)
      }
      result.items.distinct().sortedBy { it.lookupString }
    }
    when (variants.size) {
      0 -> println("No suggestions")
      1 -> {
        val item = variants.single()
        WriteCommandAction.runWriteCommandAction(project) {
          document.replaceString(prefixStart, offset, item.lookupString)
          val tail = prefixStart + item.lookupString.length
          editor.caretModel.moveToOffset(tail)
          documents.commitDocument(document)
          item.handleInsert(InsertionContext(editor, documents.getPsiFile(document) ?: file, '\n', prefixStart, tail))
        }
      }
      // each as the lookup shows it: its text and tail (an overload's parameters)
      else -> variants.forEach { println(LookupElementPresentation.renderElement(it).let { p -> (p.itemText ?: it.lookupString) + (p.tailText ?: "") }) }
    }
  }
}
