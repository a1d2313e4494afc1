// Stand-in for the IDE platform: the host's typing command. `typing FILE:LINE:COL TEXT` types TEXT at that place in an
// editor of the file's document, as the editor's typing actions do: for each character the registered typed handlers
// (typedHandler: beforeCharTyped, then the character is inserted, then charTyped); for `\n` (Enter) the registered enter
// handlers (enterHandlerDelegate: preprocessEnter), the line break, the new line's indent from the code style manager
// (the formatting model's indent there) and postProcessEnter. The PSI handlers see is the document's text parsed anew
// before each call (a copy of the file). It prints the text with the caret as <caret>; the file is left as it was.
package com.intellij.idea

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.PsiFileImpl
import java.io.PrintStream

object TypingCommands {
  object Typing : HostCommand {
    override val name = "typing"
    override val usage = "typing FILE:LINE:COL TEXT: types TEXT there (\\n is Enter) through the registered typed and enter handlers; prints the text with the caret as <caret> (the file is left as it was)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val typed = args.drop(1).joinToString(" ").replace("\\n", "\n")
      val documents = PsiDocumentManager.getInstance(project)
      val document = documents.getDocument(place.psiFile) ?: throw IllegalArgumentException("no document for ${place.input.file.name}")
      val typedHandlers = PluginRegistry.beans("com.intellij.typedHandler").map { PluginRegistry.instance(it) }.filterIsInstance<TypedHandlerDelegate>()
      val enterHandlers = PluginRegistry.beans("com.intellij.enterHandlerDelegate").map { PluginRegistry.instance(it) }.filterIsInstance<EnterHandlerDelegate>()
      val original = document.text
      val editor = EditorCommands.HostEditor(document, project)
      editor.caretModel.moveToOffset(place.offset)
      fun psi(): PsiFile {
        val copy = PsiFileFactory.getInstance(project).createFileFromText(place.psiFile.name, place.input.language, document.text)
        (copy as? PsiFileImpl)?.setOriginalFile(place.psiFile)
        documents.associate(document, copy)
        return copy
      }
      // the caret moves with the text changed before it (a re-indented line), as the editor's caret does
      val caretMover = object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          val caret = editor.caretModel.offset
          val end = event.offset + event.oldLength
          if (event.offset < caret) {
            editor.caretModel.moveToOffset(if (end <= caret) caret + event.newLength - event.oldLength else event.offset + event.newLength)
          }
        }
      }
      document.addDocumentListener(caretMover)
      try {
        for (c in typed) {
          if (c == '\n') {
            val caret = Ref(editor.caretModel.offset)
            val advance = Ref(0)
            for (handler in enterHandlers) {
              if (handler.preprocessEnter(psi(), editor, caret, advance, DataContext.EMPTY_CONTEXT, null) == EnterHandlerDelegate.Result.Stop) break
            }
            document.insertString(caret.get(), "\n")
            editor.caretModel.moveToOffset(CodeStyleManager.getInstance(project).adjustLineIndent(psi(), caret.get() + 1) + advance.get())
            for (handler in enterHandlers) {
              if (handler.postProcessEnter(psi(), editor, DataContext.EMPTY_CONTEXT) == EnterHandlerDelegate.Result.Stop) break
            }
          }
          else {
            var handled = false
            for (handler in typedHandlers) {
              if (handler.beforeCharTyped(c, project, editor, psi(), place.psiFile.fileType) == TypedHandlerDelegate.Result.STOP) {
                handled = true
                break
              }
            }
            if (!handled) {
              val caret = editor.caretModel.offset
              document.insertString(caret, c.toString())
              editor.caretModel.moveToOffset(caret + 1)
            }
            for (handler in typedHandlers) {
              if (handler.charTyped(c, project, editor, psi()) == TypedHandlerDelegate.Result.STOP) break
            }
          }
        }
        val text = document.text
        val caret = editor.caretModel.offset
        out.println(text.substring(0, caret) + "<caret>" + text.substring(caret))
      }
      finally {
        document.removeDocumentListener(caretMover)
        document.setText(original)
        documents.associate(document, place.psiFile)
      }
    }
  }
}
