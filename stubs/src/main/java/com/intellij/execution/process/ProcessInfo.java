// Stand-in for the IDE platform: a running OS process as listed for attaching a debugger.
package com.intellij.execution.process;

/**
 * Holds a process's pid, command line, executable name, arguments and canonical path; the
 * four-argument constructor leaves the path null.
 */
public class ProcessInfo {
  private final int myPid;
  private final String myCommandLine;
  private final String myExecutableName;
  private final String myArgs;
  private final String myExecutableCannonicalPath;

  public ProcessInfo(int pid, String commandLine, String executableName, String args) {
    this(pid, commandLine, executableName, args, null);
  }

  public ProcessInfo(int pid, String commandLine, String executableName, String args, String executableCannonicalPath) {
    myExecutableCannonicalPath = executableCannonicalPath;
    myPid = pid;
    myCommandLine = commandLine;
    myExecutableName = executableName;
    myArgs = args;
  }

  public int getPid() {
    return myPid;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  public String getExecutableName() {
    return myExecutableName;
  }

  public String getExecutableDisplayName() {
    return myExecutableName.endsWith(".exe") ? myExecutableName.substring(0, myExecutableName.length() - 4) : myExecutableName;
  }

  public String getExecutableCannonicalPath() {
    return myExecutableCannonicalPath;
  }

  public String getArgs() {
    return myArgs;
  }

  @Override
  public String toString() {
    return myPid + " " + myCommandLine;
  }
}
