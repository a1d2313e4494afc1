package com.jetbrains.swift.codeinsight.resolve.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.concurrency.annotations.RequiresReadLockAbsence;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Facade for reading Swift module/project source files.
 */
public interface SwiftModuleReader {
  /** Returns the application service instance */
  static SwiftModuleReader getInstance() {
    // The single application-level service is looked up from the application on every call.
    return ApplicationManager.getApplication().getService(SwiftModuleReader.class);
  }

  /** Main method of the facade, transforming module identifier into source code */
  @RequiresReadLockAbsence
  @NotNull SwiftModuleContent readModule(@NotNull OCResolveConfiguration configuration, @NotNull SourcekitModuleId moduleInfo);

  /** Returns the number of modules read so far */
  int getReadModulesCount();
}
