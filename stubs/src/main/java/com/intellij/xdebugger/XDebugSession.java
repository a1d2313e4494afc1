// Stand-in for the IDE platform: a running debug session.
package com.intellij.xdebugger;

public interface XDebugSession {
  void stop();

  XDebugProcess getDebugProcess();

  com.intellij.openapi.project.Project getProject();

  void reportMessage(String message, com.intellij.openapi.ui.MessageType type);
}
