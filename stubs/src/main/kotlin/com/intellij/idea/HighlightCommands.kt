// Stand-in for the IDE platform: the host's commands of new files, TODO items and spellchecking, the highlights of the
// registered highlighting passes (`annotate` prints them after the annotations) and the quick fixes of the annotations
// and highlights at a place (the light bulb offers them beside the intentions). `newfile` runs a registered New
// File action (plugin.xml `<actions>`) from the project view on a folder, the host's user typing the name and
// choosing the kind in its dialog; `todo` asks the file type's `todoIndexer` for the count of each TODO pattern and
// finds the items in the comments the language's `indexPatternBuilder` names, as the TODO view does; `spell` hands
// each element to the language's spellchecking strategy (`spellchecker.support`) and prints the words its
// tokenizers give the checker, less those of the registered bundled dictionaries (`spellchecker.bundledDictionaryProvider`:
// each file read next to its provider's class, one word a line; a word matches whatever its case).
package com.intellij.idea

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ide.IdeView
import com.intellij.ide.actions.TemplateKindCombo
import com.intellij.lang.LanguageExtension
import com.intellij.lang.annotation.AnnotationSession
import com.intellij.lang.annotation.Annotator
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer
import com.intellij.psi.impl.search.IndexPatternBuilder
import com.intellij.psi.search.IndexPattern
import com.intellij.spellchecker.BundledDictionaryProvider
import com.intellij.spellchecker.inspections.Splitter
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy
import com.intellij.spellchecker.tokenizer.TokenConsumer
import com.intellij.spellchecker.tokenizer.Tokenizer
import com.jetbrains.cidr.lang.actions.newFile.OCNewFileActionBase
import java.awt.Container
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.JTextField

object HighlightCommands {
  private fun elements(root: PsiElement) = InsightCommands.elements(root)

  private fun lineCol(text: String, offset: Int): String {
    val before = text.substring(0, minOf(offset, text.length))
    return "${before.count { it == '\n' } + 1}:${offset - before.lastIndexOf('\n')}"
  }

  private fun psiFile(args: List<String>, project: Project): PsiFile {
    val input = LanguageCommands.input(args, project)
    return PsiManager.getInstance(project).findFile(input.file) ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
  }

  /**
   * As in the IDE, where the daemon has highlighted a file opened in an editor, in a background read action, before the
   * user acts there (its resolve caches are filled off the dispatch thread); a failure is logged as the daemon does.
   */
  fun highlightOpened(file: PsiFile) {
    try { LanguageCommands.inBackgroundReadAction { annotationFixesAt(file, 0) } }
    catch (e: Exception) { com.intellij.openapi.diagnostic.Logger.getInstance(HighlightCommands::class.java).debug(e) }
  }

  /** The quick fixes of the annotations of the language's annotators and of the passes' highlights that cover the offset. */
  fun annotationFixesAt(file: PsiFile, offset: Int): List<IntentionAction> {
    val annotators = LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(file.language)
    val holder = AnnotationHolderImpl(AnnotationSession(file), false)
    for (element in elements(file)) annotators.forEach { holder.runAnnotatorWithContext(element, it) }
    return holder.annotations.filter { offset >= it.startOffset && offset <= it.endOffset }.flatMap { a -> a.quickFixes.map { it.quickFix } } +
           passHighlights(file).filter { offset >= it.startOffset && offset <= it.endOffset }.flatMap { it.fixes }
  }

  /** The highlights the registered highlighting passes put on an editor of the file (as the daemon runs them). */
  fun passHighlights(file: PsiFile): List<HighlightInfo> {
    val project = file.project
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return emptyList()
    PsiDocumentManager.getInstance(project).associate(document, file)
    val editor = EditorCommands.HostEditor(document, project)
    for (pass in TextEditorHighlightingPassRegistrar.getInstance(project).instantiatePasses(file, editor, IntArray(0))) {
      pass.collectInformation(EmptyProgressIndicator())
      pass.applyInformationToEditor()
    }
    return UpdateHighlightersUtil.getHighlights(document).sortedBy { it.startOffset }
  }

  object NewFile : HostCommand {
    override val name = "newfile"
    override val usage = "newfile DIR NAME KIND: New Swift File (KIND file) or Type (class, struct, enum, protocol, actor) in the project's folder DIR through the registered action and its template; prints the created file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      if (args.size < 3) throw IllegalArgumentException("newfile DIR NAME KIND")
      val (dirName, name, kind) = args
      val folder = Paths.get(project.basePath ?: ".").resolve(dirName)
      if (!Files.isDirectory(folder)) throw IllegalArgumentException("no such folder: $folder")
      val directory = PsiManager.getInstance(project).findDirectory(VirtualFile(folder))!!
      val actionId = if (kind.equals("file", ignoreCase = true)) "Swift.NewFile" else "Swift.NewClass"
      val className = PluginRegistry.beans(PluginRegistry.ACTIONS).firstOrNull { it["id"] == actionId }?.className
        ?: throw IllegalArgumentException("no action $actionId is registered")
      val action = PluginRegistry.createInstance(className) as AnAction
      val view = object : IdeView {
        override fun getDirectories(): Array<PsiDirectory> = arrayOf(directory)
        override fun getOrChooseDirectory(): PsiDirectory = directory
      }
      val context = DataContext { id ->
        when (id) {
          CommonDataKeys.PROJECT.name -> project
          LangDataKeys.IDE_VIEW.name -> view
          else -> null
        }
      }
      val before = Files.list(folder).use { it.toList().toSet() }
      var problem: String? = null
      // the user types the name, picks the kind where the dialog offers kinds, and presses OK
      DialogWrapper.setHostUser { dialog ->
        val panel = dialog.contentPane
        components(panel).filterIsInstance<JTextField>().firstOrNull()?.text = name
        val combo = components(panel).filterIsInstance<TemplateKindCombo>().firstOrNull()
        if (combo != null) {
          val kinds = (0 until combo.itemCount).map { combo.getItemAt(it) }
          val chosen = kinds.firstOrNull { it.text.equals(kind, ignoreCase = true) }
          if (chosen == null) {
            problem = "no kind $kind in the dialog (kinds: ${kinds.joinToString { it.text }})"
            dialog.doCancelAction()
            return@setHostUser
          }
          combo.selectedItem = chosen
        }
        else if (actionId != "Swift.NewFile") {
          problem = "the dialog offers no kinds"
        }
        dialog.okAction.actionPerformed(null)
        if (!dialog.isOK) {
          problem = (dialog as? OCNewFileActionBase.CreateFileDialogBase)?.errorText ?: "the dialog was not closed"
          dialog.doCancelAction()
        }
      }
      try {
        action.actionPerformed(AnActionEvent(context, "ProjectViewPopup"))
      }
      finally {
        DialogWrapper.setHostUser(null)
      }
      problem?.let { out.println(it); return }
      val created = Files.list(folder).use { it.toList() }.filter { it !in before }.sorted()
      if (created.isEmpty()) out.println("no file created")
      for (path in created) {
        out.println("created ${Paths.get(project.basePath ?: ".").relativize(path)}")
        val text = String(Files.readAllBytes(path), Charsets.UTF_8)
        out.print(text)
        if (!text.endsWith("\n")) out.println()
      }
    }

    private fun components(container: Container): List<java.awt.Component> =
      container.components.flatMap { listOf(it) + (if (it is Container) components(it) else emptyList()) }
  }

  object Todo : HostCommand {
    override val name = "todo"
    override val usage = "todo FILE: the TODO items of the file: the count of each pattern the file type's TODO indexer finds, then each item (line:col, range, text) in the language's comments"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val file = psiFile(args, project)
      val bean = PluginRegistry.beans("com.intellij.todoIndexer").firstOrNull { it["filetype"] == file.fileType.name }
        ?: throw IllegalArgumentException("no TODO indexer for ${file.fileType.name}")
      val indexer = PluginRegistry.instance(bean) as LexerBasedTodoIndexer
      val text = file.text
      val counts = indexer.map(text)
      if (counts.isEmpty()) {
        out.println("no TODO items")
        return
      }
      out.println("index: " + counts.entries.joinToString { "${it.key.patternString} ${it.value}" })
      // as the TODO view does: the items of the patterns the index counted, searched in the comment tokens
      val builder = PluginRegistry.beans("com.intellij.indexPatternBuilder").map { PluginRegistry.instance(it) as IndexPatternBuilder }
        .firstOrNull { it.getIndexingLexer(file) != null } ?: throw IllegalArgumentException("no index pattern builder for ${file.language.id}")
      val lexer = builder.getIndexingLexer(file)
      val comments = builder.getCommentTokenSet(file)
      val items = ArrayList<Pair<Int, Int>>()
      lexer.start(text, 0, text.length, 0)
      while (lexer.tokenType != null) {
        val type = lexer.tokenType!!
        if (comments.contains(type)) {
          val start = lexer.tokenStart + builder.getCommentStartDelta(type)
          val end = lexer.tokenEnd - builder.getCommentEndDelta(type)
          var lineStart = start
          while (lineStart < end) {
            val lineEnd = text.indexOf('\n', lineStart).let { if (it < 0 || it > end) end else it }
            for (pattern in counts.keys) {
              val matcher = pattern.pattern.matcher(text.substring(lineStart, lineEnd))
              if (matcher.find()) items += lineStart + matcher.start() to lineStart + text.substring(lineStart, lineStart + matcher.end()).trimEnd().length
            }
            lineStart = lineEnd + 1
          }
        }
        lexer.advance()
      }
      for ((start, end) in items.sortedBy { it.first }) out.println("${lineCol(text, start)} [$start,$end) ${text.substring(start, end)}")
    }
  }

  object Spell : HostCommand {
    override val name = "spell"
    override val usage = "spell FILE: the words the language's spellchecking strategy hands to the spellchecker that no bundled dictionary knows (line:col, word)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val file = psiFile(args, project)
      val bean = PluginRegistry.beans("com.intellij.spellchecker.support").firstOrNull { it["language"] == file.language.id }
        ?: throw IllegalArgumentException("no spellchecking strategy for ${file.language.id}")
      val strategy = PluginRegistry.instance(bean) as SpellcheckingStrategy
      val known = HashSet<String>()
      for (provider in PluginRegistry.beans("com.intellij.spellchecker.bundledDictionaryProvider").map { PluginRegistry.instance(it) as BundledDictionaryProvider }) {
        for (name in provider.bundledDictionaries) {
          val stream = provider.javaClass.getResourceAsStream(name) ?: throw IllegalStateException("no dictionary $name next to ${provider.javaClass.name}")
          stream.bufferedReader().useLines { lines -> lines.map { it.trim() }.filter { it.isNotEmpty() }.forEach { known += it.lowercase() } }
        }
      }
      val words = sortedSetOf<Pair<Int, String>>(compareBy({ it.first }, { it.second }))
      val consumer = object : TokenConsumer() {
        override fun consumeToken(element: PsiElement, text: String, useRename: Boolean, offset: Int, rangeToCheck: TextRange, splitter: Splitter) {
          splitter.split(text, rangeToCheck) {
            val word = it.substring(text)
            if (word.lowercase() !in known) words += element.textRange.startOffset + offset + it.startOffset to word
          }
        }
      }
      for (element in elements(file)) {
        @Suppress("UNCHECKED_CAST")
        (strategy.getTokenizer(element) as Tokenizer<PsiElement>).tokenize(element, consumer)
      }
      if (words.isEmpty()) out.println("no words")
      for ((offset, word) in words) out.println("${lineCol(file.text, offset)} $word")
    }
  }
}
