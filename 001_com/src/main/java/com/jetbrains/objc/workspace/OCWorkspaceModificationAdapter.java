/*
 * Lets a listener override the single hook somethingChanged to react to any of the six workspace
 * modification events, since each event method forwards to it.
 */
package com.jetbrains.objc.workspace;

public abstract class OCWorkspaceModificationAdapter implements OCWorkspaceModificationListener {
  @Override
  public void projectsChanged() {
    somethingChanged();
  }

  @Override
  public void referencesChanged() {
    somethingChanged();
  }

  @Override
  public void buildFilesChanged() {
    somethingChanged();
  }

  @Override
  public void buildSettingsChanged() {
    somethingChanged();
  }

  @Override
  public void activeBuildConfigurationChanged() {
    somethingChanged();
  }

  @Override
  public void buildArtifactsChanged() {
    somethingChanged();
  }

  /**
   * Does nothing by default; subclasses override it.
   */
  public void somethingChanged() {
  }
}
