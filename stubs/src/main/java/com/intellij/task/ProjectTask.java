// Stand-in for the IDE platform: a task of a project (build, clean, ...) that the registered task runners run.
package com.intellij.task;

public interface ProjectTask {
  String getPresentableName();
}
