// Stand-in for the C-family engine: the local machine as the host tools and processes run on.
package com.jetbrains.cidr.system;

public final class LocalHost {
  public static final LocalHost INSTANCE = new LocalHost();

  private LocalHost() {
  }

  public String getName() {
    return "localhost";
  }
}
