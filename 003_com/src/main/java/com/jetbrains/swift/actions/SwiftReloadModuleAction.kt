/*
 * Lets the user reload one compiled (non-source) Swift module by name and then discards cached
 * data so the IDE analyzes it again. actionPerformed gathers module names from every workspace
 * configuration and passes them to a modal dialog with autocompletion. When the user confirms a
 * name, it clears that module from several caches, invalidates project-wide caches, and restarts
 * code analysis. Cancelling the dialog ends the action before any cache is touched.
 */
package com.jetbrains.swift.actions

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiManager
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.components.JBLabel
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftInMemoryModuleCache
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleIOCache
import com.jetbrains.swift.psi.SwiftNameUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class SwiftReloadModuleAction : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val allModules = collectModules(project)
    val moduleName = selectModule(project, allModules) ?: return
    // Each call drops a different cached layer, either for this module or for the whole project;
    // the daemon restart comes last so re-analysis runs only after every layer is cleared.
    SwiftModuleIOCache.getInstance().removeFromCache(moduleName, project)
    SwiftModuleManager.getInstance(project).invalidateModuleCache()
    SwiftInMemoryModuleCache.getInstance(project).invalidateModule(moduleName)
    FileSymbolTablesCache.getInstance(project).incModificationCount()
    PsiManager.getInstance(project).dropPsiCaches()
    SwiftSymbolsManager.getInstance(project).clearModuleCache(moduleName)
    DaemonCodeAnalyzer.getInstance(project).restart()
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    // Without a project there are no modules or caches, so the action is disabled rather than
    // hidden.
    presentation.isEnabled = e.project != null
  }

  private fun collectModules(project: Project): List<String> {
    val swiftModuleManager = SwiftModuleManager.getInstance(project)
    val workspace = OCWorkspace.getInstance(project)
    val configurations = workspace.configurations
    // Source modules are excluded and repeated names collapse, e.g. configurations yielding
    // [UIKit, Foundation] and [Foundation] give [Foundation, UIKit].
    return configurations.asSequence()
      .flatMap { swiftModuleManager.getAllModules(it).asSequence() }
      .filter { !it.isSourceModule }
      .map { it.name }
      .distinct()
      .sorted()
      .toList()
  }

  private fun selectModule(project: Project, allModules: Collection<String>): String? {
    val dialog = SelectModuleDialog(project, allModules)
    // Cancel returns null, which makes actionPerformed return before invalidating anything.
    if (!dialog.showAndGet()) {
      return null
    }
    return dialog.text
  }

  private class SelectModuleDialog(project: Project, allModules: Collection<String>) : DialogWrapper(project) {

    /**
     * Completion only suggests names; doValidate checks syntax, so a name missing from the list
     * can still be accepted.
     */
    private val editor = TextFieldWithAutoCompletion.create(project, allModules, null, false, null)

    init {
      title = SwiftBundle.message("action.reload.all.modules.reload.module")
      inferPreferredSize(allModules)
      // DialogWrapper's init() builds the UI through createCenterPanel, so the title and preferred
      // width must be set before it runs.
      init()
    }

    // Sizes the field to fit the longest module name, capped at 50 characters.
    private fun inferPreferredSize(allModules: Collection<String>) {
      val longestName = allModules.maxByOrNull { it.length } ?: return
      val text = longestName.substring(0, minOf(50, longestName.length))
      editor.ensureWillComputePreferredSize()
      // The text is set only to measure the width and is cleared right after, so the dialog opens
      // with an empty field.
      editor.text = text
      editor.setPreferredWidth(editor.preferredSize.width)
      editor.text = ""
    }

    override fun getPreferredFocusedComponent(): JComponent? {
      return editor
    }

    override fun createCenterPanel(): JComponent? {
      val mainPanel = JPanel(BorderLayout())
      mainPanel.add(JBLabel(SwiftBundle.message("action.reload.all.modules.module.colon")), BorderLayout.NORTH)
      mainPanel.add(ScrollPaneFactory.createScrollPane(editor), BorderLayout.CENTER)
      return mainPanel
    }

    val text: String
      get() = editor.text

    override fun doValidate(): ValidationInfo? {
      // A dotted name such as "A.B" is split at each dot, and every part must be a valid name; a
      // non-null result marks the editor with an empty message and keeps OK from closing the
      // dialog.
      val isValid = text.split(".").all { SwiftNameUtil.isValidName(it) }
      return if (isValid) null else ValidationInfo("", editor)
    }
  }
}
