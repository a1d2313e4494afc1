package com.jetbrains.cidr.toolchains;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.cidr.execution.PathConverter;

import org.jetbrains.annotations.NotNull;

/**
 * This class can prepare command lines and convert file paths.
 */
public interface CidrToolEnvironment extends PathConverter {

  /**
   * Prepares command line to execute in current environment.
   *
   * @param commandLine command line that must be prepared
   */
  void prepare(@NotNull GeneralCommandLine commandLine);

}
