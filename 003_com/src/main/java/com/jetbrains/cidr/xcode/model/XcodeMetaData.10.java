package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbModeTask;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.workspace.RunAfterOCWorkspaceIsInitialized;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "XcodeMetaData", storages = @Storage("xcode.xml"))
public final class XcodeMetaData extends CidrWorkspace implements SettingsSavingComponent, PersistentStateComponent<Element>, CoreXcodeWorkspace, Disposable {
  @NotNull
  private final XcodeMetaDataOCWorkspaceSynchronizer myOCWorkspaceSynchronizer;

  // Throws the given throwable without requiring it to be declared.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast is unchecked and T erases to Throwable, so any throwable passes through without a
    // ClassCastException. The method never returns; the RuntimeException return type lets callers
    // write "throw rethrow$(e)" so the compiler sees the path end.
    throw (T) thrown;
  }

  private static final class WorkspaceState {
    static @NotNull WorkspaceState empty() {
      return new WorkspaceState(null, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * The lists are stored by reference, so callers must not modify them after construction.
     */
    private WorkspaceState(@Nullable XCWorkspaceFile workspaceFile,
                           @NotNull List<PBXProjectFile> workspaceProjects,
                           @NotNull List<PBXProjectFile> allProjects) {
      myWorkspaceFile = workspaceFile;
      myWorkspaceProjects = workspaceProjects;
      myAllProjects = allProjects;
    }

    @Nullable final XCWorkspaceFile myWorkspaceFile;
    @NotNull final List<PBXProjectFile> myWorkspaceProjects;
    @NotNull final List<PBXProjectFile> myAllProjects;

    public boolean isEmpty() {
      // True only when there is no workspace file and both project lists are empty.
      return myWorkspaceFile == null && myWorkspaceProjects.isEmpty() && myAllProjects.isEmpty();
    }
  }

  public static final class BuildSettingsAndTargets {
    BuildSettingsAndTargets(@NotNull String configurationId,
                            @NotNull List<PBXTarget> targets,
                            @NotNull XCBuildSettings buildSettings) {
      this.configurationId = configurationId;
      this.targets = targets;
      this.buildSettings = buildSettings;
    }

    @NotNull
    public String getConfigurationId() {
      return configurationId;
    }

    @NotNull
    public List<PBXTarget> getTargets() {
      return targets;
    }

    @NotNull
    public XCBuildSettings getBuildSettings() {
      return buildSettings;
    }

    @NotNull
    private final String configurationId;
    @NotNull
    private final List<PBXTarget> targets;
    @NotNull
    private final XCBuildSettings buildSettings;
  }

  private interface CreateLoadableFunction<T> {
    /**
     * May return null when nothing can be created for the directory.
     */
    @Nullable
    T create(@NotNull VirtualFile pbxProjectDir) throws IOException, InvalidSpecException;
  }

  private class MyDumbModeTask extends DumbModeTask {
    @Override
    public void performInDumbMode(@NotNull ProgressIndicator indicator) {
      myOCWorkspaceSynchronizer.createOCWorkspaceUpdateTask().run(indicator);
    }

    @Override
    public @Nullable DumbModeTask tryMergeWith(@NotNull DumbModeTask taskFromQueue) {
      // Any queued task of this same type is merged into this one, so repeated requests collapse
      // into a single update run. Returning null keeps other task types queued separately.
      if (taskFromQueue instanceof MyDumbModeTask) {
        return this;
      }
      return null;
    }
  }

  public static class XcodeInitProjectActivity implements RunAfterOCWorkspaceIsInitialized {
    @Override
    public void runActivity(@NotNull Project project) {
      // Loading is posted to a later event-dispatch turn rather than run inside the startup
      // activity itself.
      ApplicationManager.getApplication().invokeLater(() -> getInstance(project).load(true));
    }
  }
}
