// Stand-in for the IDE platform: a command-line entry point that starts as a coroutine.
package com.intellij.openapi.application

abstract class ModernApplicationStarter {
  abstract val commandName: String
  abstract suspend fun start(args: List<String>)
  open fun canProcessExternalCommandLine(): Boolean = false
  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): com.intellij.ide.CliResult =
    throw UnsupportedOperationException(javaClass.name)
}
