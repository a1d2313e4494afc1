// Stand-in for the IDE platform: the host's formatting commands. `format` reformats the file as Reformat Code does:
// the code style manager builds the formatting model through the builder registered for the file's language
// (lang.formatter), and the formatter applies its spacing and indents to the file's document; the new text is printed
// and the document is put back as it was. `format FILE OPTION=VALUE ...` first sets code style options (fields of the
// language's common settings, its indent options, or a custom settings class the language's code style provider names).
package com.intellij.idea

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import java.io.PrintStream

object FormatCommands {
  object Format : HostCommand {
    override val name = "format"
    override val usage = "format FILE [OPTION=VALUE ...]: reformats the file (code style options set first, e.g. INDENT_SIZE=2 SPACE_AROUND_ASSIGNMENT_OPERATORS=false) and prints its new text (the file is left as it was)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = LanguageCommands.input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file)
        ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val document = PsiDocumentManager.getInstance(project).getDocument(psiFile)
        ?: throw IllegalArgumentException("no document for ${input.file.name}")
      val settings = CodeStyle.getSettings(psiFile)
      val common = settings.getCommonSettings(input.language)
      val indentOptions = CodeStyle.getIndentOptions(psiFile)
      val custom = listOf("com.intellij.codeStyleSettingsProvider", "com.intellij.langCodeStyleSettingsProvider").flatMap { PluginRegistry.beans(it) }.mapNotNull {
        (PluginRegistry.instance(it) as? CodeStyleSettingsProvider)?.createCustomSettings(settings)?.javaClass
      }.map { settings.getCustomSettings(it) }
      val restore = ArrayList<() -> Unit>()
      for (option in args.drop(1)) {
        val name = option.substringBefore('=')
        val value = option.substringAfter('=', "")
        val target = listOf<Any>(common, indentOptions).plus(custom).firstOrNull { o -> o.javaClass.fields.any { it.name == name } }
          ?: throw IllegalArgumentException("no code style option $name")
        val field = target.javaClass.getField(name)
        val old = field.get(target)
        field.set(target, when (field.type) {
          Int::class.javaPrimitiveType -> value.toInt()
          Boolean::class.javaPrimitiveType -> value.toBoolean()
          else -> value
        })
        restore.add { field.set(target, old) }
      }
      val original = document.text
      try {
        CodeStyleManager.getInstance(project).reformatText(psiFile, 0, original.length)
        out.print(document.text)
        if (!document.text.endsWith("\n")) out.println()
      }
      finally {
        document.setText(original)
        PsiDocumentManager.getInstance(project).commitDocument(document)
        restore.forEach { it() }
      }
    }
  }
}
