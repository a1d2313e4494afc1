// Stand-in for the IDE platform: the exit code and message of a command-line request.
package com.intellij.ide

class CliResult(val exitCode: Int, val message: String?)
