// Stand-in for the IDE platform: the host's language commands `lex`, `highlight`, `psi`, `resolve` and `type`. Each
// goes from the file's extension to the file type registered in plugin.xml, its Language, and the ParserDefinition /
// SyntaxHighlighterFactory / ExpressionTypeProvider (codeInsight.typeInfo) registered for that language; `resolve`
// asks the file's PSI for the reference at the place (PsiFile.findReferenceAt) and resolves it; `intention` asks the
// intentions registered for the language (intentionAction) at the place and applies one as the editor's light bulb would;
// `doc` renders the file's documentation comments through the language's lang.documentationProvider extensions;
// `doctarget` shows the documentation target the registered psiTargetProvider extensions give for an element.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationManager

import com.intellij.lang.ASTNode
import com.intellij.lang.ExpressionTypeProvider
import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lexer.Lexer
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiDocCommentBase
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object LanguageCommands {
  class FileInput(val file: VirtualFile, val language: Language, val text: String)

  /** The file (relative to the project folder or absolute) with its registered language. */
  fun input(args: List<String>, project: Project): FileInput {
    val name = args.firstOrNull() ?: throw IllegalArgumentException("a file name is needed")
    var path: Path = Paths.get(name)
    if (!path.isAbsolute && project.basePath != null) path = Paths.get(project.basePath!!).resolve(name)
    if (!Files.isRegularFile(path)) throw IllegalArgumentException("no such file: $path")
    val file = VirtualFile(path)
    val type = file.fileType as? LanguageFileType ?: throw IllegalArgumentException("no language file type is registered for ${file.name}")
    // as in the editor: the text of the file's open document (edited, not saved yet), else of the disk
    val text = FileDocumentManager.getInstance().getCachedDocument(file)?.text ?: String(Files.readAllBytes(path), Charsets.UTF_8)
    return FileInput(file, type.language, text)
  }

  /** The refusal of a job that needs the file's syntax tree, where its language has no parser. */
  fun noTree(name: String, language: Language) = IllegalArgumentException("$name has no syntax tree (no parser definition for ${language.id})")

  fun escape(text: CharSequence): String =
    text.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")

  fun tokens(lexer: Lexer, text: String, each: (type: String, start: Int, end: Int) -> Unit) {
    lexer.start(text, 0, text.length, 0)
    var guard = 0
    while (true) {
      val type = lexer.tokenType ?: break
      each(type.toString(), lexer.tokenStart, lexer.tokenEnd)
      lexer.advance()
      if (++guard > text.length * 4 + 16) throw IllegalStateException("the lexer does not advance")
    }
  }

  object Lex : HostCommand {
    override val name = "lex"
    override val usage = "lex FILE: the tokens of the file, one a line (type, range, text)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = input(args, project)
      val definition = LanguageParserDefinitions.INSTANCE.forLanguage(input.language)
        ?: throw IllegalArgumentException("no parser definition for ${input.language.id}")
      tokens(definition.createLexer(project), input.text) { type, start, end ->
        out.println("$type [$start,$end) '${escape(input.text.substring(start, end))}'")
      }
    }
  }

  object Highlight : HostCommand {
    override val name = "highlight"
    override val usage = "highlight FILE: the token ranges of the file with their color keys, then the ranges the registered highlighting passes color (pass [range) key text)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = input(args, project)
      val highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(input.language, project, input.file)
        ?: throw IllegalArgumentException("no syntax highlighter for ${input.language.id}")
      val lexer = highlighter.highlightingLexer
      lexer.start(input.text, 0, input.text.length, 0)
      while (true) {
        val type = lexer.tokenType ?: break
        val keys = highlighter.getTokenHighlights(type)
        if (keys.isNotEmpty()) {
          val start = lexer.tokenStart
          val end = lexer.tokenEnd
          out.println("[$start,$end) ${keys.joinToString(", ") { it.externalName }} '${escape(input.text.substring(start, end))}'")
        }
        lexer.advance()
      }
      // then what the registered highlighting passes color in an editor of the file (contextual keywords, doc comment markup, regex)
      val psiFile = PsiManager.getInstance(project).findFile(input.file) ?: return
      val document = InsightCommands.runPasses(psiFile, project).document
      for (info in UpdateHighlightersUtil.getHighlights(document).sortedBy { it.startOffset }) {
        val key = info.forcedTextAttributesKey ?: info.type.attributesKey
        out.println("pass [${info.startOffset},${info.endOffset}) ${key?.externalName} '${escape(document.text.substring(info.startOffset, info.endOffset))}'")
      }
    }
  }

  object Psi : HostCommand {
    override val name = "psi"
    override val usage = "psi FILE: the parsed tree of the file (element type, range, PSI class; errors marked)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val input = input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file)
        ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val root = psiFile.node ?: throw noTree(input.file.name, input.language)
      var errors = 0
      fun print(node: ASTNode, indent: String) {
        // a node whose PSI can't be made is still shown, with the reason in place of its class
        var failure: Exception? = null
        val psi = try { node.psi } catch (e: Exception) { failure = e; null }
        val psiName = psi?.javaClass?.simpleName ?: failure?.let { "!${it.javaClass.simpleName}: ${it.message}" } ?: "-"
        val range = node.textRange
        val error = psi as? PsiErrorElement
        if (error != null) errors++
        val text = if (node.firstChildNode == null) " '${escape(node.chars)}'" else ""
        val mark = if (error != null) "ERROR: ${error.errorDescription} " else ""
        out.println("$indent$mark${node.elementType} [${range.startOffset},${range.endOffset}) $psiName$text")
        var child = node.firstChildNode
        while (child != null) {
          print(child, "$indent  ")
          child = child.treeNext
        }
      }
      print(root, "")
      out.println("errors: $errors")
    }
  }

  /** A place FILE:LINE:COL (line and column from 1) as the file's PSI and the offset in it. */
  class Place(val input: FileInput, val psiFile: PsiFile, val offset: Int)

  fun place(args: List<String>, project: Project): Place {
    val arg = args.firstOrNull() ?: throw IllegalArgumentException("a place FILE:LINE:COL is needed")
    val parts = arg.split(':')
    if (parts.size < 3) throw IllegalArgumentException("a place FILE:LINE:COL is needed, not $arg")
    val line = parts[parts.size - 2].toInt()
    val column = parts[parts.size - 1].toInt()
    val input = input(listOf(parts.dropLast(2).joinToString(":")), project)
    val psiFile = PsiManager.getInstance(project).findFile(input.file)
      ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
    // as in the editor: the line and column of the file's open document (edited, not saved yet), else of the disk's text
    val text = PsiDocumentManager.getInstance(project).getCachedDocument(psiFile)?.text ?: input.text
    var offset = 0
    repeat(line - 1) {
      val end = text.indexOf('\n', offset)
      if (end < 0) throw IllegalArgumentException("${input.file.name} has fewer than $line lines")
      offset = end + 1
    }
    offset += column - 1
    if (offset > text.length) throw IllegalArgumentException("$arg is past the end of ${input.file.name}")
    return Place(input, psiFile, offset)
  }

  /** Where an element stands: its file (relative to the project), line:col, range and the first line of its text. */
  fun describe(element: PsiElement, project: Project): String {
    // a folder (a package target's module): its path
    if (element is com.intellij.psi.PsiDirectory) {
      val p = element.virtualFile.path
      return project.basePath?.let { base -> if (p.startsWith("$base/")) p.substring(base.length + 1) else p } ?: p
    }
    val file = element.containingFile
    val path = file?.virtualFile?.path?.let { p ->
      project.basePath?.let { base -> if (p.startsWith("$base/")) p.substring(base.length + 1) else p } ?: p
    } ?: file?.name ?: "?"
    val range = element.textRange
    val text = file?.text
    var where = ""
    if (range != null && text != null) {
      val before = text.substring(0, minOf(range.startOffset, text.length))
      where = ":${before.count { it == '\n' } + 1}:${range.startOffset - before.lastIndexOf('\n')}"
    }
    val declaration = element.text?.lineSequence()?.firstOrNull()?.trim() ?: ""
    return "$path$where [${range?.startOffset},${range?.endOffset}) ${escape(declaration)}"
  }

  /** Runs [block] as the IDE runs resolve and type info: in a read action on a pooled thread, the command waiting. */
  fun inBackgroundReadAction(block: () -> Unit) {
    var failure: Throwable? = null
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        com.intellij.openapi.application.runReadAction(block)
      }
      catch (e: Throwable) {
        failure = e
      }
    }.get()
    failure?.let { throw it }
  }

  object Resolve : HostCommand {
    override val name = "resolve"
    override val usage = "resolve FILE:LINE:COL: where the reference at that place resolves (file:line:col, range, declaration text), or 'unresolved'"
    override fun run(args: List<String>, project: Project, out: PrintStream) = inBackgroundReadAction {
      val place = place(args, project)
      val reference = place.psiFile.findReferenceAt(place.offset)
      if (reference == null) {
        out.println("no reference at ${args[0]}")
        return@inBackgroundReadAction
      }
      // as go-to-declaration does: the targets' navigation elements (a symbol's declaration)
      val targets = (if (reference is PsiPolyVariantReference) reference.multiResolve(false).mapNotNull { it.element }
                     else listOfNotNull(reference.resolve())).map { it.navigationElement }
      if (targets.isEmpty()) out.println("unresolved")
      targets.forEach { out.println(describe(it, project)) }
    }
  }

  object Type : HostCommand {
    override val name = "type"
    override val usage = "type FILE:LINE:COL: the type of the innermost expression at that place"
    override fun run(args: List<String>, project: Project, out: PrintStream) = inBackgroundReadAction {
      val place = place(args, project)
      @Suppress("UNCHECKED_CAST")
      val provider = LanguageExtension<ExpressionTypeProvider<PsiElement>>("com.intellij.codeInsight.typeInfo").forLanguage(place.input.language)
        ?: throw IllegalArgumentException("no expression type provider for ${place.input.language.id}")
      val at = place.psiFile.findElementAt(place.offset)
      val expression = at?.let { provider.getExpressionsAt(it).firstOrNull() }
      if (expression == null) {
        out.println(provider.errorHint)
        return@inBackgroundReadAction
      }
      // the hint is HTML (the editor's hint renders it): printed as the text it shows
      val hint = provider.getInformationHint(expression).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&#39;", "'").replace("&amp;", "&")
      out.println("${escape(expression.text ?: "")}: $hint")
    }
  }

  /** An editor over the file's document with its caret at an offset (the host shows nothing). */
  fun editorAt(psiFile: PsiFile, offset: Int): Editor {
    HighlightCommands.highlightOpened(psiFile)
    val document = PsiDocumentManager.getInstance(psiFile.project).getDocument(psiFile) ?: DocumentImpl(psiFile.text)
    PsiDocumentManager.getInstance(psiFile.project).associate(document, psiFile)
    val caret = object : CaretModel {
      var at = offset
      override fun getOffset(): Int = at
      override fun moveToOffset(offset: Int) { at = offset }
    }
    return object : Editor {
      override fun getDocument(): Document = document
      override fun getCaretModel(): CaretModel = caret
      override fun getProject(): Project = psiFile.project
    }
  }

  object Intention : HostCommand {
    override val name = "intention"
    override val usage = "intention FILE:LINE:COL [NAME]: the intentions and the quick fixes of the annotations and inspections' problems available at that place (class name: text); with NAME (a class name) applies it and prints the file's new text"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = place(args, project)
      val editor = editorAt(place.psiFile, place.offset)
      // as the light bulb does: the intentions and the fixes of the daemon's annotations and inspections' problems are gathered in a background read action
      var available = emptyList<IntentionAction>()
      inBackgroundReadAction {
        val intentions = PluginRegistry.beans("com.intellij.intentionAction")
          .filter { it["language"] == null || it["language"] == place.input.language.id }
          .map { PluginRegistry.createInstance(it.className!!) as IntentionAction } +
          HighlightCommands.annotationFixesAt(place.psiFile, place.offset) + InsightCommands.inspectionFixesAt(place.psiFile, place.offset)
        // as in the light bulb, an intention whose check fails is left out (and logged)
        available = intentions.filter {
          try { it.isAvailable(project, editor, place.psiFile) }
          catch (e: Exception) { com.intellij.openapi.diagnostic.Logger.getInstance(LanguageCommands::class.java).debug(e); false }
        }
      }
      val wanted = args.getOrNull(1)
      // a quick fix offered as an intention goes by its own class
      fun nameOf(action: IntentionAction) = ((action as? LocalQuickFixAsIntentionAdapter)?.fix ?: action).javaClass.simpleName
      if (wanted == null) {
        if (available.isEmpty()) out.println("no intentions at ${args[0]}")
        available.forEach { out.println("${nameOf(it)}: ${it.text}") }
        return
      }
      val intention = available.firstOrNull { nameOf(it) == wanted }
        ?: throw IllegalArgumentException("$wanted is not available at ${args[0]}")
      // as the IDE does: in a write action when the intention asks for one
      val before = editor.document.text
      if (intention.startInWriteAction()) com.intellij.openapi.application.runWriteAction { intention.invoke(project, editor, place.psiFile) }
      else intention.invoke(project, editor, place.psiFile)
      // an intention edits either the PSI or the editor's document; as after each action, the document is committed
      val text = if (editor.document.text != before) editor.document.text else place.psiFile.text
      PsiDocumentManager.getInstance(project).commitDocument(editor.document)
      out.print(text)
      if (!text.endsWith("\n")) out.println()
    }
  }

  object Doc : HostCommand {
    override val name = "doc"
    override val usage = "doc FILE: the file's documentation comments rendered as the editor shows them (line:col of each, then its HTML)"
    // as the editor renders doc comments: in a read action on a pooled thread
    override fun run(args: List<String>, project: Project, out: PrintStream) = inBackgroundReadAction {
      val input = input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file)
        ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val providers = LanguageExtension<DocumentationProvider>("com.intellij.lang.documentationProvider").allForLanguage(input.language)
      if (providers.isEmpty()) throw IllegalArgumentException("no documentation provider for ${input.language.id}")
      val comments = ArrayList<Pair<DocumentationProvider, PsiDocCommentBase>>()
      for (provider in providers) provider.collectDocComments(psiFile) { comments += provider to it }
      if (comments.isEmpty()) out.println("no documentation comments in ${input.file.name}")
      for ((provider, comment) in comments.sortedBy { it.second.textRange.startOffset }) {
        val start = comment.textRange.startOffset
        val before = input.text.substring(0, start)
        out.println("${before.count { it == '\n' } + 1}:${start - before.lastIndexOf('\n')}: ${provider.generateRenderedDoc(comment) ?: ""}")
      }
    }
  }

  object QuickDoc : HostCommand {
    override val name = "quickdoc"
    override val usage = "quickdoc FILE:LINE:COL: the quick documentation (HTML) of what the name at that place declares or refers to"
    // as the IDE computes quick documentation: in a read action on a pooled thread
    override fun run(args: List<String>, project: Project, out: PrintStream) = inBackgroundReadAction {
      val place = place(args, project)
      val original = place.psiFile.findElementAt(place.offset) ?: throw IllegalArgumentException("nothing at ${args[0]}")
      // as the editor does: the target of the reference there, else the named element the name declares
      val target = place.psiFile.findReferenceAt(place.offset)?.resolve()
        ?: generateSequence(original) { it.parent }.firstOrNull { it is com.intellij.psi.PsiNameIdentifierOwner && it.nameIdentifier == original }
        ?: throw IllegalArgumentException("no declaration or reference at ${args[0]}")
      val providers = LanguageExtension<DocumentationProvider>("com.intellij.lang.documentationProvider").allForLanguage(place.input.language)
      val doc = providers.firstNotNullOfOrNull { it.generateDoc(target, original) }
      out.println(doc ?: "no documentation")
    }
  }

  object DocTarget : HostCommand {
    override val name = "doctarget"
    override val usage = "doctarget FILE:LINE:COL: the documentation target of what the name at that place declares or refers to (platform.backend.documentation.psiTargetProvider): its presentation and documentation (HTML)"
    // as the documentation popup does: the target is made in one read action, kept as a pointer and computed from it
    override fun run(args: List<String>, project: Project, out: PrintStream) = inBackgroundReadAction {
      val place = place(args, project)
      val original = place.psiFile.findElementAt(place.offset) ?: throw IllegalArgumentException("nothing at ${args[0]}")
      val target = place.psiFile.findReferenceAt(place.offset)?.resolve()
        ?: generateSequence(original) { it.parent }.firstOrNull { it is com.intellij.psi.PsiNameIdentifierOwner && it.nameIdentifier == original }
        ?: throw IllegalArgumentException("no declaration or reference at ${args[0]}")
      val documentationTarget = com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider.EP_NAME.extensionList
        .firstNotNullOfOrNull { it.documentationTarget(target, original) }
      if (documentationTarget == null) { out.println("no documentation target"); return@inBackgroundReadAction }
      val again = documentationTarget.createPointer().dereference() ?: throw IllegalStateException("the target's pointer gives nothing")
      val presentation = again.computePresentation()
      out.println(listOfNotNull(presentation.presentableText, presentation.containerText, presentation.locationText).joinToString(" | "))
      out.println(again.computeDocumentation() ?: "no documentation")
    }
  }
}
