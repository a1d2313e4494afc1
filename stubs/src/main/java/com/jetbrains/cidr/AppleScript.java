// Stand-in for the native macOS service: runs an AppleScript "tell application" command through osascript.
package com.jetbrains.cidr;

import com.intellij.ide.script.IdeScriptException;

import java.io.IOException;

public final class AppleScript {
  private AppleScript() {
  }

  public static void tell(String application, String command, boolean activate) throws IdeScriptException {
    String script = "tell application \"" + application + "\"" + (activate ? " to activate\n" : "\n") + command + "\nend tell";
    try {
      int exit = new ProcessBuilder("osascript", "-e", script).start().waitFor();
      if (exit != 0) throw new IdeScriptException("osascript exited with " + exit);
    }
    catch (IOException e) {
      throw new IdeScriptException(e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IdeScriptException(e);
    }
  }
}
