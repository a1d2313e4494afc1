// Stand-in for the IDE platform: a language's check of names typed in refactorings (the lang.namesValidator extension).
package com.intellij.lang.refactoring;

import com.intellij.openapi.project.Project;

public interface NamesValidator {
  boolean isIdentifier(String name, Project project);
}
