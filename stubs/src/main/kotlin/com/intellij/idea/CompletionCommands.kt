// Stand-in for the IDE platform: the host's completion command. `complete FILE:LINE:COL` runs basic completion as the
// editor does at that place: the completion contributors registered for the file's language (completion.contributor)
// prepare the copy (beforeCompletion, the dummy identifier), the copy of the file with the dummy identifier at the caret
// is parsed, and each contributor fills the result set for the element at the caret in the copy; the lookup strings the
// prefix matcher accepts (the identifier typed before the caret) are printed, one a line, sorted. It computes in a read
// action off the event thread, as the IDE does.
package com.intellij.idea

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.source.PsiFileImpl
import java.io.PrintStream

object CompletionCommands {
  /** The items basic completion gives at the offset of the text (the file's, maybe edited): contributors, copy, fill. */
  fun lookup(psiFile: PsiFile, language: Language, text: String, offset: Int, project: Project): List<LookupElement> {
    val contributors = LanguageExtension<CompletionContributor>("com.intellij.completion.contributor").allForLanguage(language)
    val editor = EditorCommands.HostEditor(DocumentImpl(text), project)
    editor.caretModel.moveToOffset(offset)
    val context = CompletionInitializationContext(editor, psiFile, CompletionType.BASIC, 1)
    var identifierEnd = offset
    while (identifierEnd < text.length && Character.isJavaIdentifierPart(text[identifierEnd])) identifierEnd++
    context.put(CompletionInitializationContext.START_OFFSET, offset)
    context.put(CompletionInitializationContext.SELECTION_END_OFFSET, offset)
    context.put(CompletionInitializationContext.IDENTIFIER_END_OFFSET, identifierEnd)
    contributors.forEach { it.beforeCompletion(context) }
    val copyText = text.substring(0, offset) + context.dummyIdentifier + text.substring(context.identifierEndOffset)
    val copy = PsiFileFactory.getInstance(project).createFileFromText(psiFile.name, language, copyText)
      ?: throw LanguageCommands.noTree(psiFile.name, language)
    (copy as? PsiFileImpl)?.setOriginalFile(psiFile)
    val position = copy.findElementAt(offset) ?: throw IllegalArgumentException("nothing at that place")
    var prefixStart = offset
    while (prefixStart > 0 && Character.isJavaIdentifierPart(text[prefixStart - 1])) prefixStart--
    val result = CompletionResultSet(text.substring(prefixStart, offset))
    val parameters = CompletionParameters(position, psiFile, CompletionType.BASIC, offset, 1, editor)
    for (contributor in contributors) {
      if (result.isStopped) break
      contributor.fillCompletionVariants(parameters, result)
    }
    return result.items
  }

  object Complete : HostCommand {
    override val name = "complete"
    override val usage = "complete FILE:LINE:COL: the lookup strings basic completion offers at that place (the identifier before it is the prefix), one a line"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      // as the editor has it: the text of the file's open document (edited, not saved yet), where the place was counted
      val text = com.intellij.psi.PsiDocumentManager.getInstance(project).getCachedDocument(place.psiFile)?.text ?: place.input.text
      lookup(place.psiFile, place.input.language, text, place.offset, project).map { it.lookupString }.distinct().sorted().forEach { out.println(it) }
    }
  }
}
