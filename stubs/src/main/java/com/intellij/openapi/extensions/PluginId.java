// Stand-in for the IDE platform: the id of a plug-in.
package com.intellij.openapi.extensions;

public final class PluginId {
  private final String myIdString;

  private PluginId(String idString) {
    myIdString = idString;
  }

  /**
   * New object per call; the platform shares one per id.
   */
  public static PluginId getId(String idString) {
    return new PluginId(idString);
  }

  public String getIdString() {
    return myIdString;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PluginId && ((PluginId)o).myIdString.equals(myIdString);
  }

  @Override
  public int hashCode() {
    return myIdString.hashCode();
  }

  @Override
  public String toString() {
    return myIdString;
  }
}
