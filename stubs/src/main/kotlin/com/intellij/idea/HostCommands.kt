// Stand-in for the IDE platform: the commands the host's console knows. Each part adds the commands of its jobs here.
package com.intellij.idea

import com.intellij.openapi.project.Project
import java.io.PrintStream

object HostCommands {
  val all: List<HostCommand> by lazy {
    listOf<HostCommand>(
      Help,
    )
  }

  fun find(name: String): HostCommand? = all.firstOrNull { it.name == name }

  object Help : HostCommand {
    override val name = "help"
    override val usage = "help: lists the commands"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      all.forEach { out.println(it.usage) }
      out.println("exit: closes the project and ends the host")
    }
  }
}
