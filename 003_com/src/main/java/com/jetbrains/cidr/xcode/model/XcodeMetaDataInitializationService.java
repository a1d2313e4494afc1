/*
 * Tracks, per project, how far Xcode metadata setup has progressed through four ordered stages.
 * Callers report the stages in order: created, initialized, then loaded. The is-methods return
 * true once that stage or any later one has been reached, and reporting loaded also informs the
 * project's trackers.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.jetbrains.cidr.lang.OCLog;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
final class XcodeMetaDataInitializationService {
  // declaration order matters: isAtLeast compares ordinals
  private enum InitializationState {
    notCreated,
    created,
    initialized,
    loaded,
  }

  private final Project myProject;
  /**
   * Atomic so that reads and transitions made from different threads see one consistent value.
   */
  private final AtomicReference<InitializationState> myState =
    new AtomicReference<>(InitializationState.notCreated);

  XcodeMetaDataInitializationService(Project project) {
    myProject = project;
  }

  boolean isCreated() {
    return isAtLeast(InitializationState.created);
  }

  boolean isInitialized() {
    return isAtLeast(InitializationState.initialized);
  }

  boolean isLoaded() {
    return isAtLeast(InitializationState.loaded);
  }

  /**
   * Example: in state initialized, isCreated and isInitialized return true and isLoaded returns
   * false.
   */
  private boolean isAtLeast(@NotNull InitializationState state) {
    return myState.get().ordinal() >= state.ordinal();
  }

  void notifyCreated() {
    switchState(InitializationState.notCreated, InitializationState.created);
  }

  void notifyInitialized() {
    switchState(InitializationState.created, InitializationState.initialized);
  }

  @RequiresWriteLock
  void notifyLoaded(boolean workspaceChangedAfterLoading) {
    // Checks at runtime the write lock that the annotation declares.
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    switchState(InitializationState.initialized, InitializationState.loaded);
    // The state is already loaded when the trackers are told, so an isLoaded query made during
    // that call returns true.
    XcodeProjectTrackers.getInstance(myProject).workspaceLoaded(workspaceChangedAfterLoading);
  }

  private void switchState(@NotNull InitializationState expectedCurrentValue, @NotNull InitializationState newValue) {
    // The new state is set unconditionally. An out-of-order call, such as notifyInitialized while
    // still notCreated, still moves to initialized, and only the assertion reports the mismatch.
    InitializationState prevValue = myState.getAndSet(newValue);
    OCLog.LOG.assertTrue(prevValue == expectedCurrentValue);
  }

  @NotNull
  static XcodeMetaDataInitializationService getInstance(@NotNull Project project) {
    // Returns the single instance that the platform's service container holds for this project.
    return project.getService(XcodeMetaDataInitializationService.class);
  }
}
