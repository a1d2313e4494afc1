// Stand-in for the IDE platform: one typed command of the host's console, the host's part of one kind of job.
package com.intellij.idea

import com.intellij.openapi.project.Project
import java.io.PrintStream

interface HostCommand {
  val name: String
  /** One line: the arguments and what the command prints. */
  val usage: String
  fun run(args: List<String>, project: Project, out: PrintStream)
}
