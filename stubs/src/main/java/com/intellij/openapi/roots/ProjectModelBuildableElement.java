// Stand-in for the IDE platform: an element of the project model that can be built (a build configuration, a module).
package com.intellij.openapi.roots;

public interface ProjectModelBuildableElement {
}
