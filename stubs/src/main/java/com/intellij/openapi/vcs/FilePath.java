// Stand-in for the IDE platform: a path in a version-controlled project.
package com.intellij.openapi.vcs;

import java.io.File;

public interface FilePath {
  File getIOFile();
}
