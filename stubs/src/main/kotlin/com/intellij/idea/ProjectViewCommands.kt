// Stand-in for the IDE platform: the host's command `projectview`, the project view's tree as its first pane builds it:
// the registered pane (`projectViewPane`) of the lowest weight, made for the project, gives the root through its tree
// structure; with none registered, the platform's Project pane's root (the folder's entries through the registered
// ProjectViewDirectoryHelper service). Each node's children are passed through the registered tree structure providers
// (`treeStructureProvider`) in order and told their parent. A root without text (a pane's hidden root) is left out and
// its children are the top lines. One node a line, indented by depth: its text (colored fragments, else the presentable
// text), ` [location]` where it has one, ` (red)` where its text is forced red, ` (grey)` or ` (excluded)` where a
// fragment has that style.
package com.intellij.idea

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import java.awt.Color
import java.io.PrintStream

object ProjectViewCommands {
  /** The lines of the tree under the node, the node's own line first. */
  fun render(node: AbstractTreeNode<*>): List<String> = ArrayList<String>().also { render(node, 0, it) }

  private fun renderPane(root: AbstractTreeNode<*>): List<String> {
    if (root.presentation.presentableText != null || root.presentation.coloredText.isNotEmpty()) return render(root)
    return ArrayList<String>().also { lines -> children(root).forEach { render(it, 0, lines) } }
  }

  private fun children(node: AbstractTreeNode<*>): Collection<AbstractTreeNode<*>> {
    var children: Collection<AbstractTreeNode<*>> = node.children.map { it as AbstractTreeNode<*> }
    for (provider in TreeStructureProvider.EP.extensionList) children = provider.modify(node, children, ViewSettings.DEFAULT)
    children.forEach { it.parent = node }
    return children
  }

  private fun render(node: AbstractTreeNode<*>, depth: Int, out: MutableList<String>) {
    val data = node.presentation
    val fragments = data.coloredText
    val line = StringBuilder("  ".repeat(depth))
      .append(if (fragments.isEmpty()) data.presentableText else fragments.joinToString("") { it.text })
    data.locationString?.let { line.append(" [").append(it).append("]") }
    if (data.forcedTextForeground == Color.RED) line.append(" (red)")
    if (fragments.any { it.attributes === SimpleTextAttributes.GRAY_ATTRIBUTES }) line.append(" (grey)")
    if (fragments.any { it.attributes === SimpleTextAttributes.EXCLUDED_ATTRIBUTES }) line.append(" (excluded)")
    out += line.toString()
    for (child in children(node)) render(child, depth + 1, out)
  }

  object ProjectView : HostCommand {
    override val name = "projectview"
    override val usage = "projectview: the project view's tree as its first registered pane builds it, indented"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val pane = PluginRegistry.beans("com.intellij.projectViewPane")
        .map { PluginRegistry.createInstance(it.className!!, null, project) as ProjectViewPane }
        .minByOrNull { it.weight }
      val root = pane?.treeStructure?.rootElement ?: ProjectViewProjectNode(project, ViewSettings.DEFAULT)
      renderPane(root).forEach { out.println(it) }
    }
  }
}
