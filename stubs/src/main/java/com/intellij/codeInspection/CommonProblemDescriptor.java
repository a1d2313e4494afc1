// Stand-in for the IDE platform: a problem found by an inspection (text and fixes).
package com.intellij.codeInspection;

public interface CommonProblemDescriptor {
  String getDescriptionTemplate();

  QuickFix[] getFixes();
}
