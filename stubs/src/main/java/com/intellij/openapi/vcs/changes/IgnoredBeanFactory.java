// Stand-in for the IDE platform: makes the entries of ignored files.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;

public final class IgnoredBeanFactory {
  private IgnoredBeanFactory() {
  }

  /** Everything under the directory (its path ends with '/'). */
  public static IgnoredFileDescriptor ignoreUnderDirectory(String path, Project project) {
    String dir = path.endsWith("/") ? path : path + "/";
    return () -> dir;
  }
}
