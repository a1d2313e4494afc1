// Stand-in for the C-family engine: runs one build. execute() saves the edited documents, as the IDE does before a
// build, then runs the caller's block, which prepares the build's process in its context; startProcess() runs that
// process (its command line first, then its output, to the process's listeners), tells the build listeners how it
// ended and completes the result.
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerListener;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.system.LocalHost;

import java.io.File;
import java.util.Collection;

public final class CidrBuild {
  private CidrBuild() {
  }

  public static class BuildContext {
    private final Project myProject;
    private final CidrBuildConfiguration myConfiguration;
    private final String myTitle;
    private final String myProgressTitle;
    public final CidrBuildId id = new CidrBuildId() { };
    public final ProgressIndicator indicator = new EmptyProgressIndicator();
    public ProcessHandler processHandler;
    private final ExecutionResult<CidrBuildResult> myResult = new ExecutionResult<>();
    public int errors;
    public int warnings;

    /** A build of the configuration (named by it). */
    public BuildContext(Project project, CidrBuildConfiguration configuration, CidrBuildTaskType taskType, String title,
                        String progressTitle) {
      myProject = project;
      myConfiguration = configuration;
      myTitle = title;
      myProgressTitle = progressTitle;
    }

    public Project getProject() {
      return myProject;
    }

    public String getName() {
      return myConfiguration.getName();
    }

    public String getTitle() {
      return myTitle;
    }

    public String getProgressTitle() {
      return myProgressTitle;
    }

    /** How the build ended, set once it has. */
    public ExecutionResult<CidrBuildResult> getResult() {
      return myResult;
    }

    /** Ends the build with the failure. */
    public void error(Throwable t) {
      myResult.setException(t);
    }

    /** Whether the build has not ended yet. */
    public boolean isRunning() {
      return !myResult.isDone();
    }

    /** Stops the build's process. */
    public void stop() {
      if (processHandler != null) processHandler.destroyProcess();
    }
  }

  /** Removes the build's tab when it is closed and stops the build (the host's tab managers tell their listeners nothing). */
  public static class BuildContentRemoveListener implements ContentManagerListener {
    public BuildContentRemoveListener(Project project, ContentManager contentManager, Content content, BuildContext context) {
    }
  }

  /** The action that shows the build's log in an editor, and what disposes the log: none here (the log is not kept). */
  public static Pair<AnAction, Disposable> initializeBuildLog(BuildContext context, String filePrefix) {
    return Pair.create(new AnAction("Show Build Log") {
      @Override
      public void actionPerformed(AnActionEvent e) {
      }
    }, () -> { });
  }

  /** Saves the edited documents (the build reads the files), then runs the block; a block that starts no process leaves the build cancelled. */
  public static ExecutionResult<CidrBuildResult> execute(Project project, BuildContext context, LocalHost host, Runnable block) {
    ExecutionResult<CidrBuildResult> result = context.myResult;
    com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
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
  public static void refreshFiles(java.util.List<File> files, Runnable onFinish) {
    com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshIoFiles(files, false, true, onFinish);
  }

  /** Runs the context's process to its end: succeeded when it exits with 0 and no error was counted. */
  public static void startProcess(Project project, BuildContext context, Collection<File> rootsToRefresh) {
    ProcessHandler handler = context.processHandler;
    if (handler instanceof CapturingProcessHandler capturing) {
      handler.notifyTextAvailable(capturing.getCommandLine() + "\n", ProcessOutputTypes.SYSTEM);
      int exitCode = capturing.runProcess().getExitCode();
      CidrBuildResult result = new CidrBuildResult(exitCode == 0 && context.errors == 0, false);
      project.getMessageBus().syncPublisher(CidrBuildListener.TOPIC).afterFinished(new CidrBuildEvent(project, context.id, context.getName()), result);
      context.myResult.set(result);
    }
  }
}
