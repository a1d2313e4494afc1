package com.jetbrains.cidr.xcode.model;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.CidrNotifications;
import com.jetbrains.cidr.execution.build.CidrBuildEvent;
import com.jetbrains.cidr.execution.build.CidrBuildListener;
import com.jetbrains.cidr.execution.build.CidrBuildResult;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.RealFramework;
import com.jetbrains.cidr.project.XcodeProjectOpenProcessorKt;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.xcode.frameworks.LocalFramework;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.HyperlinkEvent;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  @NotNull
  private final MessageBusConnection myConnection;
  private final XcodeProjectModificationWatcher myModificationWatcher;
  @NotNull
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;
  @NotNull
  private final XcodeProjectTrackers myXcodeTrackers;
  private boolean isSavingProjects = false;
  private boolean isReloadingProjects = false;
  private boolean isRefreshing = false;
  private final Map<VirtualFile, XCLoadable> myParsedProjectFiles = new HashMap<>();
  private final Set<String> myMissingProjectFiles = CollectionFactory.createFilePathSet();

  private volatile Boolean myShouldShowWorkspaceNotifications;
  private volatile boolean myWorkspaceNotificationsTemporaryDisabled = false;

  private void listenForProjectFileChanges() {
    myModificationWatcher.start();
    myConnection.subscribe(CidrBuildListener.TOPIC, new CidrBuildListener() {
      @Override
      public void afterFinished(@NotNull CidrBuildEvent buildEvent, @NotNull CidrBuildResult result) {
        myXcodeTrackers.buildFinished();
      }
    });
    XcodeProjectTrackers.subscribe(myConnection, new XcodeProjectListener() {
      @Override
      public void workspaceChanged(@NotNull XcodeProjectEvent event) {
        // The isReloadingProjects guard keeps a reload from starting again from inside the events
        // that a reload itself fires.
        if (event.getProjectsChanged() && !isReloadingProjects) {
          ApplicationManager.getApplication().assertWriteAccessAllowed();
          loadWorkspaceAndProjects(false, true);
        }
        // Changes that affect files, targets, references or settings only refresh the OC
        // workspace; they do not reload projects.
        if (event.getBuildFilesChanged() || event.getTargetsChanged() || event.getReferencesChanged() || event.getBuildSettingsChanged()) {
          scheduleOCWorkspaceUpdate();
        }
      }
    });

    myConnection.subscribe(VirtualFileManager.VFS_CHANGES, new XcodeWorkspaceSearchRootsWatcher(this, myOCWorkspaceSynchronizer));
    myConnection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      class EventHandlingState {
        private final Collection<XCLoadable> myChangedFiles = new LinkedHashSet<>();
        private final Map<XCLoadable, CharSequence> myContentsBeforeEvent = new HashMap<>();
      }

      // Keyed by the event list so that after() can find the state that before() built for the
      // same batch. after() removes the entry; weak keys let an entry be dropped if after() never
      // runs for a batch.
      private final Map<List<? extends VFileEvent>, EventHandlingState> myStateMap = new WeakHashMap<>();

      @Override
      public void before(@NotNull List<? extends VFileEvent> events) {
        // A fresh state per batch, so nested or interleaved batches do not share changed-file
        // sets.
        final EventHandlingState state = new EventHandlingState();
        myStateMap.put(events, state);

        // Set here and cleared only in the finally block of after(), so it stays true for the
        // whole batch.
        isRefreshing = true;
        for (VFileEvent event : events) {
          if (event instanceof VFileDeleteEvent) {
            // Deleted files are collected here, before the deletion is applied. After it, they may
            // no longer sit under the deleted file in the VFS tree.
            state.myChangedFiles.addAll(findParsedFilesUnder(event.getFile()));
          }
          else if (isInterestingContentChange(event)) {
            for (XCLoadable each : findParsedFilesUnder(event.getFile())) {
              // The text is captured before the change so that after() reloads only files whose
              // content really differs. Touches or rewrites with identical text cause no reload.
              state.myContentsBeforeEvent.put(each, LoadTextUtil.loadText(each.getLoadableDataFile()));
            }
          }
        }
      }

      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        final EventHandlingState state = myStateMap.get(events);
        // If before() did not run for this list, state is null and the loop below throws.
        OCLog.LOG.assertTrue(state != null, "Failed to get VFileEvent processing state, maybe .before() was not called");
        myStateMap.remove(events);
        try {
          for (Map.Entry<XCLoadable, CharSequence> each : state.myContentsBeforeEvent.entrySet()) {
            XCLoadable eachFile = each.getKey();
            if (!Comparing.equal(each.getValue(), LoadTextUtil.loadText(eachFile.getLoadableDataFile()))) {
              state.myChangedFiles.add(eachFile);
            }
          }
          boolean missingFilesChanged = false;
          for (VFileEvent event : events) {
            if (event instanceof VFileCreateEvent || isInterestingContentChange(event)) {
              final String eachEventPath = event.getPath();
              for (String eachMissingFile : myMissingProjectFiles) {
                // The event path is a strict ancestor of the missing file, so the missing file may
                // have appeared inside a created or changed directory. Example: missing
                // "/p/a/App.xcodeproj" and event "/p/a" give relative path "App.xcodeproj", which
                // is looked up under the event's file.
                if (FileUtil.isAncestor(eachEventPath, eachMissingFile, true)) {
                  final String relativePath = FileUtil.getRelativePath(eachEventPath, eachMissingFile, '/');
                  if (relativePath == null) {
                    OCLog.LOG.error("relative path is null for parent: '" + eachEventPath + "' child: '" + eachMissingFile + "'");
                  }
                  else {
                    final VirtualFile file = event.getFile();
                    missingFilesChanged = file != null && file.findFileByRelativePath(relativePath) != null;
                  }
                }
                else {
                  // Otherwise the event path must be the missing file itself or lie below it
                  // (non-strict check).
                  missingFilesChanged = FileUtil.isAncestor(eachMissingFile, eachEventPath, false);
                }
                // The flag is overwritten on each iteration, so the search stops at the first hit
                // to keep it true. The outer break also skips the remaining events, including
                // their notification check.
                if (missingFilesChanged) {
                  break;
                }
              }
              if (missingFilesChanged) {
                break;
              }
            }

            // Only creations of supported project or workspace files can trigger the workspace
            // suggestion.
            if (shouldShowWorkspaceNotifications() && !myWorkspaceNotificationsTemporaryDisabled && event instanceof VFileCreateEvent) {
              VFileCreateEvent createEvent = (VFileCreateEvent)event;
              VirtualFile createdFile = createEvent.getFile();
              if (createdFile != null && XcodeProjectOpenProcessorKt.getHelper().isSupportedFile(createdFile)) {
                createWorkspaceNotificationIfNeeded(createdFile);
              }
            }
          }
          // This runs even when nothing changed: an empty list and false are passed through.
          reloadProjects(new ArrayList<>(state.myChangedFiles), missingFilesChanged);
        }
        finally {
          isRefreshing = false;
        }
      }

      private boolean isInterestingContentChange(VFileEvent event) {
        // Content changes made while this component saves its own projects are ignored, so its own
        // writes do not trigger a reload.
        return event instanceof VFileContentChangeEvent && !isSavingProjects;
      }

      @NotNull
      private List<XCLoadable> findParsedFilesUnder(@Nullable VirtualFile under) {
        if (under == null) return ContainerUtil.emptyList();
        List<XCLoadable> result = new SmartList<>();
        for (Map.Entry<VirtualFile, XCLoadable> each : myParsedProjectFiles.entrySet()) {
          if (VfsUtilCore.isAncestor(under, each.getValue().getLoadableDataFile(), false)) {
            result.add(each.getValue());
          }
        }
        return result;
      }
    });
  }

  public void enableWorkspaceNotifications() {
    myWorkspaceNotificationsTemporaryDisabled = false;
  }

  public void disableWorkspaceNotifications() {
    myWorkspaceNotificationsTemporaryDisabled = true;
  }

  private void createWorkspaceNotificationIfNeeded(@NotNull VirtualFile projectOrWorkspaceFile) {
    VirtualFile current = getProjectOrWorkspaceFile();

    // A notification is shown only when the new file is a workspace and the currently opened file
    // is an .xcodeproj in the same directory.
    if (!myWorkspaceNotificationsTemporaryDisabled &&
        shouldShowWorkspaceNotifications() &&
        FileTypeRegistry.getInstance().isFileOfType(projectOrWorkspaceFile, XcodeWorkspaceFileType.INSTANCE) &&
        current != null &&
        FileTypeRegistry.getInstance().isFileOfType(current, XcodeProjFileType.INSTANCE) &&
        current.getParent().equals(projectOrWorkspaceFile.getParent())) {

      Notification notification =
          CidrNotifications.IMPORTANT_MESSAGES.createNotification(
              AppCodeBundle.message("xcode.workspace.file.found"),
              createWorkspaceNotificationText(projectOrWorkspaceFile.getName()),
              NotificationType.INFORMATION)
          .setListener(new NotificationListener.Adapter() {
            @Override
            public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
              final String link = event.getDescription();
              // "reload" and "hide" must match the link targets built in
              // createWorkspaceNotificationText.
              if ("reload".equals(link)) {
                reopenWithProjectOrWorkspaceFile(projectOrWorkspaceFile);
              }
              else if ("hide".equals(link)) {
                myShouldShowWorkspaceNotifications = false;
              }
              // The notification is expired whichever link was clicked.
              expireNotifications("workspace-detected");
            }
          });
      showNotification("workspace-detected", notification);
    }
  }

  @NotNull
  @NlsContexts.NotificationContent
  public static String createWorkspaceNotificationText(@NotNull String workspace) {
    String s = new HtmlBuilder()
      .append(AppCodeBundle.message("0.is.found.in.the.project.directory", workspace))
      .br()
      .br()
      .append(AppCodeBundle.message("switching.to.a.workspace.might.improve.your.workflow.with.multiple.projects.and.projects.with.dependencies"))
      .br()
      .append(AppCodeBundle.message("recommended.in.case.you.are.using.cocoapods"))
      .br()
      .appendLink("reload", AppCodeBundle.message("reload.project.as.workspace"))
      .nbsp(2)
      .appendLink("hide", AppCodeBundle.message("don.t.show.it.again"))
      .toString();

    return s;
  }

  /**
   * This builds two inverse maps from all targets. Example: target T with sources a.m and b.m and
   * configs D and R gives a.m→[D, R] and D→[a.m, b.m]. A file that belongs to several targets
   * collects the configs of each of them.
   */
  private Pair<Map<VirtualFile, List<XCBuildConfiguration>>, Map<XCBuildConfiguration, List<VirtualFile>>> collectSourceFiles() {
    Map<VirtualFile, List<XCBuildConfiguration>> source2configs = CollectionFactory.createSmallMemoryFootprintMap();
    Map<XCBuildConfiguration, List<VirtualFile>> config2sources = CollectionFactory.createSmallMemoryFootprintMap();
    for (final PBXTarget eachTarget : getTargets(null)) {
      List<VirtualFile> sources = eachTarget.getSourceFiles();
      List<XCBuildConfiguration> configs = eachTarget.getBuildConfigurations();

      for (VirtualFile eachFile : sources) {
        source2configs.computeIfAbsent(eachFile, key -> new ArrayList<>()).addAll(configs);
      }
      for (XCBuildConfiguration config : configs) {
        config2sources.computeIfAbsent(config, key -> new ArrayList<>()).addAll(sources);
      }
    }

    CollectionFactory.trimMap(config2sources);
    CollectionFactory.trimMap(source2configs);

    for (Map.Entry<VirtualFile, List<XCBuildConfiguration>> each : source2configs.entrySet()) {
      List<XCBuildConfiguration> value = each.getValue();
      ((ArrayList<?>)value).trimToSize();
      each.setValue(Collections.unmodifiableList(value));
    }

    for (Map.Entry<XCBuildConfiguration, List<VirtualFile>> each : config2sources.entrySet()) {
      List<VirtualFile> value = each.getValue();
      ((ArrayList<?>)value).trimToSize();
      each.setValue(Collections.unmodifiableList(value));
    }

    return Pair.create(Collections.unmodifiableMap(source2configs), Collections.unmodifiableMap(config2sources));
  }

  @NotNull
  private Collection<LocalFramework> collectWorkspaceFrameworks() {
    List<LocalFramework> result = new SmartList<>();

    List<PBXNativeTarget> sortedTargets = new ArrayList<>(getTargets(PBXNativeTarget.class)); // modifiable
    // Targets are sorted case-insensitively by name, so the framework order does not depend on the
    // order returned by getTargets.
    sortedTargets.sort((o1, o2) -> StringUtil.compare(o1.getName(), o2.getName(), true));

    for (PBXNativeTarget eachTarget : sortedTargets) {
      // Only framework and static library targets produce frameworks.
      if (!eachTarget.isFramework() && !eachTarget.isStaticLibrary()) {
        continue;
      }

      // Computed once per target and used only by the non-module branch below.
      List<PBXReference> headers = ContainerUtil.concat(
        eachTarget.getHeaders(false),
        eachTarget.getCopyFiles(PBXCopyFilesBuildPhase.DestinationType.PRODUCT_DIRECTORY));

      // Per target, at most one framework is created for each distinct product name.
      // Configurations with no product name are skipped.
      final Set<String> namesProcessed = new HashSet<>();
      for (XCBuildConfiguration configuration : eachTarget.getBuildConfigurations()) {
        for (XCResolveConfiguration resolveConfiguration : getResolveConfigurationsMap(configuration).values()) {
          final XCBuildSettings buildSettings = resolveConfiguration.getBuildSettings();
          final String name = buildSettings.getProductName();
          if (name == null || !namesProcessed.add(name)) {
            continue;
          }

          final List<VirtualFile> headerFiles;
          // A static library that defines a module takes the headers fetched with true and
          // resolves them by real file. Otherwise headers are resolved by file name only.
          // Unresolved references are dropped.
          if (eachTarget.isStaticLibrary() && buildSettings.getBuildSetting("DEFINES_MODULE").getBoolean()) {
            final List<PBXReference> allHeaders = ContainerUtil.concat(eachTarget.getHeaders(true), eachTarget.getCopyFiles(PBXCopyFilesBuildPhase.DestinationType.PRODUCT_DIRECTORY));
            headerFiles = ContainerUtil.mapNotNull(allHeaders, reference -> buildSettings.getFileReference(reference.getResolvedRealFile()));
          } else {
            headerFiles = ContainerUtil.mapNotNull(headers, reference -> buildSettings.getFileReference(reference.getResolvedRealFile().getName()));
          }
          LocalFramework framework = new LocalFramework(myProject, eachTarget, buildSettings, name, headerFiles);
          result.add(framework);
        }
      }
    }
    return ContainerUtil.unmodifiableOrEmptyList(result);
  }

  @NotNull
  private Map<XCResolveConfiguration, List<RealFramework>> collectConfigurationFrameworks() {
    final Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    final Map<XCResolveConfiguration, List<RealFramework>> result =
      new HashMap<>(configurations.size());

    for (final XCResolveConfiguration eachConfiguration : configurations) {
      final PBXTarget target = eachConfiguration.getBuildConfiguration().getTarget();
      // A configuration with no target maps to an empty list. References for which findFramework
      // returns null are left out.
      List<PBXReference> targetFrameworks = target == null ? Collections.emptyList() : target.getFrameworks();
      final List<RealFramework> foundFrameworks =
        ContainerUtil.mapNotNull(targetFrameworks, reference -> findFramework(reference, eachConfiguration));
      result.put(eachConfiguration, ContainerUtil.unmodifiableOrEmptyList(foundFrameworks));
    }
    return Collections.unmodifiableMap(result);
  }

  @NotNull
  private Map<XCResolveConfiguration, List<HeadersSearchPath>> collectConfigurationHeaderSearchPaths() {
    final Collection<XCResolveConfiguration> configurations = getXCResolveConfigurations();
    final Map<XCResolveConfiguration, List<HeadersSearchPath>> result = new HashMap<>(configurations.size());
    for (final XCResolveConfiguration eachConfiguration : configurations) {
      result.put(eachConfiguration, eachConfiguration.getBuildSettings().collectHeaderSearchPaths());
    }
    return Collections.unmodifiableMap(result);
  }

}
