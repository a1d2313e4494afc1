// Stand-in for the IDE platform: the local machine as the host of processes to attach to.
package com.intellij.xdebugger.attach;

public class LocalAttachHost implements XAttachHost {
  public static final LocalAttachHost INSTANCE = new LocalAttachHost();
}
