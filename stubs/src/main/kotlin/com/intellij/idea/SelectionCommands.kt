// Stand-in for the IDE platform: the host's Extend Selection command. `select FILE:LINE:COL [TIMES]` presses Extend
// Selection TIMES times (1 if not given) with the caret there, as the editor's action does (a caret right after a word, or
// before white space, stands on the character before it): from the leaf at the caret up
// to the file, each element offers its own range (the basic selectioner, unless a registered basicWordSelectionFilter
// refuses the element) and the ranges of the registered extendWordSelectionHandlers that can select it; the smallest
// range that holds the current selection and is larger becomes the selection. Each selection is printed, one a line.
package com.intellij.idea

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import java.io.PrintStream

object SelectionCommands {
  object Select : HostCommand {
    override val name = "select"
    override val usage = "select FILE:LINE:COL [TIMES]: presses Extend Selection TIMES times with the caret there through the registered selectioners; prints each selection (range, text)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val times = args.getOrNull(1)?.toInt() ?: 1
      val handlers = PluginRegistry.beans("com.intellij.extendWordSelectionHandler").map { PluginRegistry.instance(it) }.filterIsInstance<ExtendWordSelectionHandler>()
      @Suppress("UNCHECKED_CAST")
      val filters = PluginRegistry.beans("com.intellij.basicWordSelectionFilter").map { PluginRegistry.instance(it) as Condition<PsiElement> }
      val file = place.psiFile
      val text = file.text
      val editor = EditorCommands.HostEditor(com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(file)!!, project)
      editor.caretModel.moveToOffset(place.offset)
      var selection = TextRange(place.offset, place.offset)
      val prev = text.getOrNull(place.offset - 1)
      val next = text.getOrNull(place.offset)
      val offset = if (prev != null && (next != null && !Character.isJavaIdentifierPart(next) && Character.isJavaIdentifierPart(prev)
                                         || (next == null || Character.isWhitespace(next)) && !Character.isWhitespace(prev))) place.offset - 1 else place.offset
      repeat(times) {
        var element: PsiElement? = file.findElementAt(offset)
        if ((element == null || element is PsiWhiteSpace) && offset > 0) element = file.findElementAt(offset - 1)
        var best: TextRange? = null
        while (element != null && element !is PsiFile) {
          val ranges = ArrayList<TextRange>()
          if (element !is PsiWhiteSpace && filters.all { it.value(element) }) ranges.add(element.textRange)
          for (handler in handlers) if (handler.canSelect(element)) handler.select(element, text, offset, editor)?.let { ranges.addAll(it) }
          for (range in ranges) {
            if (range.contains(selection) && range != selection && (best == null || range.length < best.length)) best = range
          }
          element = element.parent
        }
        selection = best ?: TextRange(0, text.length)
        out.println("[${selection.startOffset},${selection.endOffset}) '${LanguageCommands.escape(selection.substring(text))}'")
      }
    }
  }
}
