// Stand-in for the C-family engine: Doxygen commands of documentation comments (named as written after '@' or '\').
package com.jetbrains.cidr.lang.documentation.doxygen.api;

public enum DoxygenCmd {
  PARAM("param"),
  RESULT("result"),
  RETURN("return"),
  RETURNS("returns"),
  BRIEF("brief"),
  NOTE("note"),
  SEE("see"),
  THROWS("throws");

  private final String myName;

  DoxygenCmd(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
