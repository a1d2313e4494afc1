// Stand-in for the IDE platform: the host's editor-side commands. `structure` goes from the file's language to the
// PsiStructureViewFactory registered for it (lang.psiStructureViewFactory), builds the structure view model as the
// structure tool window would and prints its tree.
package com.intellij.idea

import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.LanguageExtension
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.navigation.LocationPresentation
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import java.io.PrintStream

object EditorCommands {
  object Structure : HostCommand {
    override val name = "structure"
    override val usage = "structure FILE: the file's structure view (one node a line, children indented; location after the name)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = LanguageCommands.input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file)
        ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val factory = LanguageExtension<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory").forLanguage(input.language)
        ?: throw IllegalArgumentException("no structure view factory for ${input.language.id}")
      val builder = factory.getStructureViewBuilder(psiFile) as? TreeBasedStructureViewBuilder
        ?: throw IllegalArgumentException("no structure view for ${input.file.name}")
      val model = builder.createStructureViewModel(null)
      fun print(element: TreeElement, indent: String) {
        val presentation = element.presentation
        val location = presentation.locationString?.takeIf { it.isNotEmpty() }
          ?.let { ((presentation as? LocationPresentation)?.locationPrefix ?: " (") + it + ((presentation as? LocationPresentation)?.locationSuffix ?: ")") } ?: ""
        out.println("$indent${presentation.presentableText ?: "?"}$location")
        element.children.forEach { print(it, "$indent  ") }
      }
      val root = model.root
      if (builder.isRootNodeShown) print(root, "") else root.children.forEach { print(it, "") }
      model.dispose()
    }
  }
}
