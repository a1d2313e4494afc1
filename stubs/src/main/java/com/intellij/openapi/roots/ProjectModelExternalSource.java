// Stand-in for the IDE platform: the external system a project model part was imported from.
package com.intellij.openapi.roots;

public interface ProjectModelExternalSource {
  String getDisplayName();

  String getId();
}
