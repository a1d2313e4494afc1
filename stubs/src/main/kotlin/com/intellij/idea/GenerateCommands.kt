// Stand-in for the IDE platform: the host's Generate command. `generate FILE:LINE:COL KIND` runs, with the caret there,
// the language's generate handler registered as codeInsight.generate<Kind> (e.g. codeInsight.generateInit), the
// Override/Implement Members handlers (codeInsight.overrideMethod, codeInsight.implementMethod for Override,
// ImplementMembers), or the action registered as Swift.Generate<Kind> (e.g. Description, DocumentationComment), as the
// Generate menu does. Every member chooser it shows is answered with all members chosen, a wizard is passed through
// with Next and Finish (what its pages check by default kept); questions are answered by the Messages stand-in (yes by
// default), hints are printed as `hint: TEXT`. The edited text is printed and the document is put back as it was.
package com.intellij.idea

import com.intellij.codeInsight.generation.ClassMember
import com.intellij.codeInsight.hint.HintManager
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ide.util.MemberChooser
import com.intellij.lang.LanguageCodeInsightActionHandler
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.io.PrintStream

object GenerateCommands {
  object Generate : HostCommand {
    override val name = "generate"
    override val usage = "generate FILE:LINE:COL KIND: runs the language's generate handler KIND (Init, EqualsHash, Override, ImplementMembers, or the action Swift.GenerateKIND: Description, DebugDescription, DocumentationComment) there with all members chosen and prints the edited file (the file is left as it was)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val kind = args.getOrNull(1) ?: throw IllegalArgumentException("usage: $usage")
      val place = LanguageCommands.place(args.take(1), project)
      val cap = kind.replaceFirstChar { it.uppercase() }
      val language = place.input.language
      val editor = LanguageCommands.editorAt(place.psiFile, place.offset)
      val epName = when (cap) {
        "Override" -> "com.intellij.codeInsight.overrideMethod"
        "ImplementMembers" -> "com.intellij.codeInsight.implementMethod"
        else -> "com.intellij.codeInsight.generate$cap"
      }
      val handler = LanguageExtension<LanguageCodeInsightActionHandler>(epName).forLanguage(language)
      val action = if (handler == null) PluginRegistry.action("${language.id}.Generate$cap") as? AnAction else null
      if (handler == null && action == null) throw IllegalArgumentException("no generate $kind handler for ${language.id}")
      val event = AnActionEvent(DataContext { id ->
        when (id) {
          CommonDataKeys.PROJECT.name -> project
          CommonDataKeys.EDITOR.name -> editor
          CommonDataKeys.PSI_FILE.name -> place.psiFile
          else -> null
        }
      }, "GenerateGroup")
      action?.update(event)
      if (if (handler != null) !handler.isValidFor(editor, place.psiFile) else !event.presentation.isEnabled) { out.println("not available here"); return }
      val original = editor.document.text
      DialogWrapper.setHostUser { dialog ->
        @Suppress("UNCHECKED_CAST")
        (dialog as? MemberChooser<ClassMember>)?.let { it.selectElements(it.allElements); it.close(DialogWrapper.OK_EXIT_CODE) }
        (dialog as? AbstractWizard<*>)?.let { wizard -> repeat(wizard.stepCount) { wizard.pressNext() } }
      }
      HintManager.setHostHints { out.println("hint: $it") }
      try {
        if (handler != null) handler.invoke(project, editor, place.psiFile) else action!!.actionPerformed(event)
        // a handler edits the editor's document, the PSI or both (the PSI's edits are in the document where they are synchronized)
        val text = if (editor.document.text != original) editor.document.text else place.psiFile.text
        out.print(text)
        if (!text.endsWith("\n")) out.println()
      }
      finally {
        DialogWrapper.setHostUser(null)
        HintManager.setHostHints(null)
        editor.document.setText(original)
        com.intellij.psi.PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      }
    }
  }
}
