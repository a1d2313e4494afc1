// Stand-in for the C-family engine: the environment tools run in (prepares their command lines).
package com.jetbrains.cidr.lang.toolchains;

import com.intellij.execution.configurations.GeneralCommandLine;

public class CidrToolEnvironment {
  /** What a command line is prepared for. */
  public enum PrepareFor { BUILD, RUN, DEBUG, OTHER }

  /** The separators of paths in this environment. */
  public String getSupportedFileSeparators() {
    return java.io.File.separator;
  }

  /** Sets up the command line's environment for the purpose; this environment adds nothing. */
  public void prepare(GeneralCommandLine commandLine, PrepareFor prepareFor) {
  }
}
