// Stand-in for the C-family engine: runs one build. execute() runs the caller's block, which prepares the build's
// process in its context; startProcess() runs that process (its command line first, then its output, to the
// process's listeners), tells the build listeners how it ended and completes the result.
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.system.LocalHost;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

public final class CidrBuild {
  private CidrBuild() {
  }

  public static class BuildContext {
    private final Project myProject;
    private final Supplier<String> myName;
    private final String myTitle;
    private final String myProgressTitle;
    private final Object myId = new Object();
    private final ProgressIndicator myIndicator = new EmptyProgressIndicator();
    private ProcessHandler myProcessHandler;
    private ExecutionResult<CidrBuildResult> myResult;
    public int errors;
    public int warnings;

    public BuildContext(Project project, Supplier<String> name, CidrBuildTaskType taskType, String title, String progressTitle) {
      myProject = project;
      myName = name;
      myTitle = title;
      myProgressTitle = progressTitle;
    }

    public Project getProject() {
      return myProject;
    }

    public String getName() {
      return myName.get();
    }

    public String getTitle() {
      return myTitle;
    }

    public String getProgressTitle() {
      return myProgressTitle;
    }

    public Object getId() {
      return myId;
    }

    public ProgressIndicator getIndicator() {
      return myIndicator;
    }

    public ProcessHandler getProcessHandler() {
      return myProcessHandler;
    }

    public void setProcessHandler(ProcessHandler processHandler) {
      myProcessHandler = processHandler;
    }
  }

  /** Runs the block at once; a block that starts no process leaves the build cancelled. */
  public static ExecutionResult<CidrBuildResult> execute(Project project, BuildContext context, LocalHost host, Runnable block) {
    ExecutionResult<CidrBuildResult> result = new ExecutionResult<>();
    context.myResult = result;
    try {
      block.run();
      if (!result.isDone()) result.set(new CidrBuildResult(false, true));
    }
    catch (RuntimeException e) {
      result.setException(e);
    }
    return result;
  }

  /** Refreshes the files (and what is below them) in the file system, then runs the callback. */
  public static void refreshFiles(List<File> files, Runnable onFinish) {
    com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshIoFiles(files, false, true, onFinish);
  }

  /** Runs the context's process to its end: succeeded when it exits with 0 and no error was counted. */
  public static void startProcess(Project project, BuildContext context, List<File> rootsToRefresh) {
    ProcessHandler handler = context.getProcessHandler();
    if (handler instanceof CapturingProcessHandler capturing) {
      handler.notifyTextAvailable(capturing.getCommandLine() + "\n", ProcessOutputTypes.SYSTEM);
      int exitCode = capturing.runProcess().getExitCode();
      CidrBuildResult result = new CidrBuildResult(exitCode == 0 && context.errors == 0, false);
      project.getMessageBus().syncPublisher(CidrBuildListener.TOPIC).afterFinished(new CidrBuildEvent(project, context.getId(), context.getName()), result);
      if (context.myResult != null) context.myResult.set(result);
    }
  }
}
