// Stand-in for the native simulator service: a simulator runtime (an OS version installed for simulators) and its root.
package com.jetbrains.cidr.execution.simulatorSupport;

import java.io.File;
import java.util.Objects;

public class SimulatorRuntime {
  private final String myIdentifier;
  private final String myBundlePath;

  public SimulatorRuntime(String identifier, String bundlePath) {
    myIdentifier = identifier;
    myBundlePath = bundlePath;
  }

  public String getIdentifier() {
    return myIdentifier;
  }

  /** The path of a file under the runtime bundle, e.g. "Resources/RuntimeRoot/usr/lib/x.dylib". */
  public String getRootSubFilePath(String relativePath) {
    return new File(myBundlePath, relativePath).getPath();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SimulatorRuntime r && Objects.equals(myIdentifier, r.myIdentifier) && Objects.equals(myBundlePath, r.myBundlePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myIdentifier, myBundlePath);
  }
}
