// Stand-in for the C-family engine: where the native helper libraries and tools are; a path is set before use.
package com.jetbrains.cidr;

public enum CidrNativeLibraryPaths {
  libObjCHelper, libSKWrapper, libSKClient, SKServer, SKTerminationHandler;

  private volatile String myPath;

  public String getPath() {
    return myPath;
  }

  public void setPath(String path) {
    myPath = path;
  }
}
