// Stand-in for the IDE platform: a wizard page refuses to be left (its message is shown, the page stays).
package com.intellij.ide.wizard;

public class CommitStepException extends Exception {
  public CommitStepException(String message) {
    super(message);
  }
}
