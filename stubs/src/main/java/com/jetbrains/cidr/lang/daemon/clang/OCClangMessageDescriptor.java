// Stand-in for the C-family engine: the Clang diagnostic a message text is an instance of, by its id.
package com.jetbrains.cidr.lang.daemon.clang;

public class OCClangMessageDescriptor {
  private final String myID;

  public OCClangMessageDescriptor(String id) {
    myID = id;
  }

  public String getID() {
    return myID;
  }
}
