package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Resolves the settings of another resolver (same levels, conditions and base folder) with its own hooks, so that a
 * subclass can change some values and everything derived from them (e.g. the build folders as indexing sees them).
 */
public class BuildSettingsResolverWrapper extends BuildSettingsResolver {
  @NotNull private final BuildSettingsResolver myDelegate;

  public BuildSettingsResolverWrapper(@NotNull BuildSettingsResolver delegate) {
    myDelegate = delegate;
  }

  @NotNull
  public BuildSettingsResolver getDelegate() {
    return myDelegate;
  }

  @NotNull
  @Override
  public List<Level> getLevels() {
    return myDelegate.getLevels();
  }

  @NotNull
  @Override
  public Map<String, String> getConditions() {
    return myDelegate.getConditions();
  }

  @Nullable
  @Override
  public String getBasePath() {
    return myDelegate.getBasePath();
  }

  @Nullable
  @Override
  public PBXProjectFile getProjectFile() {
    return myDelegate.getProjectFile();
  }
}
