// Stand-in for the IDE platform: the host's command `projectview`, the project view's tree as the platform's Project pane
// builds it: the project node (the folder's entries through the registered ProjectViewDirectoryHelper service), each
// node's children passed through the registered tree structure providers (`treeStructureProvider`) in order, the
// children told their parent. One node a line, indented by depth: its text (colored fragments, else the presentable
// text), ` [location]` where it has one, ` (red)` where its text is forced red, ` (grey)` or ` (excluded)` where a
// fragment has that style.
package com.intellij.idea

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import java.awt.Color
import java.io.PrintStream

object ProjectViewCommands {
  /** The lines of the tree under the node, the node's own line first. */
  fun render(node: AbstractTreeNode<*>): List<String> = ArrayList<String>().also { render(node, 0, it) }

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
    var children: Collection<AbstractTreeNode<*>> = node.children.map { it as AbstractTreeNode<*> }
    for (provider in TreeStructureProvider.EP.extensionList) children = provider.modify(node, children, ViewSettings.DEFAULT)
    for (child in children) {
      child.parent = node
      render(child, depth + 1, out)
    }
  }

  object ProjectView : HostCommand {
    override val name = "projectview"
    override val usage = "projectview: the project view's tree (the Project pane: the folder's entries, Swift package folders and bundles as their nodes), indented"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      render(ProjectViewProjectNode(project, ViewSettings.DEFAULT)).forEach { out.println(it) }
    }
  }
}
