// Stand-in for the IDE platform: the host's code-insight commands. `annotate` runs the language's annotators over
// every element of a file, `inspect` its local inspections (localInspection); `usages` finds the references to a
// declaration (ReferencesSearch with the referencesSearch extensions) with their usage types (usageTypeProvider) and
// accesses (readWriteAccessDetector); `gotodecl`, `gotosuper` and `gotoimpl` ask the gotoDeclarationHandler
// extensions, the language's codeInsight.gotoSuper handler and DefinitionsScopedSearch (definitionsScopedSearch).
// `highlightusages` runs Highlight Usages in File through the registered highlightUsagesHandlerFactory extensions.
// `paraminfo` runs Parameter Info through the language's codeInsight.parameterInfo handler (find, show, update, each item's UI).
package com.intellij.idea

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl
import com.intellij.codeInsight.highlighting.HighlightUsagesHandlerFactory
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.parameterInfo.ParameterInfoHandler
import com.intellij.lang.parameterInfo.UpdateParameterInfoContext
import com.intellij.codeInsight.navigation.actions.GotoDeclarationHandler
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.LanguageExtension
import com.intellij.lang.annotation.AnnotationSession
import com.intellij.lang.annotation.Annotator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.usages.impl.rules.UsageTypeProvider
import com.intellij.util.PsiNavigateUtil
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Paths

object InsightCommands {
  internal fun elements(root: PsiElement): List<PsiElement> {
    val result = ArrayList<PsiElement>()
    fun walk(e: PsiElement) {
      result += e
      var c = e.firstChild
      while (c != null) { walk(c); c = c.nextSibling }
    }
    walk(root)
    return result
  }

  internal fun lineCol(file: PsiFile, offset: Int): String {
    val before = file.text.substring(0, minOf(offset, file.textLength))
    return "${before.count { it == '\n' } + 1}:${offset - before.lastIndexOf('\n')}"
  }

  private fun psiFile(args: List<String>, project: Project): PsiFile {
    val input = LanguageCommands.input(args, project)
    return PsiManager.getInstance(project).findFile(input.file) ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
  }

  /** The project's files of the same language as this one (the folder walked), as PSI. */
  private fun projectFiles(file: PsiFile, project: Project): List<PsiFile> {
    val base = project.basePath ?: return listOf(file)
    // Only files whose names end in the same extension are kept, so `usages` and `gotoimpl` search
    // just this language's files. With no project folder, only the given file is searched. The
    // IDE's Find Usages and Go to Implementation search the whole project scope, files of other
    // languages included.
    val ext = file.name.substringAfterLast('.', "")
    Files.walk(Paths.get(base)).use { paths ->
      return paths.filter { Files.isRegularFile(it) && it.fileName.toString().endsWith(".$ext") }.sorted().toList()
        .mapNotNull { PsiManager.getInstance(project).findFile(VirtualFile(it)) }
    }
  }

  /** The element the name at the place declares, else the target of the reference there. */
  private fun target(place: LanguageCommands.Place): PsiElement {
    val at = place.psiFile.findElementAt(place.offset) ?: throw IllegalArgumentException("nothing at that place")
    return generateSequence(at) { it.parent }.firstOrNull { it is PsiNameIdentifierOwner && it.nameIdentifier?.textRange?.contains(place.offset) == true }
      ?: place.psiFile.findReferenceAt(place.offset)?.resolve()
      ?: throw IllegalArgumentException("no declaration or reference at that place")
  }

  object Annotate : HostCommand {
    override val name = "annotate"
    override val usage = "annotate FILE: the annotations of the language's annotators, then the problems the highlighting passes report (line:col, range, severity, message or color key, fixes)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val file = psiFile(args, project)
      val annotators = LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(file.language)
      val holder = AnnotationHolderImpl(AnnotationSession(file), false)
      for (element in elements(file)) annotators.forEach { holder.runAnnotatorWithContext(element, it) }
      for (a in holder.annotations) {
        val what = a.message ?: a.textAttributes?.externalName ?: "-"
        val fixes = a.quickFixes.joinToString("; ") { it.quickFix.text }
        out.println("${lineCol(file, a.startOffset)} [${a.startOffset},${a.endOffset}) ${a.severity} $what" + (if (fixes.isEmpty()) "" else " | fixes: $fixes"))
      }
      // then the problems the registered highlighting passes report (their highlights with a message)
      for (info in HighlightCommands.passHighlights(file).filter { it.description != null }) {
        val fixes = info.fixes.joinToString("; ") { it.text }
        out.println("${lineCol(file, info.startOffset)} [${info.startOffset},${info.endOffset}) ${info.severity} ${info.description}" + (if (fixes.isEmpty()) "" else " | fixes: $fixes"))
      }
    }
  }

  private fun inspections(file: PsiFile) = PluginRegistry.beans("com.intellij.localInspection").filter { it["language"] == null || it["language"] == file.language.id }

  private fun range(problem: ProblemDescriptor): Pair<Int, Int> {
    val element = problem.psiElement
    val start = element.textRange.startOffset + (problem.textRangeInElement?.startOffset ?: 0)
    return start to (problem.textRangeInElement?.let { element.textRange.startOffset + it.endOffset } ?: element.textRange.endOffset)
  }

  /** The quick fixes of the local inspections' problems that cover the offset, as the light bulb offers them (one that fails is left out). */
  fun inspectionFixesAt(file: PsiFile, offset: Int): List<IntentionAction> = inspections(file)
    .flatMap { runCatching { (PluginRegistry.createInstance(it["implementationClass"]!!) as LocalInspectionTool).processFile(file, true) }.getOrDefault(emptyList()) }
    .filter { problem -> range(problem).let { offset >= it.first && offset <= it.second } }
    .flatMap { problem -> problem.fixes.orEmpty().map { LocalQuickFixAsIntentionAdapter(it, problem) } }

  object Inspect : HostCommand {
    override val name = "inspect"
    override val usage = "inspect FILE: the problems the language's local inspections find (inspection, line:col, range, description, quick fixes), after the file's syntax errors"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val file = psiFile(args, project)
      // as Inspect Code does, the parser's errors come first, as syntax errors
      for (error in elements(file).filterIsInstance<com.intellij.psi.PsiErrorElement>()) {
        out.println("Syntax error: ${lineCol(file, error.textRange.startOffset)} [${error.textRange.startOffset},${error.textRange.endOffset}) ${error.errorDescription}")
      }
      for (bean in inspections(file)) {
        val tool = PluginRegistry.createInstance(bean["implementationClass"]!!) as LocalInspectionTool
        // as the IDE does, an inspection that fails is reported and the others still run
        val problems = try { tool.processFile(file, true) }
                       catch (e: Exception) { out.println("${bean["shortName"]}: failed: $e"); continue }
        for (problem in problems) {
          val (start, end) = range(problem)
          val fixes = problem.fixes?.joinToString("; ") { it.name } ?: ""
          out.println("${bean["shortName"]}: ${lineCol(file, start)} [$start,$end) ${problem.descriptionTemplate}" + (if (fixes.isEmpty()) "" else " | fixes: $fixes"))
        }
      }
    }
  }

  object Usages : HostCommand {
    override val name = "usages"
    override val usage = "usages FILE:LINE:COL: the references in the project's files to what the name there declares or refers to (place, usage type, access)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val target = target(place)
      val scope = LocalSearchScope(*projectFiles(place.psiFile, project).toTypedArray())
      val typeProviders = ExtensionPointName.create<UsageTypeProvider>("com.intellij.usageTypeProvider").extensionList
      val detectors = ExtensionPointName.create<ReadWriteAccessDetector>("com.intellij.readWriteAccessDetector").extensionList
      val references = ReferencesSearch.search(target, scope).findAll()
        .sortedWith(compareBy({ it.element.containingFile.name }, { it.element.textRange.startOffset }))
      if (references.isEmpty()) out.println("no usages")
      for (reference in references) {
        val element = reference.element
        val type = typeProviders.firstNotNullOfOrNull { generateSequence(element) { it.parent }.take(3).firstNotNullOfOrNull { e -> it.getUsageType(e) } }
        val access = detectors.firstOrNull { it.isReadWriteAccessible(target) }?.getReferenceAccess(target, reference)
        out.println(LanguageCommands.describe(element, project) + (type?.let { " | $it" } ?: "") + (access?.let { " | $it" } ?: ""))
      }
    }
  }

  object HighlightUsages : HostCommand {
    override val name = "highlightusages"
    override val usage = "highlightusages FILE:LINE:COL: Highlight Usages in File through the first registered usages highlighter that takes the place (highlightUsagesHandlerFactory): each range, read or write, and the status text"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val editor = LanguageCommands.editorAt(place.psiFile, place.offset)
      val handler = ExtensionPointName.create<HighlightUsagesHandlerFactory>("com.intellij.highlightUsagesHandlerFactory").extensionList
        .firstNotNullOfOrNull { it.createHighlightUsagesHandler(editor, place.psiFile) }
      if (handler == null) {
        out.println("no usages highlighter at ${args[0]}")
        return@inBackgroundReadAction
      }
      handler.highlightUsages()
      val text = place.psiFile.text
      val ranges = handler.readUsages.map { it to "read" } + handler.writeUsages.map { it to "write" }
      if (ranges.isEmpty()) out.println("nothing highlighted")
      for ((range, kind) in ranges.sortedBy { it.first.startOffset }) {
        out.println("${lineCol(place.psiFile, range.startOffset)} [${range.startOffset},${range.endOffset}) $kind ${range.substring(text).lineSequence().first()}")
      }
      handler.statusText?.let { out.println("status: $it") }
    }
  }

  object ParamInfo : HostCommand {
    override val name = "paraminfo"
    override val usage = "paraminfo FILE:LINE:COL: Parameter Info there (the language's registered codeInsight.parameterInfo handler): each candidate, the current parameter in [brackets], disabled ones marked"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val file = place.psiFile
      val editor = LanguageCommands.editorAt(file, place.offset)
      @Suppress("UNCHECKED_CAST")
      val handler = LanguageExtension<ParameterInfoHandler<PsiElement, Any>>("com.intellij.codeInsight.parameterInfo").forLanguage(file.language)
                    ?: throw IllegalArgumentException("no parameter info handler for ${file.language.id}")
      // as the Parameter Info action does: the handler finds the call and its candidates and shows its hint, then the
      // hint's controller asks it for the current parameter and the enabled candidates, and each candidate's text
      var items: Array<Any>? = null
      var hintStart = -1
      val create = object : CreateParameterInfoContext {
        var highlightedAt: PsiElement? = null
        override fun getProject() = project
        override fun getFile() = file
        override fun getOffset() = place.offset
        override fun getEditor() = editor
        override fun getItemsToShow() = items
        override fun setItemsToShow(items2: Array<Any>?) { items = items2 }
        // No popup is shown, unlike the IDE's Parameter Info action. Only the offset the handler
        // passes is kept: a value of -1 means no hint, and otherwise it becomes the parameter list
        // start that the update context reports.
        override fun showHint(element: PsiElement, offset: Int, handler: ParameterInfoHandler<*, *>) { hintStart = offset }
        override fun getParameterListStart() = -1
        override fun getHighlightedElement() = highlightedAt
        override fun setHighlightedElement(elements: PsiElement?) { highlightedAt = elements }
      }
      val element = handler.findElementForParameterInfo(create)
      if (element != null) handler.showParameterInfo(element, create)
      val candidates = items
      if (element == null || hintStart < 0 || candidates.isNullOrEmpty()) {
        out.println("no parameter info at ${args[0]}")
        return@inBackgroundReadAction
      }
      var current = -1
      var removed = false
      val enabled = HashMap<Int, Boolean>()
      val update = object : UpdateParameterInfoContext {
        var ownerElement: PsiElement? = element
        var shownParameter: Any? = null
        override fun getProject() = project
        override fun getFile() = file
        override fun getOffset() = place.offset
        override fun getEditor() = editor
        override fun removeHint() { removed = true }
        override fun setParameterOwner(o: PsiElement?) { ownerElement = o }
        override fun getParameterOwner() = ownerElement
        override fun setHighlightedParameter(parameter: Any?) { shownParameter = parameter }
        override fun getHighlightedParameter() = shownParameter
        override fun setCurrentParameter(index: Int) { current = index }
        override fun isUIComponentEnabled(index: Int) = enabled[index] ?: true
        override fun setUIComponentEnabled(index: Int, b: Boolean) { enabled[index] = b }
        override fun getParameterListStart() = hintStart
        override fun getObjectsToView() = candidates
      }
      val owner = handler.findElementForUpdatingParameterInfo(update)
      if (owner != null) handler.updateParameterInfo(owner, update)
      if (owner == null || removed) {
        out.println("no parameter info at ${args[0]}")
        return@inBackgroundReadAction
      }
      for ((i, candidate) in candidates.withIndex()) {
        handler.updateUI(candidate, object : com.intellij.lang.parameterInfo.ParameterInfoUIContextEx {
          // the hint renders each part of the text through the handler's escape function (e.g. its italic marks as HTML)
          var escape: java.util.function.Function<in String, String>? = null
          fun rendered(part: String) = escape?.apply(part) ?: part
          // Each candidate is printed as one line, with the current parameter's range in brackets,
          // instead of being drawn in a hint. The text is returned unchanged.
          override fun setupUIComponentPresentation(text: String, highlightStartOffset: Int, highlightEndOffset: Int, isDisabled: Boolean,
                                                    strikeout: Boolean, isDisabledBeforeHighlight: Boolean, background: java.awt.Color?): String {
            val shown = if (highlightStartOffset in 0 until highlightEndOffset)
              rendered(text.substring(0, highlightStartOffset)) + "[" + rendered(text.substring(highlightStartOffset, highlightEndOffset)) + "]" +
              rendered(text.substring(highlightEndOffset))
            else rendered(text)
            out.println(shown + if (isDisabled) " (disabled)" else "")
            return text
          }
          override fun isUIComponentEnabled() = enabled[i] ?: true
          override fun setUIComponentEnabled(b: Boolean) { enabled[i] = b }
          override fun getCurrentParameterIndex() = current
          override fun getParameterOwner() = owner
          override fun isSingleOverload() = candidates.size == 1
          override fun isSingleParameterInfo() = false
          override fun getDefaultParameterColor(): java.awt.Color? = null
          override fun setEscapeFunction(escapeFunction: java.util.function.Function<in String, String>?) { escape = escapeFunction }
        })
      }
    }
  }

  object GotoDecl : HostCommand {
    override val name = "gotodecl"
    override val usage = "gotodecl FILE:LINE:COL: Go to Declaration: the targets of the gotoDeclarationHandler extensions there, else of the reference"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val editor = LanguageCommands.editorAt(place.psiFile, place.offset)
      val source = place.psiFile.findElementAt(place.offset)
      val handled = ExtensionPointName.create<GotoDeclarationHandler>("com.intellij.gotoDeclarationHandler").extensionList
        .firstNotNullOfOrNull { it.getGotoDeclarationTargets(source, place.offset, editor)?.takeIf { t -> t.isNotEmpty() } }
      val targets = handled?.toList() ?: listOfNotNull(place.psiFile.findReferenceAt(place.offset)?.resolve()?.navigationElement)
      if (targets.isEmpty()) out.println("no targets")
      targets.forEach { out.println(LanguageCommands.describe(it, project)) }
    }
  }

  object GotoSuper : HostCommand {
    override val name = "gotosuper"
    override val usage = "gotosuper FILE:LINE:COL: Go to Super of the declaration there (the language's codeInsight.gotoSuper handler; where it opens one target)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val handler = LanguageExtension<CodeInsightActionHandler>("com.intellij.codeInsight.gotoSuper").forLanguage(place.input.language)
        ?: throw IllegalArgumentException("no Go to Super handler for ${place.input.language.id}")
      PsiNavigateUtil.takeNavigated()
      handler.invoke(project, LanguageCommands.editorAt(place.psiFile, place.offset), place.psiFile)
      val targets = PsiNavigateUtil.takeNavigated()
      if (targets.isEmpty()) out.println("no single target")
      targets.forEach { out.println(LanguageCommands.describe(it, project)) }
    }
  }

  object Hints : HostCommand {
    override val name = "hints"
    override val usage = "hints FILE: the inlay hints the registered highlighting passes put into an editor of the file (line:col, text)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val file = psiFile(args, project)
      val editor = runPasses(file, project)
      val document = editor.document
      val inlays = editor.inlayModel.getInlineElementsInRange(0, document.textLength).sortedBy { it.offset }
      if (inlays.isEmpty()) out.println("no hints")
      for (inlay in inlays) {
        val text = (inlay.renderer as? com.intellij.codeInsight.daemon.impl.HintRenderer)?.text ?: inlay.renderer.toString()
        out.println("${lineCol(file, inlay.offset)} '$text'")
      }
    }
  }

  /** Runs the registered highlighting passes (highlightingPassFactory) of the file in an editor of its document, as the daemon does; the editor. */
  fun runPasses(file: PsiFile, project: Project): com.intellij.openapi.editor.Editor {
    val document = com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(file) ?: com.intellij.openapi.editor.impl.DocumentImpl(file.text)
    com.intellij.psi.PsiDocumentManager.getInstance(project).associate(document, file)
    lateinit var editor: com.intellij.openapi.editor.Editor
    // The passes see a caret at offset 0 unless one of them moves it. In the IDE the daemon's
    // editor has its caret wherever the user left it, so a pass that depends on the caret can
    // report differently here.
    val caretModel = object : com.intellij.openapi.editor.CaretModel {
      var at = 0
      override fun getOffset() = at
      override fun moveToOffset(offset: Int) { at = offset }
      override fun getEditor() = editor
    }
    editor = object : com.intellij.openapi.editor.Editor {
      override fun getDocument() = document
      override fun getCaretModel() = caretModel
      override fun getProject() = project
    }
    for (pass in com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar.getInstance(project).instantiatePasses(file, editor, IntArray(0))) {
      // as the daemon does, the information is collected in a background read action, applied on the event thread
      LanguageCommands.inBackgroundReadAction { pass.collectInformation(com.intellij.openapi.progress.EmptyProgressIndicator()) }
      pass.applyInformationToEditor()
    }
    return editor
  }

  /** Go to Type Declaration: the target element as the platform finds it (the language's targetElementEvaluator), then the typeDeclarationProvider extensions. */
  object GotoType : HostCommand {
    override val name = "gototype"
    override val usage = "gototype FILE:LINE:COL: Go to Type Declaration: the declaration of the type of what the name there declares or refers to"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val evaluator = LanguageExtension<Any>("com.intellij.targetElementEvaluator").forLanguage(place.psiFile.language) as? com.intellij.codeInsight.TargetElementEvaluatorEx2
      val leaf = place.psiFile.findElementAt(place.offset) ?: throw IllegalArgumentException("nothing at that place")
      val reference = place.psiFile.findReferenceAt(place.offset)
      val editor = EditorCommands.HostEditor(com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(place.psiFile)!!, project)
      editor.caretModel.moveToOffset(place.offset)
      val flags = 3 // the referenced element and the element's name accepted, as Go to Type Declaration asks
      val target = evaluator?.getNamedElement(leaf)
        ?: generateSequence(leaf) { it.parent }.firstOrNull { it is PsiNameIdentifierOwner && it.nameIdentifier?.textRange?.contains(place.offset) == true }
        ?: reference?.let { ref -> (evaluator?.getElementByReference(ref, flags) ?: ref.resolve())?.let { evaluator?.adjustReferenceOrReferencedElement(place.psiFile, editor, place.offset, flags, it) ?: it } }
        ?: throw IllegalArgumentException("no declaration or reference at that place")
      val types = ExtensionPointName.create<com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider>("com.intellij.typeDeclarationProvider").extensionList
        .firstNotNullOfOrNull { it.getSymbolTypeDeclarations(target) }
      if (types.isNullOrEmpty()) out.println("no type declaration")
      types?.forEach { out.println(LanguageCommands.describe(it, project)) }
    }
  }

  object GotoImpl : HostCommand {
    override val name = "gotoimpl"
    override val usage = "gotoimpl FILE:LINE:COL: Go to Implementation: the definitions (inheritors, overriding members) of the declaration there in the project's files"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val place = LanguageCommands.place(args, project)
      val target = target(place)
      val scope = LocalSearchScope(*projectFiles(place.psiFile, project).toTypedArray())
      val results = DefinitionsScopedSearch.search(target, scope).findAll()
      if (results.isEmpty()) out.println("no implementations")
      results.forEach { out.println(LanguageCommands.describe(it, project)) }
    }
  }
}
