// Stand-in for the IDE platform: the host's Generate command. `generate FILE:LINE:COL KIND` runs the language's
// generate handler registered as codeInsight.generate<Kind> (e.g. codeInsight.generateInit) with the caret there, as the
// Generate menu does; every member chooser it shows is answered with all members chosen. The edited text is printed
// and the document is put back as it was.
package com.intellij.idea

import com.intellij.codeInsight.generation.ClassMember
import com.intellij.ide.util.MemberChooser
import com.intellij.lang.LanguageCodeInsightActionHandler
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.io.PrintStream

object GenerateCommands {
  object Generate : HostCommand {
    override val name = "generate"
    override val usage = "generate FILE:LINE:COL KIND: runs the language's codeInsight.generateKIND handler (e.g. Init) there with all members chosen and prints the edited file (the file is left as it was)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val kind = args.getOrNull(1) ?: throw IllegalArgumentException("usage: $usage")
      val place = LanguageCommands.place(args.take(1), project)
      val handler = LanguageExtension<LanguageCodeInsightActionHandler>("com.intellij.codeInsight.generate" + kind.replaceFirstChar { it.uppercase() })
        .forLanguage(place.input.language) ?: throw IllegalArgumentException("no generate $kind handler for ${place.input.language.id}")
      val editor = LanguageCommands.editorAt(place.psiFile, place.offset)
      if (!handler.isValidFor(editor, place.psiFile)) { out.println("not available here"); return }
      val original = editor.document.text
      DialogWrapper.setHostUser { dialog ->
        @Suppress("UNCHECKED_CAST")
        (dialog as? MemberChooser<ClassMember>)?.let { it.selectElements(it.allElements); it.close(DialogWrapper.OK_EXIT_CODE) }
      }
      try {
        handler.invoke(project, editor, place.psiFile)
        out.print(editor.document.text)
        if (!editor.document.text.endsWith("\n")) out.println()
      }
      finally {
        DialogWrapper.setHostUser(null)
        editor.document.setText(original)
        com.intellij.psi.PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      }
    }
  }
}
