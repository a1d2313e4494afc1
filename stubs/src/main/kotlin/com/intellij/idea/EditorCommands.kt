// Stand-in for the IDE platform: the host's editor-side commands. `structure` goes from the file's language to the
// PsiStructureViewFactory registered for it (lang.psiStructureViewFactory), builds the structure view model as the
// structure tool window would and prints its tree. `postfix` finds the postfix template of the key among the templates of
// the provider registered for the language (codeInsight.template.postfixTemplateProvider), checks it applies at the
// place and expands it in an editor of the file's document, as typing `.KEY` and Tab would (where the IDE offers a choice
// of expressions, the whole expression that ends there is taken); it prints the edited text.
// `fold` asks the folding builder registered for the language (lang.foldingBuilder) for the file's fold regions, as the
// editor does when it opens the file. `structure` and `postfix` compute in a read action off the event thread, as the IDE
// does.
package com.intellij.idea

import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.LanguageExtension
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.folding.FoldingBuilder
import com.intellij.lang.folding.FoldingBuilderEx
import com.intellij.navigation.LocationPresentation
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import java.io.PrintStream

object EditorCommands {
  object Structure : HostCommand {
    override val name = "structure"
    override val usage = "structure FILE: the file's structure view (one node a line, children indented; location after the name)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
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

  /** An editor of a document for the host's commands: the document and one caret, nothing shown. */
  class HostEditor(private val document: Document, private val project: Project) : Editor {
    private var caret = 0
    private val caretModel = object : CaretModel {
      override fun getOffset() = caret
      override fun moveToOffset(offset: Int) {
        caret = offset.coerceIn(0, document.textLength)
      }
    }

    init {
      // as the platform's caret, the offset follows the document's changes: moved by a change before it or one that ends
      // at it, and put at the end of the new text when the change replaced the text around it
      document.addDocumentListener(object : com.intellij.openapi.editor.event.DocumentListener {
        override fun documentChanged(event: com.intellij.openapi.editor.event.DocumentEvent) {
          val end = event.offset + event.oldLength
          if (caret > end || caret == end && event.oldLength > 0) caret += event.newLength - event.oldLength
          else if (caret > event.offset) caret = minOf(caret, event.offset + event.newLength)
        }
      })
    }

    override fun getDocument() = document
    override fun getCaretModel() = caretModel
    override fun getProject() = project
  }

  object Postfix : HostCommand {
    override val name = "postfix"
    override val usage = "postfix FILE:LINE:COL KEY: expands the postfix template KEY (typed as .KEY after the expression that ends at that place); prints the edited text with the caret as <caret> (the file is left as it was)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val key = args.getOrNull(1) ?: throw IllegalArgumentException("a template key is needed, e.g. if")
      val provider = LanguageExtension<PostfixTemplateProvider>("com.intellij.codeInsight.template.postfixTemplateProvider").forLanguage(place.input.language)
        ?: throw IllegalArgumentException("no postfix template provider for ${place.input.language.id}")
      val template = provider.templates.firstOrNull { it.key == ".$key" }
        ?: throw IllegalArgumentException("no postfix template .$key; the keys are ${provider.templates.joinToString(" ") { it.key }}")
      val document = PsiDocumentManager.getInstance(project).getDocument(place.psiFile)
        ?: throw IllegalArgumentException("no document for ${place.input.file.name}")
      val context = place.psiFile.findElementAt(maxOf(0, place.offset - 1)) ?: place.psiFile
      if (!template.isApplicable(context, document, place.offset)) {
        out.println(".$key does not apply here")
        return@inBackgroundReadAction
      }
      val original = document.text
      val editor = HostEditor(document, project)
      editor.caretModel.moveToOffset(place.offset)
      try {
        provider.preExpand(place.psiFile, editor)
        template.expand(context, editor)
        provider.afterExpand(place.psiFile, editor)
        val text = document.text
        val caret = editor.caretModel.offset
        out.println(text.substring(0, caret) + "<caret>" + text.substring(caret))
      }
      finally {
        document.setText(original)
        PsiDocumentManager.getInstance(project).commitDocument(document)
      }
    }
  }

  object Fold : HostCommand {
    override val name = "fold"
    override val usage = "fold FILE: the file's fold regions (range, placeholder, + when collapsed by default, first line of the folded text)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = LanguageCommands.input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file)
        ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val builder = LanguageExtension<FoldingBuilder>("com.intellij.lang.foldingBuilder").forLanguage(input.language)
        ?: throw IllegalArgumentException("no folding builder for ${input.language.id}")
      val document = PsiDocumentManager.getInstance(project).getDocument(psiFile)
        ?: throw IllegalArgumentException("no document for ${input.file.name}")
      val descriptors = if (builder is FoldingBuilderEx) builder.buildFoldRegions(psiFile, document, false)
                        else builder.buildFoldRegions(psiFile.node, document)
      for (descriptor in descriptors.sortedBy { it.range.startOffset }) {
        val range = descriptor.range
        val placeholder = descriptor.placeholderText ?: (builder as? FoldingBuilderEx)?.getPlaceholderText(descriptor.element, range) ?: builder.getPlaceholderText(descriptor.element)
        val collapsed = descriptor.isNonExpandable || (descriptor.isCollapsedByDefault ?: builder.isCollapsedByDefault(descriptor.element))
        val text = document.charsSequence.subSequence(range.startOffset, range.endOffset).toString().lineSequence().first()
        out.println("[${range.startOffset},${range.endOffset}) '${LanguageCommands.escape(placeholder ?: "")}'${if (collapsed) " +" else ""} ${LanguageCommands.escape(text)}")
      }
    }
  }
}
