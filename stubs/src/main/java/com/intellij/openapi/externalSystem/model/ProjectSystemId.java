// Stand-in for the IDE platform: the id and display name of an external build system.
package com.intellij.openapi.externalSystem.model;

public final class ProjectSystemId {
  private final String id;
  private final String readableName;

  public ProjectSystemId(String id, String readableName) {
    this.id = id;
    this.readableName = readableName;
  }

  public String getId() {
    return id;
  }

  public String getReadableName() {
    return readableName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProjectSystemId && ((ProjectSystemId)o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
