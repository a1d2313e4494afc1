// Stand-in for the IDE platform: an open project over a folder on disk. A Java interface, so that Kotlin callers may
// use both property and getter forms (`project.basePath`, `project.getBasePath()`), as with the platform's own.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  default boolean isOpen() {
    return !isDisposed();
  }

  /** Opened with its components made (here: while open). */
  default boolean isInitialized() {
    return isOpen();
  }

  default boolean isDefault() {
    return false;
  }

  /** A name for the project unique on this machine (its name and a hash of its folder). */
  default String getLocationHash() {
    String basePath = getBasePath();
    return getName() + Integer.toHexString((basePath == null ? "" : basePath).hashCode());
  }

  /** The scope of the project's coroutines (cancelled when it closes; the host's project has its own). */
  default kotlinx.coroutines.CoroutineScope getCoroutineScope() {
    return kotlinx.coroutines.GlobalScope.INSTANCE;
  }

  /** The project folder as a virtual file; null where it is missing. */
  default com.intellij.openapi.vfs.VirtualFile getBaseDir() {
    String basePath = getBasePath();
    return basePath == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(basePath);
  }
}
