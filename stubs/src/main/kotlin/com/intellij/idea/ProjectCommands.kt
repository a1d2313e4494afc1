// Stand-in for the IDE platform: the host's commands of the settings dialog, the menus and the diagrams.
// `settings ID [FIELD=VALUE ...]` opens the registered settings page of that id as the settings dialog does (its
// component created, reset from the settings, the given fields of the page set, applied where modified, the page disposed) and prints
// the page's input fields after apply. `action ID [FILE[:LINE:COL]]` runs the registered <action> as a menu click does:
// a data context (project, file, editor and caret at the place, the selected element, the registered data rules, the
// registered tree structure providers for a selected file's project view node),
// update, then actionPerformed when enabled; what the action printed and the file's text when it changed are printed.
// `uml FILE` builds the diagram of the file (or folder) through the registered diagram provider (the seed its element
// manager finds for the file, createDataModel, refreshDataModel; the Swift files' Objective-C tables built first, as the
// engine's index holds them) and prints its nodes with their items and its edges.
package com.intellij.idea

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramRelationshipInfoAdapter
import com.intellij.ide.impl.dataRules.GetDataRule
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNameIdentifierOwner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Field
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.text.JTextComponent

object ProjectCommands {
  object Settings : HostCommand {
    override val name = "settings"
    override val usage = "settings ID [FIELD=VALUE ...]: opens the registered settings page ID, sets the page's fields, applies it and prints the page's fields"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val id = args.firstOrNull() ?: throw IllegalArgumentException("usage: $usage")
      val bean = (PluginRegistry.beans("com.intellij.applicationConfigurable") + PluginRegistry.beans("com.intellij.projectConfigurable"))
                   .firstOrNull { it["id"] == id } ?: throw IllegalArgumentException("no settings page with the id $id")
      val configurable = when (val made = PluginRegistry.createInstance(bean["instance"] ?: bean["provider"]!!, null, project)) {
        // a page made by a provider is offered only where the provider can make it
        is com.intellij.openapi.options.ConfigurableProvider ->
          if (made.canCreateConfigurable()) made.createConfigurable() else throw IllegalStateException("the settings page $id is not offered here")
        else -> made as Configurable
      }
      val component = configurable.createComponent()
      try {
        configurable.reset()
        for (assignment in args.drop(1)) {
          val name = assignment.substringBefore('=')
          if (name == assignment) throw IllegalArgumentException("FIELD=VALUE is needed, not $assignment")
          val field = inputs(configurable, component).firstOrNull { it.name == name }
                      ?: throw IllegalArgumentException("the page has no field $name (fields: ${inputs(configurable, component).joinToString { it.name }})")
          setValue(field.component, assignment.substringAfter('='))
        }
        try {
          // as the dialog's OK does: a page is applied where it is modified
          capturingOutput(out) { if (configurable.isModified) configurable.apply() }
        }
        catch (e: ConfigurationException) {
          out.println("not applied" + (e.message?.let { ": $it" } ?: ""))
          return
        }
        for (field in inputs(configurable, component)) out.println("${field.name}=${valueOf(field.component)}")
      }
      finally {
        configurable.disposeUIResources()
      }
    }

    /** One input component of a page: its field's name and the component. */
    private class InputField(val name: String, val component: Any?)

    /**
     * The page's input components: those of its fields ([inputFields]); a page with none (built by the UI DSL) the named
     * ones of its component's tree, in their order.
     */
    private fun inputs(configurable: Configurable, component: java.awt.Component?): List<InputField> {
      val fields = inputFields(configurable)
      if (fields.isNotEmpty() || component == null) return fields
      fun walk(c: java.awt.Component): Sequence<java.awt.Component> =
        sequenceOf(c) + ((c as? java.awt.Container)?.components?.asSequence()?.flatMap { walk(it) } ?: emptySequence())
      val inputTypes = listOf(JTextComponent::class.java, TextFieldWithBrowseButton::class.java, javax.swing.JToggleButton::class.java, JComboBox::class.java)
      return walk(component).filter { c -> c.name != null && inputTypes.any { it.isInstance(c) } && (c as? JTextComponent)?.isEditable != false }
        .map { InputField(it.name, it) }.toList()
    }

    /**
     * The page's input components (editable text fields, check boxes, combo boxes), in declaration order: the configurable's own,
     * else those of the form objects it holds.
     */
    private fun inputFields(configurable: Configurable): List<InputField> {
      val own = inputFields(configurable as Any)
      if (own.isNotEmpty()) return own
      return declaredFields(configurable.javaClass).mapNotNull { it.get(configurable) }
        .filter { it.javaClass.name.startsWith("com.jetbrains.") }.flatMap { inputFields(it) }.toList()
    }

    private fun inputFields(holder: Any): List<InputField> =
      declaredFields(holder.javaClass)
        .filter { f -> listOf(JTextComponent::class.java, TextFieldWithBrowseButton::class.java, javax.swing.JToggleButton::class.java, JComboBox::class.java).any { it.isAssignableFrom(f.type) } }
        .map { InputField(it.name, it.get(holder)) }.filter { (it.component as? JTextComponent)?.isEditable != false }
        .toList()

    private fun declaredFields(type: Class<*>): Sequence<Field> =
      generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java && !it.name.startsWith("java") }
        .flatMap { it.declaredFields.asSequence() }
        .onEach { it.isAccessible = true }

    private fun valueOf(component: Any?): String = when (component) {
      is TextFieldWithBrowseButton -> component.text
      is JTextComponent -> component.text
      is AbstractButton -> component.isSelected.toString()
      is JComboBox<*> -> component.selectedItem?.toString() ?: ""
      else -> "-"
    }

    private fun setValue(component: Any?, value: String) {
      when (component) {
        is TextFieldWithBrowseButton -> component.text = value
        is JTextComponent -> component.text = value
        is AbstractButton -> component.isSelected = value.toBooleanStrict()
        is JComboBox<*> -> component.selectedItem = (0 until component.itemCount).map { component.getItemAt(it) }
          .firstOrNull { it.toString() == value } ?: throw IllegalArgumentException("no item $value")
        else -> throw IllegalArgumentException("the field is not made yet")
      }
    }
  }

  object Action : HostCommand {
    override val name = "action"
    override val usage = "action ID [FILE[:LINE:COL[-LINE:COL]]]: runs the registered action as a menu click does and prints what it printed and the file's new text, or 'disabled'; an editor action (e.g. EditorCompleteStatement, CommentByLineComment) on the selection if one is given, printing the text with the caret as <caret> (the edit stays in the document)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val id = args.firstOrNull() ?: throw IllegalArgumentException("usage: $usage")
      val action = PluginRegistry.action(id) as? AnAction ?: throw IllegalArgumentException("no action with the id $id")
      val data = HashMap<String, Any>()
      data[CommonDataKeys.PROJECT.name] = project
      var document: com.intellij.openapi.editor.Document? = null
      var nodes: List<AbstractTreeNode<*>>? = null
      // a selection FILE:L:C-L:C: the place is its start, the editor's caret at its end
      val range = Regex("(.*):(\\d+):(\\d+)-(\\d+):(\\d+)").matchEntire(args.getOrNull(1) ?: "")?.groupValues
      val where = if (range == null) args.getOrNull(1) else "${range[1]}:${range[2]}:${range[3]}"
      var editor: com.intellij.openapi.editor.Editor? = null
      if (where != null) {
        val hasPlace = Regex(".*:\\d+:\\d+").matches(where)
        val psiFile = if (hasPlace) LanguageCommands.place(listOf(where), project).psiFile else {
          val file = fileOf(where, project)
          PsiManager.getInstance(project).findFile(file) ?: throw IllegalArgumentException("no PSI for $where")
        }
        data[CommonDataKeys.VIRTUAL_FILE.name] = psiFile.virtualFile
        data[CommonDataKeys.VIRTUAL_FILE_ARRAY.name] = arrayOf(psiFile.virtualFile)
        data[CommonDataKeys.PSI_FILE.name] = psiFile
        var selected: PsiElement = psiFile
        if (hasPlace) {
          val place = LanguageCommands.place(listOf(where), project)
          editor = LanguageCommands.editorAt(psiFile, place.offset)
          // an editor action edits in an editor whose caret follows the edits
          if (action is EditorAction) editor = EditorCommands.HostEditor(editor.document, project).apply { caretModel.moveToOffset(place.offset) }
          if (range != null) {
            val end = LanguageCommands.place(listOf("${range[1]}:${range[4]}:${range[5]}"), project).offset
            editor.selectionModel.setSelection(place.offset, end)
            editor.caretModel.moveToOffset(end)
          }
          data[CommonDataKeys.EDITOR.name] = editor
          document = editor.document
          // as the editor does: what the reference at the caret resolves to, else the declaration the name there names
          val leaf = psiFile.findElementAt(place.offset)
          selected = psiFile.findReferenceAt(place.offset)?.resolve()
                     ?: generateSequence(leaf) { it.parent }.firstOrNull { it is PsiNameIdentifierOwner && it.nameIdentifier == leaf }
                     ?: selected
        }
        data[CommonDataKeys.PSI_ELEMENT.name] = selected
        data[LangDataKeys.PSI_ELEMENT_ARRAY.name] = arrayOf(selected)
        // as the project view gives its selection (a file's node; what else it knows of the selection its tree structure providers answer)
        data[PlatformCoreDataKeys.SELECTED_ITEMS.name] = arrayOf<Any>(selected)
        if (selected is com.intellij.psi.PsiFile) nodes = listOf(PsiFileNode(project, selected, ViewSettings.DEFAULT))
      }
      val rules = PluginRegistry.beans("com.intellij.getDataRule").associate { it["key"] to it.className }
      val provider = DataProvider { dataId -> data[dataId] }
      val context = DataContext { dataId ->
        data[dataId] ?: rules[dataId]?.let { (PluginRegistry.createInstance(it) as GetDataRule).getData(provider) }
        ?: nodes?.let { selection -> TreeStructureProvider.EP.extensionList.firstNotNullOfOrNull { it.getData(selection, dataId) } }
      }
      val psiFile = data[CommonDataKeys.PSI_FILE.name] as com.intellij.psi.PsiFile?
      val before = document?.text
      val psiBefore = psiFile?.text
      val event = AnActionEvent(context, "MainMenu")
      event.presentation.isEnabledAndVisible = true
      val printed = try {
        capturingOutput(out) {
          action.update(event)
          if (event.presentation.isEnabled) action.actionPerformed(event)
        }
      }
      finally {
        if (action is EditorAction && document != null) TypingCommands.keepEdit(psiFile!!, document)
      }
      if (!event.presentation.isEnabled) {
        out.println("disabled")
        return
      }
      // an editor action's edit stays in the document, as typing's does: the text is printed with the caret
      if (action is EditorAction) {
        val text = editor!!.document.text
        out.println(text.substring(0, editor.caretModel.offset) + "<caret>" + text.substring(editor.caretModel.offset))
        return
      }
      // an action edits either the editor's document or the PSI
      val text = if (document != null && document.text != before) document.text else psiFile?.text?.takeIf { it != psiBefore }
      if (text != null) {
        out.print(text)
        if (!text.endsWith("\n")) out.println()
        if (document != null && document.text != before) document.setText(before!!)
      }
      else if (!printed) out.println("performed")
    }
  }

  object Uml : HostCommand {
    override val name = "uml"
    override val usage = "uml FILE: the diagram of the types of the file or folder (nodes with their items, edges) through the registered diagram provider"
    // the data model is built in a read action off the event thread, as the diagram's refresh is
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val file = fileOf(args.firstOrNull() ?: throw IllegalArgumentException("usage: $usage"), project)
      // as the engine's index, the global cache the diagram finds supertypes in holds every Swift file's Objective-C symbols, not only those of files touched so far
      XibCommands.buildSwiftTablesInObjectiveC(project)
      val psi: PsiElement = PsiManager.getInstance(project).let { it.findDirectory(file) ?: it.findFile(file) }
                            ?: throw IllegalArgumentException("no PSI for ${args[0]}")
      val context = DataContext { dataId ->
        when (dataId) {
          CommonDataKeys.PROJECT.name -> project
          CommonDataKeys.PSI_ELEMENT.name -> psi
          else -> null
        }
      }
      for (bean in PluginRegistry.beans("com.intellij.diagram.Provider")) {
        @Suppress("UNCHECKED_CAST")
        val provider = PluginRegistry.instance(bean) as? BaseDiagramProvider<Any> ?: continue
        val manager = provider.elementManager
        val seed = manager.findInDataContext(context) ?: continue
        val model = provider.createDataModel(project, seed, null, object : DiagramPresentationModel() {})
        model.refreshDataModel()
        out.println("${provider.presentableName}: ${manager.getElementTitle(seed)}")
        val builder = object : DiagramBuilder() {}
        if (model.nodes.isEmpty()) out.println("no types")
        for (node in model.nodes.sortedBy { model.getNodeName(it) }) {
          out.println("node ${model.getNodeName(node)}")
          for (item in manager.getNodeItems(node.identifyingElement)) {
            val type = runCatching { manager.getItemType(node.identifyingElement, item, builder) }.getOrNull()
            out.println("  " + manager.getItemName(node.identifyingElement, item, builder) + (type?.let { ": $it" } ?: ""))
          }
        }
        for (edge in model.edges.map { e -> Triple(model.getNodeName(e.source), model.getNodeName(e.target), e.relationship) }
          .sortedWith(compareBy({ it.first }, { it.second }))) {
          val relationship = edge.third
          val kind = (relationship as? DiagramRelationshipInfoAdapter)?.name ?: relationship.toString()
          out.println("edge ${edge.first} -> ${edge.second} $kind" + (relationship.label?.let { " '$it'" } ?: ""))
        }
        return@inBackgroundReadAction
      }
      out.println("no diagram for ${args[0]}")
    }
  }

  private fun fileOf(name: String, project: Project): VirtualFile {
    var path = Paths.get(name)
    if (!path.isAbsolute && project.basePath != null) path = Paths.get(project.basePath!!).resolve(name)
    if (!Files.exists(path)) throw IllegalArgumentException("no such file: $path")
    return VirtualFile(path.toAbsolutePath().normalize())
  }

  /** Runs [block] with what it prints to standard output going to [out]; true if it printed anything. */
  private fun capturingOutput(out: PrintStream, block: () -> Unit): Boolean {
    val bytes = ByteArrayOutputStream()
    val console = System.out
    System.setOut(PrintStream(bytes, true))
    try {
      block()
    }
    finally {
      System.setOut(console)
      out.print(bytes.toString())
    }
    return bytes.size() > 0
  }
}
