// Stand-in for the C-family engine: the folder of the project being opened, known before the project exists.
package com.jetbrains.cidr;

public class EarlyProjectDirListener {
  private volatile String myBaseDir;

  public void setBaseDir(String baseDir) {
    myBaseDir = baseDir;
  }

  public String getBaseDir() {
    return myBaseDir;
  }
}
