// Stand-in for the C-family engine: the environment tools run in (prepares their command lines).
package com.jetbrains.cidr.lang.toolchains;

public class CidrToolEnvironment {

  /** The separators of paths in this environment. */
  public String getSupportedFileSeparators() {
    return java.io.File.separator;
  }
}
