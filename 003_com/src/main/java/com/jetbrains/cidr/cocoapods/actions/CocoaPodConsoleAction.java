/*
 * Runs CocoaPods command lines for a project and streams their output into a console tab of the
 * Messages tool window. Before a run, all documents and the Xcode metadata are saved, and the
 * command is built from the pod executable, the caller's arguments and a no-colour option. The
 * command runs through CocoaPodsShellRunner in a background task, or inline in unit-test mode.
 * Results are handled later on the UI thread: a nonzero exit code is printed as an error and
 * brings up the Messages window, while success calls the optional handler, prints a done line and
 * posts a notification. In both cases the local file system is refreshed, and the handler's
 * onFinished also runs after a launch failure, unless the project has been disposed by then.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilderImpl;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.CloseTabToolbarAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.DumbProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.MessageView;
import com.intellij.util.ContentsUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.cocoapods.CocoaPodsShellRunner;
import com.jetbrains.cidr.cocoapods.CocoaPodsUtils;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses start the pod tool through performPodCommand, optionally passing an ActionHandler to
 * react when the run ends.
 */
public abstract class CocoaPodConsoleAction extends CocoaPodFileAction {
  /**
   * Display name of the console tab added to the Messages tool window.
   */
  @NlsSafe
  private static final String CONSOLE_TITLE = "CocoaPods";

  public CocoaPodConsoleAction(@NotNull Supplier<@NlsActions.ActionText String> name) {
    super(name);
  }

  @Override
  protected boolean isAvailable(@NotNull Project project, @NotNull AnActionEvent e) {
    // On top of the Podfile check in the base class, the action needs
    // CocoaPodsUtils.getGemVersion() to return a value.
    return super.isAvailable(project, e) && CocoaPodsUtils.getGemVersion() != null;
  }

  protected static void performPodCommand(
    @NlsSafe @NotNull String actionName,
    @NotNull PsiFile podFile,
    @NonNls @NotNull String command,
    @Nullable ActionHandler handler
  ) {
    // The single argument list runs with the Podfile's parent directory as the working directory.
    performPodCommand(actionName, podFile.getProject(), getParentDir(podFile).getPath(), Collections.singletonList(command), handler);
  }

  protected static void performPodCommand(
    @NlsSafe @NotNull String actionName,
    @NotNull Project project,
    @NotNull String podFileDir,
    @NotNull List<@NonNls String> command,
    @Nullable ActionHandler handler
  ) {
    // Saving in a write action puts the editor contents and the Xcode metadata on disk before the
    // external tool reads them.
    ApplicationManager.getApplication().runWriteAction(() -> {
      FileDocumentManager.getInstance().saveAllDocuments();
      XcodeMetaData.getInstance(project).save();
    });

    // The SDK may be null; performCommand and the shell runner accept that.
    final Sdk sdk = CocoaPodsUtils.getCurrentSdk();

    List<@NonNls String> cmd = new ArrayList<>();
    cmd.add(CocoaPodsUtils.podExecutable());
    cmd.addAll(command);
    // The order is executable, caller arguments, then the no-colour option; for example, command
    // ["install"] becomes [pod executable, "install", option].
    cmd.add(CocoaPodsUtils.noColorOption(sdk));

    performCommand(project, sdk, actionName, handler, podFileDir, cmd);
  }

  private static void performCommand(
    @NotNull Project project,
    @Nullable Sdk sdk,
    @NlsSafe @NotNull String actionName,
    @Nullable ActionHandler handler,
    @Nullable String workingDir,
    List<@NonNls String> command
  ) {
    // The console is built and its tab scheduled before the task starts, so the process can be
    // attached to it as soon as it is created.
    final ConsoleView console = prepareConsole(project);
    final @NlsSafe String fullName = "CocoaPods " + actionName;

    // Passing false makes the task non-cancellable, and it is always sent to the background.
    final Task.Backgroundable task = new Task.Backgroundable(project, fullName + "...", false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        final ProcessOutput output;
        try {
          // Blocks this background thread until the pod process ends and its output has been
          // captured.
          output = runSynchronously(sdk, console, workingDir, command);
        }
        catch (ExecutionException e) {
          // Error reporting and onFinished move to the UI thread, and they are dropped if the
          // project is disposed before they run.
          ApplicationManager.getApplication().invokeLater(() -> {
            ExecutionUtil.handleExecutionError(project, ToolWindowId.MESSAGES_WINDOW, "CocoaPods", e);
            if (handler != null) {
              handler.onFinished();
            }
          }, ignored -> project.isDisposed());
          return;
        }

        ApplicationManager.getApplication().invokeLater(() -> {
          try {
            final int exitCode = output.getExitCode();
            if (exitCode != 0) {
              console.print(AppCodeBundle.message("cocoapods.failed.with.exit.code.0", exitCode), ConsoleViewContentType.ERROR_OUTPUT);
              ToolWindow messagesToolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
              if (messagesToolWindow != null) {
                messagesToolWindow.activate(null);
              }
              // In unit-test mode, a failed run is also logged as an error together with its
              // stderr, so tests see it.
              if (ApplicationManager.getApplication().isUnitTestMode()) {
                OCLog.LOG.error("Failed with exit code: " + exitCode + ". Error message: " + output.getStderr());
              }
            }
            else {
              // onSuccess runs before the done line and the notification, and only when the exit
              // code is zero.
              if (handler != null) {
                handler.onSuccess(project);
              }
              console.print(AppCodeBundle.message("cocoapods.done"), ConsoleViewContentType.SYSTEM_OUTPUT);
              notifyUser(project, AppCodeBundle.message("notification.content.finished", fullName), NotificationType.INFORMATION);
            }
            // we don't know what files where created and which were changed, so refresh everything to make sure IDE is up to date
            LocalFileSystem.getInstance().refreshWithoutFileWatcher(true);
          }
          finally {
            // Because this sits in finally, onFinished runs even if onSuccess, printing or the
            // refresh throws.
            if (handler != null) {
              handler.onFinished();
            }
          }
        }, ignored -> project.isDisposed());
      }
    };

    // Tests run the task on the current thread with a dummy indicator, but its result handling
    // still goes through invokeLater.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      task.run(new DumbProgressIndicator());
    }
    else {
      task.queue();
    }
  }

  @NotNull
  private static ConsoleView prepareConsole(@NotNull Project project) {
    // Puts the console in the centre of a panel with a vertical toolbar on its west side, and adds
    // the panel as a tab once MessageView is initialized.
    ConsoleView console = new TextConsoleBuilderImpl(project).getConsole();
    final DefaultActionGroup toolbarActions = new DefaultActionGroup();
    JComponent consoleComponent = new JPanel(new BorderLayout());
    consoleComponent.add(console.getComponent(), BorderLayout.CENTER);
    MessageView.getInstance(project).runWhenInitialized(() -> {
      final ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
      if (toolWindow != null) {
        final Content content = ContentFactory.getInstance().createContent(consoleComponent, CONSOLE_TITLE, true);
        final ContentManager contentManager = toolWindow.getContentManager();
        ContentsUtil.addOrReplaceContent(contentManager, content, true);
        // Ties the console's lifetime to the tab, so removing or replacing the tab disposes the
        // console.
        Disposer.register(content, console);
      }
    });

    toolbarActions.add(new CloseTabToolbarAction() {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        final MessageView messageView = MessageView.getInstance(project);
        // The tab is found by this run's panel, so the close button removes only its own console.
        final Content content = messageView.getContentManager().getContent(consoleComponent);
        if (content != null) {
          messageView.getContentManager().removeContent(content, true);
        }
      }
    });

    toolbarActions.addAll(console.createConsoleActions());
    final ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("CocoaPodConsole", toolbarActions, false);
    // Sets the panel as the toolbar's target, so the console actions take their data context from
    // this panel.
    actionToolbar.setTargetComponent(consoleComponent);
    consoleComponent.add(actionToolbar.getComponent(), BorderLayout.WEST);
    return console;
  }

  @NotNull
  private static ProcessOutput runSynchronously(
    @Nullable Sdk sdk,
    @NotNull ConsoleView console,
    @Nullable String workingDir,
    @NotNull List<String> command
  ) throws ExecutionException {
    // The factory lambda creates a CapturingProcessHandler, which collects the output returned
    // here, and the console is attached to it so it also shows the output.
    final ProcessOutput output = CocoaPodsShellRunner.runRubyInPath(
      sdk, -1, (executableCommand, workingDirectory, envVariables) -> {
        CapturingProcessHandler processHandler = new CapturingProcessHandler(executableCommand);
        // Attaches on the UI thread and waits, so the console is connected before the handler goes
        // back to the runner.
        UIUtil.invokeAndWaitIfNeeded((Runnable) () -> console.attachToProcess(processHandler));
        return processHandler;
      }, workingDir, command
    );
    return output;
  }


  /**
   * Deferred until MessageView is initialized; it reuses a registered "CocoaPods" group, or
   * creates one tied to the Messages tool window.
   */
  protected static void notifyUser(@NotNull Project project, @NotNull @NlsContexts.NotificationContent  String contents, @NotNull NotificationType notificationType) {
    MessageView.getInstance(project).runWhenInitialized(() -> {
      String displayId = "CocoaPods";
      NotificationGroup notificationGroup = NotificationGroup.findRegisteredGroup(displayId);
      if (notificationGroup == null) {
        notificationGroup = NotificationGroup.toolWindowGroup(displayId, ToolWindowId.MESSAGES_WINDOW, false);
      }
      notificationGroup
        .createNotification(contents, notificationType)
        .notify(project);
    });
  }

  @NotNull
  protected static VirtualFile getParentDir(@NotNull PsiFile podFile) {
    final PsiDirectory parent = podFile.getParent();
    // The Podfile is expected to live in a directory; if it has none, the assertion reports it.
    OCLog.LOG.assertTrue(parent != null);
    //noinspection ConstantConditions
    return parent.getVirtualFile();
  }

  /**
   * onSuccess is called only for a zero exit code, and onFinished after any outcome whose UI
   * callback runs.
   */
  interface ActionHandler {
    void onSuccess(@NotNull Project project);

    void onFinished();
  }
}
