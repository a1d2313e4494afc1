package com.jetbrains.cidr.xcode.model;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.BackgroundTaskQueue;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.lang.AppCodeFileSymbolTablesCacheUtil;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCVariant;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.projectSettings.XCShowProjectSettingsAction;
import com.jetbrains.cidr.xcode.Xcode;
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;
  private final XcodeProjectTrackers myXcodeTrackers;

  private boolean isReloadingProjects = false;

  private final BackgroundTaskQueue myReloadsQueue;
  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();

  private volatile Boolean myShouldShowWorkspaceNotifications; // null means notifications are shown

  private static volatile boolean ourAllowRefreshOnLoadInTests = false;


  private void reloadProjects(@NotNull List<XCLoadable> changedFiles, boolean missingFilesChanged) {
    // Nothing changed and no missing files appeared, so no reload is queued.
    if (changedFiles.isEmpty() && !missingFilesChanged) {
      return;
    }

    myReloadsQueue.run(new Task.Backgroundable(myProject, AppCodeBundle.message("reloading.xcode.projects"), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // The reload needs a write action, and that must run on the dispatch thread. This
        // background task blocks until the reload there has finished, so queued reloads never
        // overlap.
        ApplicationManager.getApplication().invokeAndWait(() -> forceReloadProjects(changedFiles, missingFilesChanged));
      }
    });
  }

  @TestOnly
  public void forceReloadProjects() {
    // Reloads every project file parsed so far, without the missing-files step.
    forceReloadProjects(new ArrayList<>(myParsedProjectFiles.values()), false);
  }

  @TestOnly
  public void setForceAsyncInTests(boolean value, @NotNull Disposable disposableParent) {
    myReloadsQueue.setForceAsyncInTests(value, disposableParent);
  }

  @TestOnly
  public void waitForReload() {
    Application application = ApplicationManager.getApplication();
    // Under a write action, a queued reload could never get its own write action, so waiting would
    // hang. In that case this method returns without waiting.
    if (application.isDispatchThread()) {
      // to avoid locking under write lock
      if (!application.isWriteAccessAllowed()) {
        // The semaphore starts held, and the task queued below releases it. Because the queue runs
        // tasks one after another, the release happens only after every earlier reload has run.
        Semaphore s = new Semaphore(1);
        myReloadsQueue.run(new Task.Backgroundable(myProject, AppCodeBundle.message("progress.title.xcode.project.wait.for.reload")) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            s.up();
          }
        });

        // The reload task calls invokeAndWait on the dispatch thread, so blocking it here would
        // deadlock. Pumping pending invocation events every 50 ms lets queued reloads finish while
        // this loop waits.
        while (!s.waitFor(50)) {
          UIUtil.dispatchAllInvocationEvents();
        }
      }
      else {
        OCLog.LOG.debug("Not waiting for myReloadsQueue under a write action");
      }
    }
    else {
      myReloadsQueue.waitForTasksToFinish();
    }
  }

  private void forceReloadProjects(@NotNull final List<XCLoadable> changedFiles, final boolean missingFilesChanged) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        XcodeProjectTestListener testListener = myProject.getMessageBus().syncPublisher(XcodeProjectTestListener.TOPIC);
        if (missingFilesChanged) {
          testListener.missingFilesWillReload();
        }

        if (!changedFiles.isEmpty()) {
          testListener.projectWillReload(ContainerUtil.map(changedFiles, file -> file.getLoadableRootFile()));
        }
      }

      ProjectFilesChanges changes = new ProjectFilesChanges();
      loadWorkspaceAndProjects(changedFiles, changes, true, true);
      // The flag is true only while trackers handle the workspace change, and the finally block
      // clears it even if a listener throws.
      isReloadingProjects = true;
      try {
        myXcodeTrackers.workspaceChanged(new XcodeProjectEventImpl(true, true, true, true, false, false));
      }
      finally {
        isReloadingProjects = false;
      }
    });
  }

  @NotNull
  ArrayList<Pair<PBXProjectFile, PBXTarget>> collectTargetsWithoutBaseSDK() {
    // Walks the project model, so the caller must hold read access.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    ArrayList<Pair<PBXProjectFile, PBXTarget>> targetList = new ArrayList<>();
    for (PBXProjectFile pbxProject : getAllProjects()) {
      for (PBXTarget target : pbxProject.getTargets(null)) {
        for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
          if (XCBuildSettings.getRawBuildSettings(configuration).getBaseSdk() == null) {
            targetList.add(Pair.create(pbxProject, target));
            // Stop at the first configuration without a base SDK, so each target is listed once
            // however many of its configurations lack one.
            break;
          }
        }
      }
    }

    // Sorting by target name keeps the notification links in a stable order.
    targetList.sort(Comparator.comparing(p -> p.second.getName()));

    return targetList;
  }

  @NotNull
  public String getModuleCachePath() {
    return getDerivedDataSubFile("ModuleCache.noindex").getAbsolutePath();
  }

  private void checkTargetsValidity() {
    ArrayList<Pair<PBXProjectFile, PBXTarget>> targetList = collectTargetsWithoutBaseSDK();

    // With nothing to report, or with Xcode not installed, any earlier warning is expired instead
    // of shown again.
    if (targetList.isEmpty() || !Xcode.getInstance().isInstalled()) {
      expireNotifications("no-base-sdk");
      return;
    }

    HtmlBuilder contents = new HtmlBuilder();
    contents.append(AppCodeBundle.message("some.targets.do.not.have.their.base.sdk.configured.properly"));
    contents.br();

    for (int i = 0; i < targetList.size(); i++) {
      Pair<PBXProjectFile, PBXTarget> p = targetList.get(i);
      contents.br();
      // The link target is the list index as text. The listener parses it back to find the target
      // pair.
      contents.appendLink(Integer.toString(i), AppCodeBundle.message("configure.0", p.second.getName()));
    }

    Notification notification = NOTIFICATION_GROUP.createNotification("", contents.toString(), NotificationType.WARNING).setListener((notification1, event) -> {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        // A description that is not a number yields -1 and is ignored. The index refers to the
        // list captured when this notification was built.
        int idx = StringUtil.parseInt(event.getDescription(), -1);
        if (idx >= 0) {
          Pair<PBXProjectFile, PBXTarget> targetPair = targetList.get(idx);
          XCShowProjectSettingsAction.showSettings(myProject, targetPair.first, targetPair.second);
        }
      }
    });

    showNotification("no-base-sdk", notification);
  }

  private boolean shouldShowWorkspaceNotifications() {
    // Notifications are shown when the setting is unset (null) or TRUE, and hidden only when it is
    // FALSE.
    return myShouldShowWorkspaceNotifications == null || myShouldShowWorkspaceNotifications == Boolean.TRUE;
  }

  @NotNull
  public static OCVariant createVariant(@NotNull XCBuildConfiguration buildConfiguration, @Nullable AppleSdk sdk, @Nullable ArchitectureValue architecture) {
    String name = buildConfiguration.getName();
    ApplePlatform platform = sdk != null ? sdk.getPlatform() : null;

    // With no SDK or no platform, the variant is named by the build configuration alone.
    if (platform == null) {
      return new OCVariant(name);
    }
    else {
      // The architecture suffix is appended to the SDK short name. For example, an architecture id
      // of "arm64" adds " [arm64]". Without an architecture, the short name is used alone.
      @NlsSafe String archInfo = architecture != null ? String.format(" [%s]", architecture.getId()) : "";
      return new OCVariant(sdk.getShortDisplayName() + archInfo, name);
    }
  }

  @NotNull
  @Nls
  public static String getTargetName(@Nullable PBXTarget target) {
    return target != null ? target.getDisplayName() : AppCodeBundle.message("xcode.target.unknown");
  }

  public boolean ensureFilesWritable(VirtualFile @NotNull ... files) {
    return ReadonlyStatusHandler.ensureFilesWritable(myProject, files);
  }

  @Nullable
  public BuildSettingsProvider getPreferredBuildSettingsProvider(@NotNull PBXReference reference) {
    BuildConfiguration activeConfiguration = BuildConfigurationManager.getInstance(myProject).getSelectedConfiguration();

    // References in the "Products" group are target outputs. For these, the settings of the target
    // that builds them come first. Otherwise, or when no such target is found, the active
    // configuration is used.
    if (reference.getParent() != null && "Products".equals(reference.getParent().getName())) {
      BuildSettingsProvider provider = findTargetSettingsProvider(reference, activeConfiguration);
      if (provider != null) {
        return provider;
      }
    }

    return activeConfiguration;
  }

  @Nullable
  @Contract("_, null -> null")
  private static BuildSettingsProvider findTargetSettingsProvider(@NotNull PBXReference reference, @Nullable BuildConfiguration activeConfiguration) {
    if (activeConfiguration == null) return null;

    // Only native targets are checked, and a match means that target's product reference is this
    // reference.
    PBXTarget target = ContainerUtil.find(reference.getFile().getTargets(PBXNativeTarget.class), t -> reference.equals(t.getProductReference()));

    return target != null ? activeConfiguration.getWithTarget(target, false) : null;
  }

  public void fireProjectChangedNotifications(@NotNull Notifications notifications) {
    // Default projects are skipped because include caches are not invalidated for them.
    if (notifications.getChangedFiles() != null && !myProject.isDefault()) {
      FileSymbolTablesCache.getInstance(myProject).invalidateDirtyIncludes(notifications.getChangedFiles());
    }

    // Project sets are taken before and after listeners run, so only projects added or removed by
    // this change are linked or unlinked in the symbol cache.
    Set<PBXProjectFile> projectsBefore = new HashSet<>(getAllProjects());

    // Each bit of the change mask sets one event flag, from 1 for the first flag up to 16 for the
    // fifth. For example, a mask of 5 sets the first and third flags. The last flag is always
    // false here.
    XcodeProjectEvent event = new XcodeProjectEventImpl((notifications.getChanges() & 1) == 1,
                                                        (notifications.getChanges() & 2) == 2,
                                                        (notifications.getChanges() & 4) == 4,
                                                        (notifications.getChanges() & 8) == 8,
                                                        (notifications.getChanges() & 16) == 16,
                                                        false);
    myXcodeTrackers.workspaceChanged(event);

    Set<PBXProjectFile> projectsAfter = new HashSet<>(getAllProjects());

    Set<PBXProjectFile> removedProjects = new HashSet<>(projectsBefore);
    removedProjects.removeAll(projectsAfter);
    for (final PBXProjectFile projectFile : removedProjects) {
      AppCodeFileSymbolTablesCacheUtil.removeLinkedProject(projectFile);
    }

    projectsAfter.removeAll(projectsBefore);
    for (final PBXProjectFile projectFile : projectsAfter) {
      AppCodeFileSymbolTablesCacheUtil.addLinkedProject(projectFile);
    }

    Set<PBXReference> changedReferences = notifications.getChangedReferences();
    if (changedReferences != null && ContainerUtil.exists(changedReferences, ref -> XcodeRootsCollector.shouldUpdateRootsFor(ref))) {
      updateContentRoots();
    }

    // Resolve results may depend on the old project model, so they are dropped after every change.
    ResolveCache.getInstance(myProject).clearCache(true);

    save();
  }

  @TestOnly
  @NotNull
  public List<RealFramework> getConfigurationFrameworks(@NotNull XCBuildConfiguration config) {
    return getConfigurationFrameworks(getResolveConfigurationFor(config));
  }

  @NotNull
  @TestOnly
  public XCBuildSettings getBuildSettings(@NotNull XCBuildConfiguration config) {
    return Objects.requireNonNull(getResolveConfigurationImpl(config)).getBuildSettings();
  }

  @NotNull
  @TestOnly
  public HeadersSearchRoots getAllConfigurationRoots(@NotNull XCBuildConfiguration config, @NotNull OCLanguageKind languageKind) {
    return getAllConfigurationRoots(getResolveConfigurationFor(config), languageKind);
  }

  @NotNull
  @TestOnly
  public OCResolveConfiguration getResolveConfigurationFor(@NotNull XCBuildConfiguration config) {
    return Objects.requireNonNull(asOCResolveConfiguration(getResolveConfigurationImpl(config)));
  }

  @NotNull
  @TestOnly
  public OCResolveConfiguration createMockResolveConfiguration(@NotNull XCBuildConfiguration buildConfig, @Nullable AppleSdk sdk, @Nullable ArchitectureValue arch) {
    XCResolveConfiguration configuration = new XCResolveConfiguration(buildConfig, sdk, arch);
    myOCWorkspaceSynchronizer.addMockConfiguration(configuration);
    return Objects.requireNonNull(asOCResolveConfiguration(configuration));
  }

  @TestOnly
  public static void setAllowRefreshOnLoadInTests(boolean allowRefreshOnLoadInTests) {
    ourAllowRefreshOnLoadInTests = allowRefreshOnLoadInTests;
  }

  private static final NotificationGroup NOTIFICATION_GROUP =
    new NotificationGroup("Xcode Target Configuration", NotificationDisplayType.STICKY_BALLOON, true);
}
