// Stand-in for the IDE platform: one entry of the files version control ignores (a path or a mask).
package com.intellij.openapi.vcs.changes;

public interface IgnoredFileDescriptor {
  String getPath();
}
