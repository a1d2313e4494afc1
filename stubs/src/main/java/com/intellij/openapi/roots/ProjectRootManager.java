// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.roots;

public abstract class ProjectRootManager {
}
