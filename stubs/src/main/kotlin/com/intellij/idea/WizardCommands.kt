// Stand-in for the IDE platform: the host command of the New Xcode Project wizard (the registered action run as a menu
// click does, its wizard answered by the host's user).
package com.intellij.idea

import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Container
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.SwingUtilities

/**
 * Runs the registered Xcode.NewXcodeProject action with a data context holding only the project,
 * while System.out goes to a buffer so that the page listings printed by the dialog hook come out
 * in order with the wizard's own messages. The hook prints each list with its selection bracketed,
 * presses Next, sets the productName field, presses Next again, and cancels if step 1 is not
 * reached or the wizard is not OK. Both hooks are cleared and the console is restored before new
 * files and newly opened projects are printed.
 */
object WizardCommands {
  object NewProject : HostCommand {
    override val name = "newproject"
    override val usage = "newproject FOLDER NAME: runs the registered New Xcode Project action; the host's user takes the template the wizard selects, types NAME as the product name, presses Next and Finish and chooses FOLDER; prints the wizard's pages, the files made (with their text, the project file's left out) and the project opened"

    override fun run(args: List<String>, project: Project, out: PrintStream) {
      if (args.size != 2) throw IllegalArgumentException("usage: $usage")
      val base = Paths.get(project.basePath ?: ".")
      val folder = base.resolve(args[0]).normalize()
      if (!Files.isDirectory(folder)) throw IllegalArgumentException("no such folder: $folder")
      val productName = args[1]
      val action = PluginRegistry.action("Xcode.NewXcodeProject") as? AnAction
                   ?: throw IllegalArgumentException("no action Xcode.NewXcodeProject is registered")
      val before = files(folder).toSet()
      val openBefore = ProjectManager.getInstance().openProjects.toSet()
      FileChooser.setHostUser { LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.toString()) }
      // the pages are printed where the wizard prints its messages, in order with them
      DialogWrapper.setHostUser { dialog -> answer(dialog as AbstractWizard<*>, productName, System.out) }
      val printed = ByteArrayOutputStream()
      val console = System.out
      System.setOut(PrintStream(printed, true))
      try {
        action.actionPerformed(AnActionEvent(DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else null }, "WelcomeScreen"))
        // what the wizard left to the event queue (error messages, the new project's opening) runs
        SwingUtilities.invokeAndWait { }
      }
      finally {
        System.setOut(console)
        DialogWrapper.setHostUser(null)
        FileChooser.setHostUser(null)
      }
      out.print(printed.toString())
      val created = files(folder).filter { it !in before }
      if (created.isEmpty()) out.println("no file created")
      for (path in created) {
        out.println("created ${base.relativize(path)}")
        if (path.fileName.toString() == "project.pbxproj") continue
        val text = Files.readString(path)
        out.print(text)
        if (!text.endsWith("\n")) out.println()
      }
      for (opened in ProjectManager.getInstance().openProjects.filter { it !in openBefore }) {
        out.println("opened ${base.relativize(Paths.get(opened.basePath!!))}")
      }
    }

    /** The host's user on the wizard's pages: the template page's selection kept, the product name typed, Finish. */
    private fun answer(wizard: AbstractWizard<*>, productName: String, out: PrintStream) {
      // the pages restore their layout on the event queue first
      SwingUtilities.invokeAndWait { }
      out.println("${wizard.title}: ${wizard.stepCount} pages")
      val lists = components(wizard.contentPane).filterIsInstance<JList<*>>()
      for (list in lists) {
        val items = (0 until list.model.size).map { display(list.model.getElementAt(it)) }
        out.println("  " + items.mapIndexed { i, item -> if (i == list.selectedIndex) "[$item]" else item }.joinToString(" | "))
      }
      wizard.pressNext()
      if (wizard.currentStep != 1) {
        wizard.doCancelAction()
        return
      }
      val fields = components(wizard.contentPane).filterIsInstance<JComponent>().filter { it.getClientProperty("TEMPLATE_KEY") != null }
      for (field in fields) {
        val key = field.getClientProperty("TEMPLATE_KEY")
        if (key == "productName" && field is JTextField) field.text = productName
        out.println("  $key: ${(field as? JTextField)?.text ?: (field as? javax.swing.JLabel)?.text ?: field.javaClass.simpleName}")
      }
      wizard.pressNext()
      SwingUtilities.invokeAndWait { }
      if (!wizard.isOK) {
        out.println("the wizard did not finish")
        wizard.doCancelAction()
      }
    }

    private fun display(item: Any?): String =
      item?.javaClass?.methods?.firstOrNull { it.name == "getDisplayString" && it.parameterCount == 0 }?.invoke(item)?.toString() ?: item.toString()

    private fun files(folder: Path): List<Path> = Files.walk(folder).use { s -> s.filter { Files.isRegularFile(it) }.sorted().toList() }

    private fun components(container: Container): List<java.awt.Component> =
      container.components.flatMap { listOf(it) + (if (it is Container) components(it) else emptyList()) }
  }
}
