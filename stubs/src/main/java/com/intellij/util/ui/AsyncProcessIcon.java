// Stand-in for the IDE platform: the spinning "busy" icon; here it keeps whether it runs (nothing is drawn).
package com.intellij.util.ui;

import javax.swing.JComponent;

public class AsyncProcessIcon extends JComponent {
  private final String myName;
  private boolean myRunning = true;

  public AsyncProcessIcon(String name) {
    myName = name;
  }

  public AsyncProcessIcon setUseMask(boolean useMask) {
    return this;
  }

  public void setPaintPassiveIcon(boolean paint) {
  }

  public void suspend() {
    myRunning = false;
  }

  public void resume() {
    myRunning = true;
  }

  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public String toString() {
    return myName + (myRunning ? " (running)" : "");
  }
}
