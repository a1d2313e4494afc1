// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ide.script;

public class IdeScriptException extends Exception {
  public IdeScriptException(String message) {
    super(message);
  }

  public IdeScriptException(Throwable cause) {
    super(cause);
  }
}
