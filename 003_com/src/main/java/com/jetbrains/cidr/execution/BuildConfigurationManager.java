/*
 * Tracks the build configuration of the currently selected run configuration for the active
 * execution target, and caches it per project. The value is computed lazily inside a read action
 * and kept in a volatile field. Listeners on run configuration changes, execution target changes
 * and Xcode workspace changes each drop that cache. Every drop also bumps a modification tracker,
 * so callers can cache values derived from the result and notice when they go stale.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetListener;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot;
import com.jetbrains.cidr.xcode.model.XcodeProjectEvent;
import com.jetbrains.cidr.xcode.model.XcodeProjectListener;
import com.jetbrains.cidr.xcode.model.XcodeProjectTrackers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class BuildConfigurationManager {
  private final Project myProject;
  /**
   * Incremented on every cache drop, so anything cached against this tracker is recomputed after
   * any of the listened events.
   */
  private final SimpleModificationTracker myModificationTracker = new SimpleModificationTracker();

  @NotNull
  public static BuildConfigurationManager getInstance(@NotNull final Project project) {
    return project.getService(BuildConfigurationManager.class);
  }


  public BuildConfigurationManager(@NotNull final Project project) {
    myProject = project;
    // The subscriptions share one connection bound to AppCodeDisposableRoot, so they end when that
    // disposable is disposed.
    final MessageBusConnection connection = myProject.getMessageBus().connect(AppCodeDisposableRoot.getInstance(project));
    final MyRunManagerAdapter listener = new MyRunManagerAdapter();
    connection.subscribe(RunManagerListener.TOPIC, listener);
    connection.subscribe(ExecutionTargetManager.TOPIC, listener);
    XcodeProjectTrackers.subscribe(connection, new XcodeProjectListener() {
      @Override
      public void workspaceChanged(@NotNull final XcodeProjectEvent event) {
        // Only project or build-settings changes drop the cache; other workspace events leave the
        // cached value in place.
        if (event.getProjectsChanged() || event.getBuildSettingsChanged()) {
          clearCache();
        }
      }
    });
  }

  @NotNull
  public SimpleModificationTracker getModificationTracker() {
    return myModificationTracker;
  }
  private void clearCache() {
    myActiveBuildConfigurationCache = null;
    myModificationTracker.incModificationCount();
  }

  @Nullable
  public BuildConfiguration getSelectedConfiguration() {
    // When the run manager has not been created yet, null is returned and nothing is cached, so a
    // later call computes the real value.
    final RunManager runManager = RunManager.getInstanceIfCreated(myProject);
    if (runManager == null) {
      return null;
    }
    return ReadAction.compute(() -> {
      // The Ref wrapper separates "not computed yet" (the field is null) from "computed, no
      // configuration" (an empty Ref), so a null answer is cached too.
      Ref<BuildConfiguration> result = myActiveBuildConfigurationCache;
      if (result == null) {
        RunnerAndConfigurationSettings selectedSettings = runManager.getSelectedConfiguration();
        AppCodeRunConfiguration runConfig = null;
        if (selectedSettings != null && selectedSettings.getConfiguration() instanceof AppCodeRunConfiguration) {
          runConfig = (AppCodeRunConfiguration)selectedSettings.getConfiguration();
        }
        if (runConfig == null) {
          // No selection, or a selection that is not an AppCodeRunConfiguration, caches an empty
          // Ref and yields null until the next cache drop.
          result = Ref.create();
        }
        else {
          // The build configuration depends on the destination derived from the active execution
          // target, which is why target changes also clear the cache.
          BuildDestination destination = AppCodeExecutionTarget.getDestination(ExecutionTargetManager.getActiveTarget(myProject));
          result = Ref.create(runConfig.getBuildConfiguration(destination));
        }
        myActiveBuildConfigurationCache = result;
      }
      return result.get();

    });
  }

  /**
   * Volatile, so a null written by clearCache from a listener thread is seen by later readers on
   * other threads.
   */
  @Nullable private volatile Ref<BuildConfiguration> myActiveBuildConfigurationCache;

  /**
   * Every handled event clears the cache and ignores its argument, so any selection, removal, edit
   * or target switch forces a recompute.
   */
  private class MyRunManagerAdapter implements ExecutionTargetListener, RunManagerListener {
    @Override
    public void activeTargetChanged(@NotNull final ExecutionTarget target) {
      clearCache();
    }

    @Override
    public void runConfigurationSelected(@Nullable final RunnerAndConfigurationSettings unused) {
      clearCache();
    }

    @Override
    public void runConfigurationRemoved(@NotNull final RunnerAndConfigurationSettings settings) {
      clearCache();
    }

    @Override
    public void runConfigurationChanged(@NotNull final RunnerAndConfigurationSettings settings) {
      clearCache();
    }
  }
}
