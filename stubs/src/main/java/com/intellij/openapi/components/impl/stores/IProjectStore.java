// Stand-in for the IDE platform: where a project's settings are stored.
package com.intellij.openapi.components.impl.stores;

import java.nio.file.Path;

public interface IProjectStore {
  /** The settings folder of a directory-based project (.idea); null for another kind. */
  Path getDirectoryStorePath();
}
