// Stand-in for the IDE platform: the host's command that asks the registered data rules, as an action asks its place.
package com.intellij.idea

import com.intellij.ide.impl.dataRules.GetDataRule
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object DataCommands {
  /** `data KEY FILE`: the value the data rule registered for KEY (getDataRule) computes for a place showing the file. */
  object Data : HostCommand {
    override val name = "data"
    override val usage = "data KEY FILE: what the registered data rule of KEY (getDataRule) gives for a place that shows the file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      if (args.size < 2) throw IllegalArgumentException("a data key and a file are needed")
      var path: Path = Paths.get(args[1])
      if (!path.isAbsolute && project.basePath != null) path = Paths.get(project.basePath!!).resolve(args[1])
      if (!Files.exists(path)) throw IllegalArgumentException("no such file: $path")
      val file = VirtualFile(path)
      val bean = PluginRegistry.beans("com.intellij.getDataRule").firstOrNull { it["key"] == args[0] }
      if (bean == null) {
        out.println("No data rule is registered for ${args[0]}")
        return
      }
      val place = DataProvider { id ->
        when (id) {
          CommonDataKeys.PROJECT.name -> project
          CommonDataKeys.VIRTUAL_FILE.name -> file
          else -> null
        }
      }
      out.println((PluginRegistry.instance(bean) as GetDataRule).getData(place)?.toString() ?: "null")
    }
  }
}
