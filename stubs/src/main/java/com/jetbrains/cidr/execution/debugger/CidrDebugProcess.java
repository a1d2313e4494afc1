// Stand-in for the C-family engine: a debug process driven by the engine's debugger backend, which cannot run here:
// loading the target goes through the subclass, but no backend is started, so start() reports that.
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugProcess;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

public abstract class CidrDebugProcess extends XDebugProcess {
  protected final RunParameters myRunParameters;
  private final ProcessHandler myProcessHandler = new ProcessHandler() {
    @Override
    protected void destroyProcessImpl() {
      notifyProcessTerminated(0);
    }

    @Override
    protected void detachProcessImpl() {
      notifyProcessDetached();
    }

    @Override
    public boolean detachIsDefault() {
      return isDetachDefault();
    }

    @Override
    public java.io.OutputStream getProcessInput() {
      return null;
    }
  };

  protected CidrDebugProcess(RunParameters parameters, XDebugSession session, TextConsoleBuilder consoleBuilder,
                             ConsoleFilterProvider consoleFilterProvider) throws ExecutionException {
    super(session);
    myRunParameters = parameters;
  }

  public Project getProject() {
    return getSession().getProject();
  }

  @Override
  protected ProcessHandler doGetProcessHandler() {
    return myProcessHandler;
  }

  public boolean isDetachDefault() {
    return false;
  }

  public void printlnToConsole(String text) {
    myProcessHandler.notifyTextAvailable(text + "\n", com.intellij.execution.process.ProcessOutputTypes.SYSTEM);
  }

  protected abstract DebuggerDriver.Inferior doLoadTarget(DebuggerDriver driver) throws ExecutionException;

  protected long doStartTarget(DebuggerDriver.Inferior inferior) throws ExecutionException {
    return inferior.start();
  }

  public void handleTargetTerminated(DebuggerDriver.ExitStatus exitStatus) {
    myProcessHandler.destroyProcess();
  }

  /** Symbols (a dSYM bundle and the binary it describes) the backend loads with the target; no backend runs here. */
  public void addSymbolsFile(java.io.File symbolsFile, java.io.File binary) {
  }

  public void start() throws ExecutionException {
    throw new ExecutionException("The debugger backend is not available");
  }

  @Override
  public void stop() {
    myProcessHandler.destroyProcess();
  }
}
