// Stand-in for the IDE platform: a range of text offsets.
package com.intellij.openapi.util;

public interface Segment {
  Segment[] EMPTY_ARRAY = new Segment[0];

  int getStartOffset();

  int getEndOffset();
}
