// Stand-in for the C-family engine: one run of reading or writing stored symbol tables, for one project location.
package com.jetbrains.cidr.lang.symbols.symtable.serialization;

public class SerializationSession {
  private final String myLocationHash;

  public SerializationSession(String locationHash) {
    myLocationHash = locationHash;
  }

  public String getLocationHash() {
    return myLocationHash;
  }
}
