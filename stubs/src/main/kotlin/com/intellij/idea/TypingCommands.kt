// Stand-in for the IDE platform: the host's typing command. `typing FILE:LINE:COL TEXT` types TEXT at that place in an
// editor of the file's document, as the editor's typing actions do. A character: the registered typed handlers
// (typedHandler) are asked first (beforeCharTyped); then, as the platform's typed handler does, a closing `)`/`]`/`}` is
// typed over the same brace after the caret when the braces are balanced (the language's registered brace matcher,
// lang.braceMatcher), a quote goes through the language's registered quote handler (lang.quoteHandler: typed over a
// closing quote, the closing quote put in after an opening one), the character is inserted, a typed `(`/`[` gets its
// closing brace where the brace matcher allows one before the next token and no brace is left unmatched, and a brace
// that starts its line is re-indented; then charTyped. `\n` (Enter): the platform's own step for a caret between `{}` or
// `()` (the closing brace goes to a line of its own), the platform's enter handler for a caret inside a line comment
// (EnterInLineCommentHandler: the new line goes on with the comment) before the registered enter handlers (enterHandlerDelegate:
// preprocessEnter, with a data context giving the file, editor and project, and the plain line break as the original
// handler), the line break, the new line's indent from the code style manager (the formatting model's indent there)
// and postProcessEnter. `\b` (Backspace): the registered backspace handlers (backspaceHandlerDelegate) around the
// deletion, then the platform's deletion of a pair's closing brace or quote. `\t` (Tab): a live template (TemplateSettings:
// the registered defaultLiveTemplatesProvider files) whose abbreviation stands before the caret and one of whose enabled
// contexts (liveTemplateContext) is in context at the abbreviation is expanded (after the autopopup completion of the
// abbreviation ran in a background read action, as in the editor): the abbreviation is deleted and the
// template (or the one the registered liveTemplateSubstitutors put in its place) started there; else the Tab is typed. The PSI handlers see is the document's text parsed anew before each call (a copy of the file).
// It prints the text with the caret as <caret>; the edit stays in the document, as in the editor. With a selection `FILE:L:C-L:C` (the caret at
// its start) a typed character replaces it, and Enter goes first through the registered handlers of the Enter action
// (editorActionHandler of EditorEnter, each made over the one before it, the steps above innermost: these drop the selection).
package com.intellij.idea

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate
import com.intellij.codeInsight.editorActions.MultiCharQuoteHandler
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.editorActions.QuoteHandler
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterInLineCommentHandler
import com.intellij.codeInsight.highlighting.BraceMatchingUtil
import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TemplateSubstitutor
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.codeInsight.template.impl.TemplateSubstitutionContext
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.util.text.CharArrayUtil
import java.io.PrintStream

object TypingCommands {
  object Typing : HostCommand {
    override val name = "typing"
    override val usage = "typing FILE:LINE:COL[-LINE:COL] TEXT: types TEXT there, over the selection if one is given (\\n is Enter, \\b Backspace, \\t Tab: a live template's abbreviation before it expands) through the registered typed, enter and backspace handlers; prints the text with the caret as <caret> (the edit stays in the document)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val selected = Regex("(.*):(\\d+):(\\d+)-(\\d+):(\\d+)").matchEntire(args.firstOrNull() ?: "")?.groupValues
      val place = LanguageCommands.place(if (selected == null) args else listOf("${selected[1]}:${selected[2]}:${selected[3]}"), project)
      val selectionEnd = selected?.let { LanguageCommands.place(listOf("${it[1]}:${it[4]}:${it[5]}"), project).offset }
      val typed = args.drop(1).joinToString(" ").replace("\\n", "\n").replace("\\b", "\b").replace("\\t", "\t")
      // as in the IDE: the file is open in an editor (the daemon has highlighted it) before the user types
      HighlightCommands.highlightOpened(place.psiFile)
      val document = PsiDocumentManager.getInstance(project).getDocument(place.psiFile) ?: throw IllegalArgumentException("no document for ${place.input.file.name}")
      val editor = EditorCommands.HostEditor(document, project)
      editor.caretModel.moveToOffset(place.offset)
      if (selectionEnd != null) editor.selectionModel.setSelection(place.offset, selectionEnd)
      try {
        type(place, editor, typed)
        val text = document.text
        val caret = editor.caretModel.offset
        out.println(text.substring(0, caret) + "<caret>" + text.substring(caret))
      }
      finally {
        keepEdit(place.psiFile, document)
      }
    }

    /** The Enter action's handler, as the platform's editor action manager gives it: Enter typed in the editor as above. */
    val enterHandler = object : EditorActionHandler() {
      override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
        val file = PsiDocumentManager.getInstance(editor.project!!).getPsiFile(editor.document)!!.originalFile
        type(LanguageCommands.Place(LanguageCommands.input(listOf(file.virtualFile.path), editor.project!!), file, editor.caretModel.offset), editor, "\n")
      }
    }

    /** TEXT typed in an editor of the place's file as above. */
    fun type(place: LanguageCommands.Place, editor: Editor, typed: String) {
      val project = editor.project!!
      val documents = PsiDocumentManager.getInstance(project)
      val document = editor.document
      val typedHandlers = PluginRegistry.beans("com.intellij.typedHandler").map { PluginRegistry.instance(it) }.filterIsInstance<TypedHandlerDelegate>()
      val enterHandlers = listOf(EnterInLineCommentHandler()) + PluginRegistry.beans("com.intellij.enterHandlerDelegate").map { PluginRegistry.instance(it) }.filterIsInstance<EnterHandlerDelegate>()
      val backspaceHandlers = PluginRegistry.beans("com.intellij.backspaceHandlerDelegate").map { PluginRegistry.instance(it) }.filterIsInstance<BackspaceHandlerDelegate>()
      // the editor's typing replaces the selection
      fun dropSelection() {
        val selection = editor.selectionModel
        if (!selection.hasSelection()) return
        val start = selection.selectionStart
        document.deleteString(start, selection.selectionEnd)
        selection.removeSelection()
        editor.caretModel.moveToOffset(start)
      }
      fun psi(): PsiFile {
        val copy = PsiFileFactory.getInstance(project).createFileFromText(place.psiFile.name, place.input.language, document.text)
        (copy as? PsiFileImpl)?.setOriginalFile(place.psiFile)
        documents.associate(document, copy)
        return copy
      }
      val fileType = place.psiFile.fileType
      val settings = CodeInsightSettings.getInstance()
      val quoteHandler = LanguageExtension<QuoteHandler>("com.intellij.lang.quoteHandler").forLanguage(place.input.language)
      fun caret() = editor.caretModel.offset
      fun chars() = document.charsSequence
      fun iterator(offset: Int) = editor.highlighter.createIterator(offset)
      fun dataContext(file: PsiFile) = DataContext { id ->
        when (id) {
          CommonDataKeys.PSI_FILE.name -> file
          CommonDataKeys.EDITOR.name -> editor
          CommonDataKeys.PROJECT.name -> project
          else -> null
        }
      }
      // the Enter action's own handler: a plain line break at the caret, the caret after it
      val plainEnter = object : EditorActionHandler() {
        override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
          val at = editor.caretModel.offset
          document.insertString(at, "\n")
          editor.caretModel.moveToOffset(at + 1)
        }
      }

      // a closing brace typed before the same brace is typed over when the braces before it are all matched
      fun typeOverBrace(c: Char): Boolean {
        val offset = caret()
        if (!settings.AUTOINSERT_PAIR_BRACKET || offset == document.textLength) return false
        val it = iterator(offset)
        if (it.atEnd() || it.end - it.start != 1 || chars()[it.start] != c) return false
        val matcher = BraceMatchingUtil.getBraceMatcher(fileType, it)
        if (!matcher.isRBraceToken(it, chars(), fileType)) return false
        val lparen = matcher.getOppositeBraceTokenType(it.tokenType)
        it.retreat()
        val lparenOffset = BraceMatchingUtil.findLeftmostLParen(it, lparen, chars(), fileType)
        if (lparenOffset < 0 || !BraceMatchingUtil.matchBrace(chars(), fileType, iterator(lparenOffset), true, true)) return false
        editor.caretModel.moveToOffset(offset + 1)
        return true
      }

      // a quote through the language's quote handler: typed over a closing quote, or typed and closed
      fun typeQuote(c: Char): Boolean {
        val handler = quoteHandler ?: return false
        if (!settings.AUTOINSERT_PAIR_QUOTE) return false
        var offset = caret()
        val slashes = offset - 1 - CharArrayUtil.shiftBackward(chars(), offset - 1, "\\")
        if (offset > 0 && slashes % 2 != 0 && !iterator(offset - 1).atEnd() && handler.isInsideLiteral(iterator(offset - 1))) return false
        if (offset < document.textLength && chars()[offset] == c) {
          val it = iterator(offset)
          if (!it.atEnd() && handler.isClosingQuote(it, offset)) {
            editor.caretModel.moveToOffset(offset + 1)
            return true
          }
        }
        document.insertString(offset, c.toString())
        editor.caretModel.moveToOffset(offset + 1)
        offset = caret()
        fun nonClosed() = iterator(offset - 1).let { !it.atEnd() && handler.hasNonClosedLiteral(editor, it, offset - 1) }
        fun beforeIdentifier() = offset < document.textLength && Character.isUnicodeIdentifierPart(chars()[offset])
        if (handler is MultiCharQuoteHandler) {
          val closing = iterator(offset).let { if (it.atEnd()) null else handler.getClosingQuote(it, offset) }
          if (closing != null && nonClosed()) {
            if (!beforeIdentifier()) document.insertString(offset, closing)
            return true
          }
        }
        if (iterator(offset - 1).let { !it.atEnd() && handler.isOpeningQuote(it, offset - 1) } && nonClosed() && !beforeIdentifier()) {
          document.insertString(offset, c.toString())
        }
        return true
      }

      // a typed ( or [ gets its closing brace where the matcher allows a pair before the next token and none is unmatched
      fun closeBrace(c: Char) {
        val offset = caret()
        val it = iterator(offset)
        if (offset < document.textLength) it.retreat()
        if (it.atEnd()) return
        val matcher = BraceMatchingUtil.getBraceMatcher(fileType, it)
        val brace = it.tokenType
        if (!matcher.isLBraceToken(it, chars(), fileType)) return
        it.advance()
        if (!it.atEnd() && !BraceMatchingUtil.isPairedBracesAllowedBeforeTypeInFileType(brace, it.tokenType, fileType)) return
        it.retreat()
        val lparenOffset = maxOf(0, BraceMatchingUtil.findLeftmostLParen(it, brace, chars(), fileType))
        if (!BraceMatchingUtil.matchBrace(chars(), fileType, iterator(lparenOffset), true, true)) {
          document.insertString(offset, if (c == '(') ")" else "]")
        }
      }

      // a typed brace that starts its line is re-indented by the formatting model
      fun indentBrace(c: Char) {
        val offset = caret() - 1
        if (offset < 0 || chars()[offset] != c) return
        val spaceStart = CharArrayUtil.shiftBackward(chars(), offset - 1, " \t")
        if (spaceStart >= 0 && chars()[spaceStart] != '\n') return
        val it = iterator(offset)
        if (it.atEnd()) return
        val matcher = BraceMatchingUtil.getBraceMatcher(fileType, it)
        if (matcher.isLBraceToken(it, chars(), fileType) || matcher.isRBraceToken(it, chars(), fileType)) {
          CodeStyleManager.getInstance(project).adjustLineIndent(psi(), offset)
        }
      }

      fun typeChar(c: Char) {
        dropSelection()
        val file = psi()
        for (handler in typedHandlers) {
          val result = handler.beforeCharTyped(c, project, editor, file, fileType)
          if (result == TypedHandlerDelegate.Result.STOP) return
          if (result == TypedHandlerDelegate.Result.DEFAULT) break
        }
        if (c == ')' || c == ']' || c == '}') {
          if (typeOverBrace(c)) return
        }
        else if (c == '"' || c == '\'' || c == '`') {
          if (typeQuote(c)) return
        }
        val at = caret()
        document.insertString(at, c.toString())
        editor.caretModel.moveToOffset(at + 1)
        if ((c == '(' || c == '[') && settings.AUTOINSERT_PAIR_BRACKET) closeBrace(c)
        else if (c == '}' || c == ')') indentBrace(c)
        for (handler in typedHandlers) {
          val result = handler.charTyped(c, project, editor, psi())
          if (result == TypedHandlerDelegate.Result.STOP) return
          if (result == TypedHandlerDelegate.Result.DEFAULT) break
        }
        if (c == '{') indentBrace(c)
      }

      // Backspace, as the platform's backspace handler does: the registered handlers are told of the character before the
      // caret, it is deleted (the caret moves back), a handler may take over; else a deleted `(`/`[`/`{` takes its closing
      // brace right after it when that one is left unmatched, a deleted opening quote its closing quote
      fun backspace() {
        val offset = caret() - 1
        if (offset < 0) return
        val c = chars()[offset]
        backspaceHandlers.forEach { it.beforeCharDeleted(c, psi(), editor) }
        val wasClosingQuote = quoteHandler != null && iterator(offset).let { !it.atEnd() && quoteHandler.isClosingQuote(it, offset) }
        document.deleteString(offset, offset + 1)
        if (backspaceHandlers.any { it.charDeleted(c, psi(), editor) }) return
        if (offset >= document.textLength) return
        if (c == '(' || c == '[' || c == '{') {
          if (!settings.AUTOINSERT_PAIR_BRACKET || chars()[offset] != (when (c) { '(' -> ')'; '[' -> ']'; else -> '}' })) return
          val it = iterator(offset)
          if (it.atEnd()) return
          val matcher = BraceMatchingUtil.getBraceMatcher(fileType, it)
          if (!matcher.isLBraceToken(it, chars(), fileType) && !matcher.isRBraceToken(it, chars(), fileType)) return
          val rparenOffset = BraceMatchingUtil.findRightmostRParen(it, it.tokenType, chars(), fileType)
          if (rparenOffset >= 0 && BraceMatchingUtil.matchBrace(chars(), fileType, iterator(rparenOffset), false)) return
          document.deleteString(offset, offset + 1)
        }
        else if (c == '"' || c == '\'') {
          if (!settings.AUTOINSERT_PAIR_QUOTE || chars()[offset] != c || wasClosingQuote) return
          val it = iterator(offset)
          if (quoteHandler == null || it.atEnd() || !quoteHandler.isClosingQuote(it, offset)) return
          document.deleteString(offset, offset + 1)
        }
      }

      fun enter() {
        val caretRef = Ref(caret())
        val advance = Ref(0)
        // the platform's own step first: between {} or () the closing brace goes to a line of its own, re-indented
        val offset = caretRef.get()
        if (offset > 0 && offset < document.textLength && "${chars()[offset - 1]}${chars()[offset]}" in setOf("{}", "()")) {
          document.insertString(offset, "\n")
          CodeStyleManager.getInstance(project).adjustLineIndent(psi(), offset + 1)
        }
        var forceIndent = false
        var skipIndent = false
        for (handler in enterHandlers) {
          val file = psi()
          val result = handler.preprocessEnter(file, editor, caretRef, advance, dataContext(file), plainEnter)
          if (result == EnterHandlerDelegate.Result.Stop) return
          if (result != EnterHandlerDelegate.Result.Continue) {
            forceIndent = result == EnterHandlerDelegate.Result.DefaultForceIndent
            skipIndent = result == EnterHandlerDelegate.Result.DefaultSkipIndent
            break
          }
        }
        val at = caretRef.get()
        val indent = !skipIndent && (forceIndent || settings.SMART_INDENT_ON_ENTER)
        // the text after the caret goes down at its line's indent, so the formatting model reads it there (a comment put at
        // column 0 by the line break would be pinned there as a first-column comment)
        document.insertString(at, "\n" + if (indent) chars().substring(document.getLineStartOffset(document.getLineNumber(at)), at).takeWhile { it == ' ' || it == '\t' } else "")
        val lineStart = if (indent) CodeStyleManager.getInstance(project).adjustLineIndent(psi(), at + 1) else at + 1
        editor.caretModel.moveToOffset(lineStart + advance.get())
        for (handler in enterHandlers) {
          val file = psi()
          if (handler.postProcessEnter(file, editor, dataContext(file)) == EnterHandlerDelegate.Result.Stop) break
        }
      }

      // Tab, as the platform's live templates do: the template of the abbreviation before the caret that applies there
      fun expandTemplate(): Boolean {
        val end = caret()
        var start = end
        while (start > 0 && Character.isJavaIdentifierPart(chars()[start - 1])) start--
        if (start == end) return false
        val key = chars().substring(start, end)
        // as in the editor, the autopopup completion of the typed abbreviation has run (off the dispatch thread) before the Tab
        LanguageCommands.inBackgroundReadAction { CompletionCommands.lookup(place.psiFile, place.input.language, document.text, end, project) }
        // as the platform does, the contexts are judged on a copy with the dummy identifier after the abbreviation (so a keyword reads as a name)
        val file = PsiFileFactory.getInstance(project).createFileFromText(place.psiFile.name, place.input.language,
                                                                           StringBuilder(chars()).insert(end, CompletionUtil.DUMMY_IDENTIFIER_TRIMMED).toString())
        (file as? PsiFileImpl)?.setOriginalFile(place.psiFile)
        val contexts = PluginRegistry.beans("com.intellij.liveTemplateContext").map { PluginRegistry.instance(it) as TemplateContextType }
        val found = TemplateSettings.getInstance().templates.firstOrNull { t ->
          t.key == key && contexts.any { t.templateContext.isEnabled(it) && it.isInContext(TemplateActionContext.expanding(file, start)) }
        } ?: return false
        document.deleteString(start, end)
        editor.caretModel.moveToOffset(start)
        psi()
        // each registered liveTemplateSubstitutor may put another template in its place
        val template = PluginRegistry.beans("com.intellij.liveTemplateSubstitutor").map { PluginRegistry.instance(it) as TemplateSubstitutor }
          .fold(found) { t, substitutor -> substitutor.substituteTemplate(TemplateSubstitutionContext(project, editor), t) ?: t }
        TemplateManager.getInstance(project).startTemplate(editor, template)
        return true
      }

      // the Enter action: its registered handlers over the steps above
      val enterAction = PluginRegistry.beans("com.intellij.editorActionHandler").filter { it["action"] == "EditorEnter" }
        .fold<ExtensionBean, EditorActionHandler>(object : EditorActionHandler() {
          override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
            dropSelection()
            enter()
          }
        }) { original, bean -> PluginRegistry.createInstance(bean.className!!, null, original) as EditorActionHandler }

      for (c in typed) {
        if (c == '\n') enterAction.execute(editor, editor.caretModel.currentCaret, dataContext(psi())) else if (c == '\b') { if (editor.selectionModel.hasSelection()) dropSelection() else backspace() } else if (c == '\t' && expandTemplate()) continue else typeChar(c)
      }
    }
  }

  /** As in the editor, the edit stays in the document, committed to the file (a handler may have committed it to a copy). */
  fun keepEdit(psiFile: PsiFile, document: Document) {
    val documents = PsiDocumentManager.getInstance(psiFile.project)
    documents.associate(document, psiFile)
    if (psiFile.text != document.text) (psiFile as? PsiFileImpl)?.reparse(document.text)
    documents.commitDocument(document)
  }
}
