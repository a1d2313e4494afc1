// Stand-in for the C-family engine: the debugger backend of a debug process (LLDB here), which cannot run here.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

public abstract class DebuggerDriver {
  /** The id of the debug server started on a device, put on the command line that is run. */
  public static final com.intellij.openapi.util.Key<Integer> DEBUGSERVER_ID = com.intellij.openapi.util.Key.create("DebuggerDriver.DEBUGSERVER_ID");
  /** The socket the debug server listens on. */
  public static final com.intellij.openapi.util.Key<String> DEBUGSERVER_SOCKET = com.intellij.openapi.util.Key.create("DebuggerDriver.DEBUGSERVER_SOCKET");

  private boolean myRedirectOutputToFiles = true;

  public void setRedirectOutputToFiles(boolean redirect) {
    myRedirectOutputToFiles = redirect;
  }

  /** Told of the debugger backend's events (none here: no backend runs). */
  public interface Handler {
  }

  /** A loaded debug target, started once. */
  public abstract static class Inferior {
    protected abstract long startImpl() throws ExecutionException;

    public final long start() throws ExecutionException {
      return startImpl();
    }
  }

  /** How a debugged program ended. */
  public static final class ExitStatus {
    public final int exitCode;
    public final String description;

    public ExitStatus(int exitCode, String description) {
      this.exitCode = exitCode;
      this.description = description;
    }
  }

  /** Maps a path prefix on the debugged host to a local path. */
  public static final class PathMapping {
    public final String from;
    public final String to;

    public PathMapping(String from, String to) {
      this.from = from;
      this.to = to;
    }
  }

  /** A language the debugger evaluates a frame's expressions in. */
  public interface DebuggerLanguage {
  }

  public enum StandardDebuggerLanguage implements DebuggerLanguage {
    C, CPP, OBJC, SWIFT
  }
}
