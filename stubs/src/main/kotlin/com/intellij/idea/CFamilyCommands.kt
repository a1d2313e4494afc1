// Stand-in for the IDE platform: the host's commands over the C-family engine's project state: `clangtidy` prints the
// .clang-tidy files the engine knows for the project (ClangTidyFilesState, filled by the program's startup scan and
// file events), after the background queues settled.
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.QueueProcessor
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangTidyFilesState
import java.io.PrintStream
import java.nio.file.Path

object CFamilyCommands {
  object ClangTidy : HostCommand {
    override val name = "clangtidy"
    override val usage = "clangtidy: the project's .clang-tidy files the C-family engine knows (paths under the project relative to it)"

    override fun run(args: List<String>, project: Project, out: PrintStream) {
      QueueProcessor.waitForAll()
      val base = Path.of(project.basePath!!).toAbsolutePath().normalize()
      val files = project.getService(ClangTidyFilesState::class.java).clangTidyFiles.sortedBy { it.path }
      if (files.isEmpty()) out.println("no .clang-tidy files")
      for (file in files) {
        val path = file.toPath().toAbsolutePath().normalize()
        out.println(if (path.startsWith(base)) base.relativize(path).toString().replace('\\', '/') else path.toString())
      }
    }
  }
}
