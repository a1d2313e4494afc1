// Stand-in for the IDE platform: the host's command `notifications FILE`: the banners the registered editor
// notification providers (editorNotificationProvider) put above an editor of the file, each with its status, text and
// links (link text -> action id), or `no notifications`.
package com.intellij.idea

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import java.beans.PropertyChangeListener
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.JComponent
import javax.swing.JPanel

object NotificationCommands {
  /** A text editor tab of the file as the platform would open it (the host's editor over its document). */
  private class HostTextEditor(private val file: VirtualFile, private val editor: Editor?) : TextEditor {
    private val data = HashMap<Key<*>, Any?>()
    override fun getEditor(): Editor? = editor
    /**
     * The component is a new empty panel on every call, whereas the platform's text editor returns
     * the same component, which holds its editor.
     */
    override fun getComponent(): JComponent = JPanel()
    override fun getPreferredFocusedComponent(): JComponent? = null
    override fun getName(): String = "Text"
    /**
     * This always reports the tab as unmodified, whereas the platform's text editor reports
     * whether the file's document has unsaved changes.
     */
    override fun isModified(): Boolean = false
    override fun isValid(): Boolean = true
    override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
    override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
    override fun getFile(): VirtualFile = file
    override fun dispose() {}
    @Suppress("UNCHECKED_CAST")
    override fun <T> getUserData(key: Key<T>): T? = data[key] as T?
    override fun <T> putUserData(key: Key<T>, value: T?) { data[key] = value }
  }

  object Notifications : HostCommand {
    override val name = "notifications"
    override val usage = "notifications FILE: the banners the editor notification providers show above the file's editor"

    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val name = args.firstOrNull() ?: throw IllegalArgumentException("a file name is needed")
      var path = Paths.get(name)
      if (!path.isAbsolute && project.basePath != null) path = Paths.get(project.basePath!!).resolve(name)
      if (!Files.isRegularFile(path)) throw IllegalArgumentException("no such file: $path")
      val file = VirtualFile(path)
      val fileEditor: FileEditor = HostTextEditor(file, FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), false))
      var shown = 0
      for (provider in EditorNotificationProvider.EP_NAME.extensionList) {
        val component = provider.collectNotificationData(project, file)?.apply(fileEditor) ?: continue
        shown++
        if (component !is EditorNotificationPanel) {
          out.println("${provider.javaClass.simpleName}: ${component.javaClass.simpleName}")
          continue
        }
        out.println("${component.status}: ${component.text}")
        for ((text, actionId) in component.actionLabels) out.println("  link: $text -> $actionId")
      }
      if (shown == 0) out.println("no notifications")
    }
  }
}
