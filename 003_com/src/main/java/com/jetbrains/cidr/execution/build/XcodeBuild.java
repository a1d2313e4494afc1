/*
 * Runs Xcode build, build-for-testing, docbuild and clean actions for an XcodeBuildable and shows
 * their output in the Messages tool window. execute asks PrebuildManager to yield first, then runs
 * the external build provider hooks on a pooled thread, then, inside CidrBuild.execute, creates a
 * process handler. It prefers the build service and falls back to an xcodebuild command line. The
 * handler is stored on the shared BuildContext, and the console and message listeners read it from
 * there, so they can only be set up after it is assigned. The caller gets the context's result at
 * once and it completes when the build ends.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.ide.actions.RevealFileAction;
import com.intellij.ide.errorTreeView.NewErrorTreeViewPanel;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ContentsUtil;
import com.intellij.util.ui.MessageCategory;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrRunnerBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.system.LocalHost;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.XcodeBuildService;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.swift.codeinsight.highlighting.PrebuildManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static entry points only; all state for one run lives in the CidrBuild.BuildContext created by
 * execute.
 */
public final class XcodeBuild {
  public static ExecutionResult<CidrBuildResult> build(@NotNull XcodeBuildable buildable, boolean buildDocs,
                                                       @NotNull Map<String, String> customProperties) {
    // Same as the four-argument overload with no extra process listener.
    return build(buildable, buildDocs, customProperties, null);
  }

  public static ExecutionResult<CidrBuildResult> build(@NotNull XcodeBuildable buildable,
                                                       boolean buildDocs,
                                                       @NotNull Map<String, String> customProperties,
                                                       @Nullable ProcessListener processListener) {
    // The test flag wins over buildDocs: with isForTest true and buildDocs true the action is
    // BUILD_FOR_TEST, and docs are built only for a non-test buildable.
    return execute(buildable, customProperties
      , buildable.isForTest() ? XcodeBuildAction.BUILD_FOR_TEST :
        buildDocs ? XcodeBuildAction.BUILD_FOR_DOCS : XcodeBuildAction.BUILD_FOR_LAUNCH
      , CidrRunnerBundle.message("task.execution.build"), processListener);
  }

  public static ExecutionResult<CidrBuildResult> clean(@NotNull XcodeBuildable buildable) {
    return clean(buildable, null);
  }

  public static ExecutionResult<CidrBuildResult> clean(@NotNull XcodeBuildable buildable, @Nullable ProcessListener processListener) {
    // Clean takes no custom build properties; the test flag alone picks CLEAN_FOR_TEST or
    // CLEAN_FOR_LAUNCH.
    return execute(buildable, Collections.emptyMap()
      , buildable.isForTest() ? XcodeBuildAction.CLEAN_FOR_TEST : XcodeBuildAction.CLEAN_FOR_LAUNCH
      , CidrRunnerBundle.message("build.clean"), processListener);
  }


  public static void showBuildFolder(@NotNull Project project) {
    // A null folder means there is nothing to reveal, so the method returns silently.
    File buildDir = getDerivedBuildFolder(project);
    if (buildDir == null) return;
    RevealFileAction.openFile(new File(FileUtil.toCanonicalPath(buildDir.getPath())));
  }

  public static boolean cleanBuildFolder(@NotNull File buildDir) {
    // Returns FileUtil.delete's outcome, so false means the folder could not be fully removed.
    return FileUtil.delete(buildDir);
  }

  @Nullable
  public static File getDerivedBuildFolder(@NotNull Project project) {
    // getInstanceIfCreated gives null when no metadata exists yet; the result is also null when
    // the derived build location is not in use.
    XcodeMetaData metaData = XcodeMetaData.getInstanceIfCreated(project);
    return metaData != null && metaData.shouldUseDerivedBuildLocation() ? metaData.getDerivedBuildOrProductsDir() : null;
  }

  @NotNull
  private static CompletableFuture<Boolean> getBuildResultAsCompletableFuture(@NotNull CidrBuild.BuildContext context) {
    // Reduces the build result to its success flag, so PrebuildManager learns whether this build
    // succeeded once it finishes.
    return context.getResult().asCompletableFuture().thenApply(CidrBuildResult::getSucceeded);
  }

  private static ExecutionResult<CidrBuildResult> execute(@NotNull XcodeBuildable buildable,
                                                          @NotNull Map<String, String> customProperties,
                                                          @NotNull XcodeBuildAction buildAction,
                                                          @NotNull @Nls String taskName,
                                                          @Nullable ProcessListener additionalProcessListener) {
    // Callers must hold read access; the assertion fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    Project project = buildable.getProject();

    // The context is created before any asynchronous step so that its result can be handed to
    // PrebuildManager and returned to the caller straight away.
    final CidrBuild.BuildContext context = new CidrBuild.BuildContext(
      project, buildable.getBuildConfiguration(), buildAction.isBuild() ? CidrBuildTaskType.BUILD : CidrBuildTaskType.CLEAN, taskName,
      AppCodeBundle.message("build.starting"));

    PrebuildManager prebuildManager = PrebuildManager.getInstance(project);
    // The future passed in is this build's own outcome, so the prebuilder can wait for it after
    // yielding.
    CompletableFuture<Boolean> prebuilderFuture = prebuildManager.yieldToBuildAsync(buildable.getResolveConfiguration(), buildAction,
                                                                                    getBuildResultAsCompletableFuture(context));
    // whenComplete runs whether the prebuilder finished normally or with an error; both values are
    // ignored and the build goes ahead either way.
    prebuilderFuture.whenComplete((buildResult, buildError) -> {
      CompletableFuture<Boolean> beforeBuildFuture = new CompletableFuture<>();
      CidrBuildConfiguration buildConfigurationTemp = buildable.getBuildConfiguration();
      // External provider hooks run only for BuildConfiguration instances; any other configuration
      // skips straight to the build.
      if (buildConfigurationTemp instanceof BuildConfiguration) {
        BuildConfiguration buildConfiguration = (BuildConfiguration)buildConfigurationTemp;
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            XcodeExternalBuildProvider.EP_NAME.getExtensionList()
              .forEach(it -> it.beforeBuild(project, buildConfiguration, buildAction));
          }
          finally {
            // Completing in finally lets the build proceed even when a provider's beforeBuild
            // throws.
            beforeBuildFuture.complete(true);
          }
        });
      } else {
        beforeBuildFuture.complete(true);
      }

      // The build body starts only after the hooks finish, and it runs against the local host.
      beforeBuildFuture.whenComplete((beforeResult, beforeError) -> CidrBuild.execute(project, context, LocalHost.INSTANCE, new Runnable() {
        @Override
        public void run() {
          try {
            XcodeMetaData metaData = XcodeMetaData.getInstance(project);
            // Metadata is saved first, before the build data and process are derived from it.
            metaData.save();

            try {
              XcodeBuildData buildData =
                XcodeBuildData.Companion
                  .createFrom(buildAction, buildable, customProperties);

              // prefer the build service, fall back to running xcodebuild directly
              ProcessHandler handler = createBuildProcessWithBuildService(project, buildData);
              // triggerFeature records which path produced the handler, so exactly one usage event
              // is logged per build.
              EventId triggerFeature = AppCodeBuildUsageCollector.BUILD_SERVICE;
              if (handler == null) {
                handler = createBuildProcessWithXcodeBuild(buildData);
                triggerFeature = AppCodeBuildUsageCollector.XCODE_BUILD;
              }

              triggerFeature.log(project);
              context.processHandler = handler;
            }
            catch (ExecutionException e) {
              // The failure is shown in the Messages view under the task name, then rethrown so
              // the outer catch reports it on the context.
              ExecutionUtil.handleExecutionError(project, "Messages", taskName, e);
              throw e;
            }

            if (additionalProcessListener != null) {
              // The extra listener is attached before startProcess, so it receives every event
              // from the start.
              context.processHandler.addProcessListener(additionalProcessListener);
            }

            // Needs context.processHandler to be set already, because the console and the message
            // listener both attach to it.
            createBuildListenerAndConsole(project, buildable, context);
            // The build directories are passed to startProcess so they can be refreshed once the
            // build completes.
            Collection<File> toRefresh = metaData.getAllBuildDirs();

            CidrBuild.startProcess(project, context, toRefresh);
          }
          catch (Throwable t) {
            // Any failure, including a rethrown ExecutionException, completes the context with an
            // error instead of escaping the callback.
            context.error(t);
          }
        }
      }));
    });

    // Returned before the build starts; it completes when CidrBuild finishes or fails the run.
    return context.getResult();
  }

  private static ProcessHandler createBuildProcessWithXcodeBuild(@NotNull XcodeBuildData buildData) throws ExecutionException {
    GeneralCommandLine cmd = new GeneralCommandLine();
    // /usr/local/bin is put in front of the inherited PATH, so tools there win over same-named
    // ones later in PATH.
    cmd.withEnvironment("PATH", "/usr/local/bin:" + cmd.getParentEnvironment().get("PATH"));
    cmd.setExePath(Xcode.getInstance().getXcodebuildPath());

    XcodeMetaData metaData = buildData.getXcodeMetaData();
    XCWorkspaceFile workspace = metaData.getWorkspaceFile();
    // A workspace takes precedence; the project path is used only when there is no workspace.
    if (workspace != null) {
      String path = workspace.getXCWorkspaceFile().getPath();
      cmd.addParameters("-workspace", path);
      cmd.setWorkDirectory(path);
    }
    else {
      VirtualFile rootProjectFile = metaData.getProjectOrWorkspaceFile();
      PBXProjectFile projectFile = buildData.getProjectFile();
      String path = null;
      // The root project or workspace file is preferred over the base directory of the build
      // data's project file.
      if (rootProjectFile != null) {
        path = rootProjectFile.getPath();
      }
      else if (projectFile != null) {
        path = projectFile.getBaseDir().getPath();
      }
      if (path != null) {
        cmd.addParameters("-project", path);
        cmd.setWorkDirectory(path);
      }
      // With no workspace or project path, neither -workspace nor -project is passed and
      // xcodebuild runs in the metadata's project directory.
      if (path == null) {
        String swiftPackageProjectPath = buildData.getXcodeMetaData().getProjectPath().toAbsolutePath().toString();
        cmd.setWorkDirectory(swiftPackageProjectPath);
      }
    }

    cmd.addParameters("-scheme", buildData.getScheme());
    cmd.addParameters("-configuration", buildData.getConfiguration());

    File derivedDir = metaData.getDerivedDataDir();
    // Derived data is redirected to the metadata's directory instead of the default location.
    cmd.addParameters("-IDECustomDerivedDataLocation=" + derivedDir.getPath());

    // Each build property is passed as a KEY=VALUE argument in the map's iteration order.
    for (Map.Entry<String, String> entry : buildData.getBuildProperties().entrySet()) {
      cmd.addParameter(entry.getKey() + "=" + entry.getValue());
    }

    // An architecture takes precedence over a device id, and the SDK variant is joined with a
    // comma; for example arch x86_64 with variant V gives "arch=x86_64,variant=V".
    @NonNls final StringBuilder destination = new StringBuilder();
    String destinationArch = buildData.getDestinationArch();
    if (destinationArch != null) {
      destination.append("arch=").append(destinationArch);
    } else if (buildData.getDestinationId() != null) {
      destination.append("id=").append(buildData.getDestinationId());
    }

    String sdkVariant = buildData.getSdkVariant();
    if (sdkVariant != null) {
      if (destination.length() != 0) destination.append(",");
      destination.append("variant=").append(sdkVariant);
    }

    // with the Mac placeholder device, build for the generic platform instead of a specific destination
    if (destinationArch != null && buildData.getUseMacPlaceholderDevice()) {
      // Anything already collected, including the variant, is discarded here.
      destination.setLength(0);
      destination.append("generic/platform=OS X");
    }
    // -destination is left out entirely when there is no arch, id or variant, while the timeout
    // below is always passed.
    if (destination.length() > 0) {
      cmd.addParameters("-destination", destination.toString());
    }
    // xcodebuild waits up to 15 seconds for the destination to become available.
    cmd.addParameters("-destination-timeout", "15");

    cmd.addParameter("TEST_AFTER_BUILD=NO");

    // Both clean actions map to "clean"; any action not listed adds no action argument.
    switch (buildData.getBuildAction()) {
      case BUILD_FOR_LAUNCH:
        cmd.addParameters("build");
        break;
      case BUILD_FOR_DOCS:
        cmd.addParameters("docbuild");
        break;
      case CLEAN_FOR_LAUNCH:
      case CLEAN_FOR_TEST:
        cmd.addParameters("clean");
        break;
      case BUILD_FOR_TEST:
        cmd.addParameters("build-for-testing");
        break;
    }

    String bundleId = Xcode.getInstance().getToolchainBundleId();
    // -toolchain is added only when Xcode reports a toolchain bundle id.
    if (bundleId != null) {
      cmd.addParameter("-toolchain");
      cmd.addParameter(bundleId);
    }

    String logMessage = cmd.getCommandLineString();
    // The full command line is logged so the exact invocation can be reproduced.
    OCLog.LOG.info(logMessage);

    // Creating the handler launches the process; a launch failure surfaces as ExecutionException
    // in execute.
    return new OSProcessHandler(cmd);
  }

  /**
   * Builds, but does not start, an "xcodebuild -list -json" command in the given directory, with
   * the same PATH and executable setup as the build command.
   */
  public static GeneralCommandLine createXcodeBuildListCommand(final String swiftPackageProjectPath) {
    GeneralCommandLine cmd = new GeneralCommandLine();
    cmd.withEnvironment("PATH", "/usr/local/bin:" + cmd.getParentEnvironment().get("PATH"));
    cmd.setExePath(Xcode.getInstance().getXcodebuildPath());
    cmd.setWorkDirectory(swiftPackageProjectPath);
    cmd.addParameters("-list", "-json");
    return cmd;
  }
  

  /**
   * A null result makes execute fall back to running xcodebuild directly.
   */
  @Nullable
  private static ProcessHandler createBuildProcessWithBuildService(@NotNull Project project, @NotNull XcodeBuildData buildData) {
    return XcodeBuildService.Companion.getInstance(project).createBuildProcessHandler(buildData);
  }

  public static void createBuildListenerAndConsole(@NotNull Project project, @NotNull XcodeBuildable buildable,
                                                   @NotNull final CidrBuild.BuildContext context) {
    // The console comes first because the messages listener writes into the adapter it returns.
    MessageViewAdapter messageViewAdapter = createConsole(project, context);
    setupBuildMessagesListener(project, buildable, context, messageViewAdapter);
  }

  @NotNull
  public static MyMessageViewAdapter createConsole(@NotNull Project project, @NotNull final CidrBuild.BuildContext context) {
    // The build tab is placed in the Messages tool window.
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);

    final ContentManager contentManager = toolWindow.getContentManager();

    // The pair holds the action that shows the build log and the disposable that owns it; both are
    // tied to the tab's lifetime below.
    Pair<AnAction, Disposable> showDisposableBuildLogAction = CidrBuild.initializeBuildLog(context, "AppCode_Build_");

    XcodeBuildErrorTreeViewPanel errorView =
      XcodeBuildErrorTreeViewPanel.create(project, showDisposableBuildLogAction.first, contentManager);

    // The panel's stop button and stopped state go through the build context.
    errorView.setProcessController(new NewErrorTreeViewPanel.ProcessController() {
      @Override
      public void stopProcess() {
        context.stop();
      }

      @Override
      public boolean isProcessStopped() {
        return !context.isRunning();
      }
    });

    // The window is hidden before the tab is added; the adapter activates it later when a message
    // worth showing arrives.
    toolWindow.hide(null);
    Content content = ContentFactory.getInstance().createContent(errorView.getComponent(), CidrRunnerBundle.message("build.logToolWindowName"), true);
    // Replaces an earlier build tab instead of stacking a new one.
    ContentsUtil.addOrReplaceContent(contentManager, content, true);
    // Disposing the tab also disposes the error view and the build log resources.
    Disposer.register(content, errorView);
    Disposer.register(content, showDisposableBuildLogAction.second);

    // This listener is told when the build tab is removed from the content manager.
    contentManager.addContentManagerListener(new CidrBuild.BuildContentRemoveListener(project, contentManager, content, context));

    final MyMessageViewAdapter messageViewAdapter = new MyMessageViewAdapter(errorView, toolWindow, content, context);
    context.processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Tab changes run on the UI thread, and nothing happens once the content manager has been
        // disposed.
        UIUtil.invokeLaterIfNeeded(() -> {
          if (contentManager.isDisposed()) return;

          // The tab is dropped only after a successful build (exit code 0) that never activated
          // the view, unless the user is looking at it right now; a failed build or one that
          // showed messages keeps its tab.
          if (event.getExitCode() == 0 && !messageViewAdapter.shouldRetainAfterFinish &&
              (!toolWindow.isActive() || !content.isSelected())) {
            contentManager.removeContent(content, true);
          }
        });
      }
    });
    return messageViewAdapter;
  }

  private static void setupBuildMessagesListener(@NotNull Project project,
                                                 @NotNull XcodeBuildable buildable,
                                                 @NotNull CidrBuild.BuildContext context,
                                                 @NotNull MessageViewAdapter messageViewAdapter) {
    // The registry flag forces text parsing even for build service handlers.
    boolean forceOutputTextParsingBuildListener = Registry.is("appcode.build.log.always.parse.text.output");
    ProcessHandler processHandler = context.processHandler;
    ProgressIndicator progressIndicator = context.indicator;
    // Structured build log events are used only for a build service handler with the flag off;
    // otherwise XcodeBuildListener parses the process output.
    if (processHandler instanceof XcodeBuildService.BuildProcessHandler && !forceOutputTextParsingBuildListener) {
      ((XcodeBuildService.BuildProcessHandler)processHandler)
        .setupBuildLogEventsListener(project, context.id, messageViewAdapter, progressIndicator);
    }
    else {
      processHandler
        .addProcessListener(new XcodeBuildListener(project, (BuildConfiguration)buildable.getBuildConfiguration(), messageViewAdapter, progressIndicator));
    }
  }

  /**
   * Sends build messages to the error view, counts errors and warnings on the context, and brings
   * the tool window forward once, on the first message that the panel's filters do not hide.
   */
  private static class MyMessageViewAdapter implements MessageViewAdapter {
    private final XcodeBuildErrorTreeViewPanel myErrorView;
    private final ToolWindow myToolWindow;
    private final Content myContent;
    private final CidrBuild.BuildContext myContext;
    /**
     * Set once, so later messages never steal the selection again.
     */
    private boolean hasActivated;
    /**
     * Read by the termination listener in createConsole; true keeps the tab after a successful
     * build.
     */
    public boolean shouldRetainAfterFinish = false;

    MyMessageViewAdapter(@NotNull XcodeBuildErrorTreeViewPanel errorView,
                         @NotNull ToolWindow toolWindow,
                         @NotNull Content content,
                         @NotNull CidrBuild.BuildContext context) {
      myErrorView = errorView;
      myToolWindow = toolWindow;
      myContent = content;
      myContext = context;
    }

    @Override
    public void addMessage(@NotNull BuildMessage message, @Nullable BuildMessage parentMessage, boolean groupByFiles) {
      // The callback runs after the panel has added the message and is skipped once the tab is no
      // longer valid.
      myErrorView.addMessage(message, parentMessage, groupByFiles, () -> {
        if (!myContent.isValid()) return;

        showMessagesIfNecessary(message.getCategory());
      });
    }

    @Override
    public void closeSection(@NotNull BuildMessage sectionMessage) {
      myErrorView.closeSection(sectionMessage);
    }

    @Override
    public void unfoldAllWarnings() {
      myErrorView.unfoldAllWarnings();
    }

    @Override
    public void addMessage(final int category, @Nullable final String group, @NotNull final String message,
                           @NotNull final Navigatable navigatable) {
      // Hops to the UI thread; a multi-line message becomes one panel entry with several lines.
      UIUtil.invokeLaterIfNeeded(() -> {
        if (!myContent.isValid()) return;
        myErrorView.addMessage(category, StringUtil.splitByLines(message), group, navigatable, null, null, null);
        showMessagesIfNecessary(category);
      });
    }

    private void showMessagesIfNecessary(int category) {
      if (category == MessageCategory.ERROR) {
        // The counters are updated only for messages that reach a valid tab.
        myContext.errors++;
      }

      if (category == MessageCategory.WARNING) {
        myContext.warnings++;
      }

      // The first visible message activates the window without taking focus, selects this tab and
      // highlights the first message.
      if (!hasActivated && shouldShowMessages(category)) {
        shouldRetainAfterFinish = true;
        hasActivated = true;
        myToolWindow.activate(null, false, false);
        myToolWindow.getContentManager().setSelectedContent(myContent, false, false, true);
        myErrorView.selectFirstMessage();
      }
    }

    private boolean shouldShowMessages(int category) {
      // Errors always count as visible; warnings and information only when the panel does not hide
      // them, and any other category never does.
      if (category == MessageCategory.ERROR) {
        return true;
      }
      else if (category == MessageCategory.WARNING) {
        return !myErrorView.isHideWarnings();
      }
      else if (category == MessageCategory.INFORMATION) {
        return !myErrorView.isHideInfos();
      }
      else {
        return false;
      }
    }
  }
}
