package com.jetbrains.cidr.cocoapods;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

/** Runs Ruby (the SDK's interpreter, else the one on the PATH) with arguments and waits for its output. */
public final class CocoaPodsShellRunner {
  private CocoaPodsShellRunner() {
  }

  /** Makes the handler that runs a command line. */
  public interface HandlerFactory {
    @NotNull
    ProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine, @Nullable String runnerId, boolean allocatePty)
      throws ExecutionException;
  }

  /** Runs {@code ruby ARGS} in the folder (the current one for null); a negative timeout waits as long as it takes. */
  @NotNull
  public static ProcessOutput runRubyInPath(@Nullable Sdk sdk,
                                            int timeoutSec,
                                            @NotNull HandlerFactory factory,
                                            @Nullable String workingDir,
                                            @NotNull List<String> rubyArgs) throws ExecutionException {
    String ruby = sdk != null && sdk.getHomePath() != null ? sdk.getHomePath() : "ruby";
    GeneralCommandLine commandLine = new GeneralCommandLine(ruby).withParameters(rubyArgs);
    if (workingDir != null) commandLine.withWorkDirectory(new File(workingDir));
    ProcessHandler handler = factory.createProcessHandler(commandLine, null, false);
    if (!(handler instanceof CapturingProcessHandler)) {
      throw new ExecutionException("Cannot capture the output of " + commandLine.getCommandLineString());
    }
    CapturingProcessHandler capturing = (CapturingProcessHandler)handler;
    return timeoutSec < 0 ? capturing.runProcess() : capturing.runProcess(timeoutSec * 1000, true);
  }
}
