// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.project.ex;

public abstract class ProjectManagerEx {
}
