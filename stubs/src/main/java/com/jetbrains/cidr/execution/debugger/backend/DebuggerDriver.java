// Stand-in for the C-family engine: the debugger back end (here only the keys a command line carries to it).
package com.jetbrains.cidr.execution.debugger.backend;

public abstract class DebuggerDriver {
  /** The id of the debug server started on a device, put on the command line that is run. */
  public static final com.intellij.openapi.util.Key<Integer> DEBUGSERVER_ID = com.intellij.openapi.util.Key.create("DebuggerDriver.DEBUGSERVER_ID");
  /** The socket the debug server listens on. */
  public static final com.intellij.openapi.util.Key<String> DEBUGSERVER_SOCKET = com.intellij.openapi.util.Key.create("DebuggerDriver.DEBUGSERVER_SOCKET");
}
