// Stand-in for the IDE platform: the host's refactoring commands. `rename FILE:LINE:COL NEWNAME` does what the IDE's
// Rename action does: it takes the declaration at the place (or the one the reference there resolves to, e.g. a
// parameter from a call's argument label), asks the rename processor registered for it (renamePsiElementProcessor)
// which element to rename (the user taking the first item of a popup it shows: the base declarations of an overriding
// one), checks the new name as the Rename dialog does (the registered renameInputValidator, else
// the language's names validator), and runs the Rename refactoring over the element's use scope. `extract` and
// `introduce` run the language's extract-function and introduce-variable handlers (lang.refactoringSupport) on a
// selection; the host's user answers their dialogs and in-place templates with the name given, and reports the
// conflicts a dialog lists (declining them). `inline`, `signature`, `move`, `join` and `copyref` run Inline
// (inlineActionHandler), Change Signature (the language's handler, its dialog answered with the new signature), Move
// Statement (statementUpDownMover), Join Lines (joinLinesHandler) and Copy Reference (qualifiedNameProvider) as the IDE's
// actions do. After a refactoring the postponed formatting of the code it generated is done, every file it edited is
// printed (each after a `--- NAME` line when it edited more than one) and saved; refusals are printed.
package com.intellij.idea

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.lang.LanguageRefactoringSupport
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.refactoring.RefactoringBundle
import com.intellij.codeInsight.editorActions.JoinLinesHandlerDelegate
import com.intellij.codeInsight.editorActions.JoinRawLinesHandlerDelegate
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover
import com.intellij.ide.actions.QualifiedNameProvider
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.refactoring.ui.ConflictsDialog
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.ui.EditorTextField
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import java.io.PrintStream

object RefactoringCommands {
  /**
   * What the reference at the offset resolves to (a call's argument label: the parameter; for the Rename action, as the
   * language's target element evaluator adjusts it), else the declaration named there.
   */
  fun elementToRename(place: LanguageCommands.Place, adjusted: Boolean = false): PsiElement? {
    // as the platform's target search: a caret just after a name (before `:`, `(`, a space) stands on that name
    val text = place.psiFile.text
    val offset = if (place.offset > 0 && Character.isJavaIdentifierPart(text[place.offset - 1]) &&
                     (place.offset >= text.length || !Character.isJavaIdentifierPart(text[place.offset]))) place.offset - 1 else place.offset
    place.psiFile.findReferenceAt(offset)?.resolve()?.let { resolved ->
      if (!adjusted) return resolved
      // the language's targetElementEvaluator adjusts the referenced element (a call of an initializer: its type)
      val evaluator = com.intellij.lang.LanguageExtension<Any>("com.intellij.targetElementEvaluator").forLanguage(place.psiFile.language) as? com.intellij.codeInsight.TargetElementEvaluatorEx2
      val editor = EditorCommands.HostEditor(PsiDocumentManager.getInstance(place.psiFile.project).getDocument(place.psiFile)!!, place.psiFile.project)
      editor.caretModel.moveToOffset(place.offset)
      return evaluator?.adjustReferenceOrReferencedElement(place.psiFile, editor, offset,
        com.intellij.codeInsight.TargetElementUtil.REFERENCED_ELEMENT_ACCEPTED or com.intellij.codeInsight.TargetElementUtil.ELEMENT_NAME_ACCEPTED, resolved) ?: resolved
    }
    var element = place.psiFile.findElementAt(offset)
    while (element != null && element != place.psiFile) {
      if (element is PsiNameIdentifierOwner && element.nameIdentifier?.textRange?.containsOffset(offset) == true) return element
      element = element.parent
    }
    return null
  }

  /**
   * Ends a refactoring as the IDE does: the postponed formatting of generated code is done, then every file whose
   * document now differs from the disk is printed (the place's file first; each after a `--- NAME` line when more than
   * one changed; the place's file alone when none changed) and saved (the project's files only).
   */
  fun printEdited(place: LanguageCommands.Place, project: Project, out: PrintStream): Boolean {
    com.intellij.psi.impl.source.PostprocessReformattingAspect.getInstance(project).doPostponedFormatting()
    val fileDocuments = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance()
    val base = java.nio.file.Paths.get(project.basePath ?: return false).toAbsolutePath().normalize()
    val edited = fileDocuments.unsavedDocuments.mapNotNull { document ->
      val file = fileDocuments.getFile(document) ?: return@mapNotNull null
      val path = file.toNioPath().toAbsolutePath().normalize()
      if (!path.startsWith(base) || !java.nio.file.Files.isRegularFile(path)) return@mapNotNull null
      val disk = String(java.nio.file.Files.readAllBytes(path), Charsets.UTF_8)
      if (disk == document.text) null else file to document
    }.sortedWith(compareBy({ it.first != place.input.file }, { it.first.name }))
    if (edited.isEmpty()) {
      val text = place.psiFile.text
      out.print(text)
      if (!text.endsWith("\n")) out.println()
      return false
    }
    for ((file, document) in edited) {
      if (edited.size > 1) out.println("--- ${file.name}")
      out.print(document.text)
      if (!document.text.endsWith("\n")) out.println()
    }
    edited.forEach { fileDocuments.saveDocument(it.second) }
    return true
  }

  /** An editor on the file's document with the caret at the place. */
  fun editor(place: LanguageCommands.Place, project: Project): Editor {
    HighlightCommands.highlightOpened(place.psiFile)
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

  /** `FILE:LINE:COL-LINE:COL`: the place of the selection's start and the offset of its end. */
  fun selection(arg: String, project: Project): Pair<LanguageCommands.Place, Int> {
    val dash = arg.lastIndexOf('-')
    if (dash < 0) throw IllegalArgumentException("a selection FILE:LINE:COL-LINE:COL is needed, not $arg")
    val start = LanguageCommands.place(listOf(arg.substring(0, dash)), project)
    val file = arg.substring(0, dash).split(':').dropLast(2).joinToString(":")
    val end = LanguageCommands.place(listOf(file + ":" + arg.substring(dash + 1)), project)
    return start to end.offset
  }

  /**
   * Runs a refactoring handler on the selection as the IDE's action does, with a user who types NAME into each
   * dialog's first field and presses OK, or into the in-place template, and who reads out and declines the conflicts
   * a dialog lists; prints the error hints shown and then the file.
   */
  private fun runOnSelection(args: List<String>, project: Project, out: PrintStream,
                             handler: (com.intellij.lang.refactoring.RefactoringSupportProvider, com.intellij.lang.Language) -> RefactoringActionHandler?) {
    val (place, end) = selection(args.firstOrNull() ?: throw IllegalArgumentException("a selection is needed"), project)
    val name = args.getOrNull(1) ?: throw IllegalArgumentException("a name is needed")
    val provider = LanguageRefactoringSupport.INSTANCE.forContext(place.psiFile)
    val action = provider?.let { handler(it, place.psiFile.language) }
    if (action == null) {
      out.println("no such refactoring for ${place.psiFile.language.id}")
      return
    }
    val editor = editor(place, project)
    editor.selectionModel.setSelection(place.offset, end)
    DialogWrapper.setHostUser { dialog ->
      if (dialog is ConflictsDialog) {
        dialog.conflictDescriptions.forEach { out.println("conflict: $it") }
        dialog.doCancelAction()
      }
      else {
        when (val field = dialog.preferredFocusedComponent) {
          is EditorTextField -> field.text = name
          is javax.swing.text.JTextComponent -> field.text = name
        }
        if (dialog.isOKActionEnabled) dialog.okAction.actionPerformed(null) else out.println("${dialog.title}: OK is not enabled")
      }
    }
    InplaceRefactoring.setHostUser { name }
    CommonRefactoringUtil.setHostHints { out.println(it) }
    try {
      action.invoke(project, editor, place.psiFile, DataContext.EMPTY_CONTEXT)
    }
    finally {
      DialogWrapper.setHostUser(null)
      InplaceRefactoring.setHostUser(null)
      CommonRefactoringUtil.setHostHints(null)
    }
    printEdited(place, project, out)
  }

  object Extract : HostCommand {
    override val name = "extract"
    override val usage = "extract FILE:L:C-L:C NAME [closure]: extracts the selection into a function (or a closure) named NAME, then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val closure = args.getOrNull(2) == "closure"
      // the Extract Function menu runs the language's registered action (LANGUAGE.ExtractFunction) where there is one
      runOnSelection(args, project, out) { provider, language ->
        val action = PluginRegistry.action("${language.id}.ExtractFunction") as? com.intellij.refactoring.actions.BasePlatformRefactoringAction
        if (closure) provider.introduceFunctionalVariableHandler
        else if (action != null) action.getHandler(language, provider)
        else provider.extractFunctionHandler
      }
    }
  }

  object Introduce : HostCommand {
    override val name = "introduce"
    override val usage = "introduce FILE:L:C-L:C NAME: introduces a variable NAME for the selected expression (all its occurrences), then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      runOnSelection(args, project, out) { it, _ -> it.introduceVariableHandler }
    }
  }

  object Rename : HostCommand {
    override val name = "rename"
    override val usage = "rename FILE:LINE:COL NEWNAME: renames the declaration at that place (or the one its reference resolves to) and its usages, then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val newName = args.getOrNull(1) ?: throw IllegalArgumentException("a new name is needed")
      // as in the IDE: the file is open in an editor (the daemon has highlighted it) before the action looks for its target
      val editor = editor(place, project)
      val target = elementToRename(place, adjusted = true)
      // the Rename action is not available for an element a registered veto condition forbids (vetoRenameCondition)
      if (target != null && PsiElementRenameHandler.isVetoed(target)) {
        out.println("${args[0]} cannot be renamed")
        return
      }
      if (target == null) {
        // as the Rename action does: a registered rename handler available at the caret (renameHandler) renames, the
        // host's user typing the new name into its in-place template
        if (!renameByHandler(place, project, newName, out)) {
          out.println("nothing to rename at ${args[0]}")
          return
        }
        printEdited(place, project, out)
        return
      }
      // as the Rename action does: an element outside the project (a library's, an SDK's) is refused with a hint
      CommonRefactoringUtil.setHostHints { out.println(it) }
      try {
        if (!PsiElementRenameHandler.canRename(project, editor, target)) return
      }
      finally {
        CommonRefactoringUtil.setHostHints(null)
      }
      // the popup that asks whether to rename the base declarations of an overriding one: the user takes its first item
      com.intellij.openapi.ui.popup.PopupChooserBuilder.setHostUser { items -> items.first().also { out.println("chosen: $it") } }
      val element = try {
        RenamePsiElementProcessor.forElement(target).substituteElementToRename(target, editor)
      }
      finally {
        com.intellij.openapi.ui.popup.PopupChooserBuilder.setHostUser(null)
      }
      if (element == null) {
        out.println("${args[0]} cannot be renamed")
        return
      }
      // as the Rename dialog does before it runs the refactoring
      if (!RenameUtil.isValidName(project, element, newName)) {
        out.println("Rename: '$newName' is not a valid identifier")
        return
      }
      RenameProcessor(project, element, newName, false, false).run()
      printEdited(place, project, out)
    }
  }

  /** Runs the first registered rename handler available at the place (no element named there); false when none is. */
  private fun renameByHandler(place: LanguageCommands.Place, project: Project, newName: String, out: PrintStream): Boolean {
    val editor = editor(place, project)
    val context = DataContext { id ->
      when (id) {
        com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.name -> editor
        com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.name -> place.psiFile
        com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.name -> project
        else -> null
      }
    }
    val handler = com.intellij.openapi.extensions.ExtensionPointName.create<com.intellij.refactoring.rename.RenameHandler>("com.intellij.renameHandler")
      .extensionList.firstOrNull { it.isAvailableOnDataContext(context) } ?: return false
    InplaceRefactoring.setHostUser { newName }
    CommonRefactoringUtil.setHostHints { out.println(it) }
    try {
      handler.invoke(project, editor, place.psiFile, context)
    }
    finally {
      InplaceRefactoring.setHostUser(null)
      CommonRefactoringUtil.setHostHints(null)
    }
    return true
  }

  /** The target of a refactoring action at the place: what the reference there resolves to, else the declaration named there. */
  private fun target(place: LanguageCommands.Place): PsiElement? = elementToRename(place)

  /** The components of a dialog, its own and its children's, in order. */
  private fun components(root: java.awt.Container): List<java.awt.Component> =
    root.components.flatMap { listOf(it) + if (it is java.awt.Container) components(it) else emptyList() }

  object Inline : HostCommand {
    override val name = "inline"
    override val usage = "inline FILE:LINE:COL [all|this]: inlines the function or variable declared or referenced there (all usages and the declaration, or this usage only), then prints the edited files"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val thisOnly = when (args.getOrNull(1) ?: "all") { "all" -> false; "this" -> true; else -> throw IllegalArgumentException("usage: $usage") }
      // as in the IDE: the file is open in an editor (the daemon has highlighted it) before the action looks for its target
      val editor = editor(place, project)
      val element = target(place) ?: run { out.println("nothing to inline at ${args[0]}"); return }
      val handler = com.intellij.openapi.extensions.ExtensionPointName.create<com.intellij.lang.refactoring.InlineActionHandler>("com.intellij.inlineActionHandler")
        .extensionList.firstOrNull { it.isEnabledForLanguage(element.language) && it.canInlineElement(element) }
      if (handler == null) {
        out.println("${RefactoringBundle.message("cannot.perform.refactoring")} No inline refactoring for this element")
        return
      }
      // the Inline dialog: the user picks all usages or this one and presses OK (conflicts are read out and declined)
      DialogWrapper.setHostUser { dialog ->
        if (dialog is ConflictsDialog) {
          dialog.conflictDescriptions.forEach { out.println("conflict: $it") }
          dialog.doCancelAction()
          return@setHostUser
        }
        val buttons = components(dialog.contentPane).filterIsInstance<javax.swing.JRadioButton>()
        val choice = buttons.getOrNull(if (thisOnly) 1 else 0)
        if (choice != null && !choice.isEnabled) {
          out.println("${dialog.title}: '${choice.text}' is not available here")
          dialog.doCancelAction()
          return@setHostUser
        }
        choice?.isSelected = true
        dialog.okAction.actionPerformed(null)
      }
      CommonRefactoringUtil.setHostHints { out.println(it) }
      try {
        handler.inlineElement(project, editor, element)
      }
      finally {
        DialogWrapper.setHostUser(null)
        CommonRefactoringUtil.setHostHints(null)
      }
      printEdited(place, project, out)
    }
  }

  object Move : HostCommand {
    override val name = "move"
    override val usage = "move FILE:LINE up|down: moves the statement or declaration on that line up or down (Move Statement), then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val down = when (args.getOrNull(1)) { "up" -> false; "down" -> true; else -> throw IllegalArgumentException("usage: $usage") }
      val place = LanguageCommands.place(listOf(args[0] + ":1"), project)
      val editor = editor(place, project)
      val document = editor.document ?: throw IllegalArgumentException("no document for ${args[0]}")
      val documents = PsiDocumentManager.getInstance(project)
      documents.commitDocument(document)
      val line = document.getLineNumber(place.offset)
      // the registered movers in their order; the platform's last one moves the line itself
      val info = StatementUpDownMover.MoveInfo()
      val mover = com.intellij.openapi.extensions.ExtensionPointName.create<StatementUpDownMover>("com.intellij.statementUpDownMover")
        .extensionList.firstOrNull { it.checkAvailable(editor, place.psiFile, info, down) }
      if (mover == null) {
        info.toMove = LineRange(line, line + 1)
        val other = if (down) line + 1 else line - 1
        val lastLine = if (document.text.endsWith("\n")) document.lineCount - 2 else document.lineCount - 1
        info.toMove2 = if (other < 0 || other > lastLine) null else LineRange(other, other + 1)
      }
      val first = info.toMove
      val second = info.toMove2
      if (second == null || first == null || second.startLine >= second.endLine) {
        out.println("Move Statement: the line cannot be moved ${if (down) "down" else "up"}")
        return
      }
      if (!document.text.endsWith("\n")) document.insertString(document.textLength, "\n")
      fun start(l: Int) = if (l >= document.lineCount) document.textLength else document.getLineStartOffset(l)
      val (upper, lower) = if (first.startLine < second.startLine) first to second else second to first
      val upperText = document.text.substring(start(upper.startLine), start(upper.endLine))
      val lowerText = document.text.substring(start(lower.startLine), start(lower.endLine))
      // the lines between the two ranges (a declaration mover's are not adjacent) stay between them
      val between = document.text.substring(start(upper.endLine), start(lower.startLine))
      document.replaceString(start(upper.startLine), start(lower.endLine), lowerText + between + upperText)
      documents.commitDocument(document)
      // the moved lines take the indent of their new place (the lines between keep theirs)
      val moved = listOf(upper.startLine until upper.startLine + (lower.endLine - lower.startLine),
                         lower.endLine - (upper.endLine - upper.startLine) until lower.endLine)
      if (info.indentSource || info.indentTarget) for (lines in moved) {
        com.intellij.psi.codeStyle.CodeStyleManager.getInstance(project)
          .adjustLineIndent(place.psiFile, com.intellij.openapi.util.TextRange(start(lines.first), start(lines.last)))
        documents.commitDocument(document)
      }
      printEdited(place, project, out)
    }
  }

  object Join : HostCommand {
    override val name = "join"
    override val usage = "join FILE:LINE: joins the line with the next one (Join Lines, through the registered join-lines handlers), then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(listOf(args.firstOrNull() ?: throw IllegalArgumentException("usage: $usage")) .map { "$it:1" }, project)
      val editor = editor(place, project)
      val document = editor.document ?: throw IllegalArgumentException("no document for ${args[0]}")
      val documents = PsiDocumentManager.getInstance(project)
      documents.commitDocument(document)
      val line = document.getLineNumber(place.offset)
      if (line + 1 >= document.lineCount) {
        out.println("Join Lines: there is no next line")
        return
      }
      val text = document.charsSequence
      var start = document.getLineEndOffset(line)
      while (start > document.getLineStartOffset(line) && (text[start - 1] == ' ' || text[start - 1] == '\t')) start--
      var end = document.getLineStartOffset(line + 1)
      while (end < text.length && (text[end] == ' ' || text[end] == '\t')) end++
      val delegates = com.intellij.openapi.extensions.ExtensionPointName.create<JoinLinesHandlerDelegate>("com.intellij.joinLinesHandler").extensionList
      // the handlers of the raw text first, then those of the joined lines, else one space stands for the line break
      var done = delegates.filterIsInstance<JoinRawLinesHandlerDelegate>().any { it.tryJoinRawLines(document, place.psiFile, start, end) != JoinLinesHandlerDelegate.CANNOT_JOIN }
      if (!done) done = delegates.any { it.tryJoinLines(document, place.psiFile, start, end) != JoinLinesHandlerDelegate.CANNOT_JOIN }
      if (!done) document.replaceString(start, end, if (end >= text.length || text[end] in ").,;]\n") "" else " ")
      documents.commitDocument(document)
      printEdited(place, project, out)
    }
  }

  object CopyRef : HostCommand {
    override val name = "copyref"
    override val usage = "copyref FILE:LINE:COL: the reference Copy Reference copies for what is declared or referenced there (its qualified name, else FILE:LINE)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      // as in the IDE: the file is open in an editor (the daemon has highlighted it) before the action looks for its target
      HighlightCommands.highlightOpened(place.psiFile)
      val element = target(place)
      val providers = QualifiedNameProvider.EP_NAME.extensionList
      val adjusted = element?.let { e -> providers.firstNotNullOfOrNull { it.adjustElementToCopy(e) } ?: e }
      val name = adjusted?.let { e -> providers.firstNotNullOfOrNull { it.getQualifiedName(e) } }
      out.println(name ?: "${place.input.file.name}:${args[0].split(':').let { it[it.size - 2] }}")
    }
  }

  object Signature : HostCommand {
    override val name = "signature"
    override val usage = "signature FILE:LINE:COL NEW_SIGNATURE: changes the signature of the function declared or called there, e.g. area(width w: Int, depth h: Int, scale: Int = 1) -> Int (parameters kept by their name, reordered or dropped; labels, names, types, return type; a parameter of a new name is added, with its default value), then prints the edited files"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val signature = args.drop(1).joinToString(" ")
      val open = signature.indexOf('(')
      val close = signature.lastIndexOf(')')
      if (open <= 0 || close < open) throw IllegalArgumentException("usage: $usage")
      val newName = signature.substring(0, open).trim()
      val returnType = signature.substring(close + 1).trim().removePrefix("->").trim()
      // each parameter: [label] name: Type [= default value]
      val parameters = splitTopLevel(signature.substring(open + 1, close)).map { p ->
        val names = p.substringBefore(':').trim().split(Regex("\\s+"))
        val typeAndDefault = p.substringAfter(':', "")
        listOf(names.first(), names.getOrElse(1) { "" }, typeAndDefault.substringBefore('=').trim(), typeAndDefault.substringAfter('=', "").trim())
      }
      val handler = LanguageRefactoringSupport.INSTANCE.forContext(place.psiFile)?.changeSignatureHandler
      if (handler == null) {
        out.println("no change signature refactoring for ${place.psiFile.language.id}")
        return
      }
      DialogWrapper.setHostUser { dialog ->
        if (dialog is ConflictsDialog) {
          dialog.conflictDescriptions.forEach { out.println("conflict: $it") }
          dialog.doCancelAction()
        }
        else if (answerSignature(dialog, newName, parameters, returnType, out)) dialog.okAction.actionPerformed(null)
        else dialog.doCancelAction()
      }
      val editor = editor(place, project)
      // as the IDE's action: no function at the caret, no dialog
      if (handler.findTargetMember(place.psiFile, editor) == null) {
        out.println("${com.intellij.refactoring.changeSignature.ChangeSignatureHandler.REFACTORING_NAME}: " +
                    RefactoringBundle.getCannotRefactorMessage(handler.targetNotFoundMessage).replace('\n', ' '))
        return
      }
      CommonRefactoringUtil.setHostHints { out.println(it) }
      // the popup that asks whether to change the base declarations of an overriding one: the user takes its first item
      com.intellij.openapi.ui.popup.PopupChooserBuilder.setHostUser { items -> items.first().also { out.println("chosen: $it") } }
      try {
        handler.invoke(project, editor, place.psiFile, DataContext.EMPTY_CONTEXT)
      }
      finally {
        DialogWrapper.setHostUser(null)
        CommonRefactoringUtil.setHostHints(null)
        com.intellij.openapi.ui.popup.PopupChooserBuilder.setHostUser(null)
      }
      if (!printEdited(place, project, out)) out.println("Change Signature: nothing was changed")
    }

    private fun splitTopLevel(text: String): List<String> {
      val result = ArrayList<String>()
      var depth = 0
      var start = 0
      var quoted = false
      text.forEachIndexed { i, c ->
        if (c == '"' && (i == 0 || text[i - 1] != '\\')) quoted = !quoted
        if (!quoted) when (c) {
          '(', '[', '<' -> depth++
          ')', ']' -> depth--
          '>' -> if (i == 0 || text[i - 1] != '-') depth-- // not the arrow of a function type
          ',' -> if (depth == 0) { result.add(text.substring(start, i)); start = i + 1 }
        }
      }
      if (text.isNotBlank()) result.add(text.substring(start))
      return result
    }

    /**
     * The user's part in the Change Signature dialog: types the name, reorders and drops the parameter rows (found by
     * their name), types each row's label, name and type into the row's editor and the return type into its field.
     */
    private fun answerSignature(dialog: DialogWrapper, newName: String, parameters: List<List<String>>,
                                returnType: String, out: PrintStream): Boolean {
      (dialog.preferredFocusedComponent as? EditorTextField)?.text = newName
      val fields = components(dialog.contentPane).filterIsInstance<EditorTextField>()
      val table = components(dialog.contentPane).filterIsInstance<javax.swing.JTable>().firstOrNull()
      val list = table?.let { com.intellij.util.ui.table.JBListTable.of(it) }
      @Suppress("UNCHECKED_CAST")
      val model = table?.model as? com.intellij.util.ui.ListTableModel<Any?>
      if (list != null && model != null) {
        fun rowFields(row: Int) = components(list.editRow(row)).filterIsInstance<EditorTextField>()
        val rowNames = (0 until model.rowCount).map { row -> rowFields(row).take(2).map { it.text }.let { n -> n.getOrElse(1) { "" }.ifEmpty { n.firstOrNull() ?: "" } } }
        val decorator = components(dialog.contentPane).filterIsInstance<javax.swing.JComponent>().firstNotNullOfOrNull { com.intellij.ui.ToolbarDecorator.of(it) }
        val order = parameters.map { (label, name, type) ->
          val wanted = name.ifEmpty { label }
          val row = rowNames.indexOf(wanted)
          if (row >= 0) return@map row
          // a parameter of a new name is added with the table's add button
          val add = decorator?.addAction
          if (add == null || type.isEmpty()) {
            out.println("${dialog.title}: there is no parameter $wanted to keep" + if (add == null) " (no parameter can be added here)" else " (a new parameter needs its type)")
            return false
          }
          add.run(null)
          model.rowCount - 1
        }
        model.items = order.map { model.getItem(it) }.toMutableList()
        parameters.forEachIndexed { row, (label, name, type, default) ->
          val editor = list.editRow(row)
          val editors = components(editor).filterIsInstance<EditorTextField>()
          val texts = listOf(label, name.ifEmpty { label }, type, default)
          editors.take(4).forEachIndexed { i, field -> if (field.text != texts[i] && texts[i].isNotEmpty()) field.text = texts[i] }
          // a default value written in the signature is the parameter's own (optional), where the declaration can have one
          if (default.isNotEmpty()) components(editor).filterIsInstance<javax.swing.JCheckBox>().firstOrNull { it.isEnabled }?.isSelected = true
        }
      }
      // the return type's field stands just before the signature's preview
      if (returnType.isNotEmpty() && fields.size >= 3) fields[fields.size - 2].let { if (it.text != returnType) it.text = returnType }
      if (!dialog.isOKActionEnabled) {
        out.println("${dialog.title}: OK is not enabled")
        return false
      }
      return true
    }
  }
}
