// Stand-in for the C-family engine: the console builder of test runs (whether the run has a separate stderr).
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.filters.TextConsoleBuilder;

public class OCTestConsoleBuilder extends TextConsoleBuilder {
  private boolean myStdErrExists = true;

  public void setStdErrExists(boolean stdErrExists) {
    myStdErrExists = stdErrExists;
  }

  public boolean isStdErrExists() {
    return myStdErrExists;
  }
}
