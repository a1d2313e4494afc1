// Stand-in for the IDE platform: runs commands (undo units); the host keeps no undo history and runs them at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private volatile String myCurrentCommandName;

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    String outer = myCurrentCommandName;
    myCurrentCommandName = name == null ? "" : name;
    try {
      runnable.run();
    }
    finally {
      myCurrentCommandName = outer;
    }
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId, Object confirmationPolicy) {
    executeCommand(project, runnable, name, groupId);
  }

  public void executeCommand(Runnable runnable, String name, Object groupId) {
    executeCommand(null, runnable, name, groupId);
  }

  /**
   * This is empty here, while the platform marks the current command for global undo.
   */
  public void markCurrentCommandAsGlobal(Project project) {
  }

  /**
   * This is empty here, while the platform adds the files to the current command's undo.
   */
  public void addAffectedFiles(Project project, com.intellij.openapi.vfs.VirtualFile... files) {
  }
}
