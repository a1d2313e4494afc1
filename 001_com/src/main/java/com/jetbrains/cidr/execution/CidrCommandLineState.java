/*
 * Base for run states that launch a command line and can also start a debugger, with process
 * launching inherited from CommandLineState.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;

public abstract class CidrCommandLineState extends CommandLineState {
  protected CidrCommandLineState(final ExecutionEnvironment environment) {
    super(environment);
  }

  /**
   * Must return a non-null debug process bound to the session, or throw ExecutionException when
   * one cannot be started.
   */
  @NotNull
  public abstract XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException;
}
