// Stand-in for the IDE platform: the host's refactoring command `rename FILE:LINE:COL NEWNAME`. As the IDE's Rename
// action does, it takes the declaration at the place (or the one the reference there resolves to), asks the rename
// processor registered for it (renamePsiElementProcessor) which element to rename, runs the Rename refactoring and
// prints the edited file.
package com.intellij.idea

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import java.io.PrintStream

object RefactoringCommands {
  /** The declaration whose name is at the offset, else what the reference there resolves to. */
  fun elementToRename(place: LanguageCommands.Place): PsiElement? {
    var element = place.psiFile.findElementAt(place.offset)
    while (element != null && element != place.psiFile) {
      if (element is PsiNameIdentifierOwner && element.nameIdentifier?.textRange?.containsOffset(place.offset) == true) return element
      element = element.parent
    }
    return place.psiFile.findReferenceAt(place.offset)?.resolve()
  }

  /** An editor on the file's document with the caret at the place. */
  fun editor(place: LanguageCommands.Place, project: Project): Editor {
    val document = PsiDocumentManager.getInstance(project).getDocument(place.psiFile)
    val caret = object : CaretModel {
      var at = place.offset
      override fun getOffset() = at
      override fun moveToOffset(offset: Int) { at = offset }
    }
    return object : Editor {
      override fun getDocument(): Document? = document
      override fun getCaretModel(): CaretModel = caret
      override fun getProject(): Project = project
    }
  }

  object Rename : HostCommand {
    override val name = "rename"
    override val usage = "rename FILE:LINE:COL NEWNAME: renames the declaration at that place (or the one its reference resolves to) and its usages, then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val newName = args.getOrNull(1) ?: throw IllegalArgumentException("a new name is needed")
      val target = elementToRename(place)
      if (target == null) {
        out.println("nothing to rename at ${args[0]}")
        return
      }
      val element = RenamePsiElementProcessor.forElement(target).substituteElementToRename(target, editor(place, project))
      if (element == null) {
        out.println("${args[0]} cannot be renamed")
        return
      }
      RenameProcessor(project, element, newName, false, false).run()
      val text = place.psiFile.text
      out.print(text)
      if (!text.endsWith("\n")) out.println()
    }
  }
}
