// Stand-in for the IDE platform: a running debug session.
package com.intellij.xdebugger;

public interface XDebugSession {
  void stop();

  XDebugProcess getDebugProcess();
}
