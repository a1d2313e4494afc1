// Stand-in for the IDE platform: groups problems (for suppression and settings).
package com.intellij.lang.annotation;

public interface ProblemGroup {
  String getProblemName();
}
