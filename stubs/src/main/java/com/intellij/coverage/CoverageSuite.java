// Stand-in for the IDE platform: a coverage suite (the data of one coverage run and how it was taken).
package com.intellij.coverage;

public interface CoverageSuite {
  String getPresentableName();
}
