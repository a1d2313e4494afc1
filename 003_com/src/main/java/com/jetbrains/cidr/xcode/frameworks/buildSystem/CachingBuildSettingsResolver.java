package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.project.Project;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A resolver of one target's configuration for an SDK and architectures its subclass gives (a build destination): the
 * levels are those of the configuration, resolved with the SDK and the first architecture where they are overridden,
 * made once.
 */
public abstract class CachingBuildSettingsResolver extends BuildSettingsResolver {
  @NotNull private final Project myProject;
  @Nullable private volatile BuildSettingsResolver myResolver;

  protected CachingBuildSettingsResolver(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  protected abstract PBXProjectFile getProjectFile();

  @Nullable
  protected abstract PBXTarget getTarget();

  @NotNull
  protected abstract XCBuildConfiguration getBuildConfiguration();

  @Nullable
  protected abstract AppleSdk getSdk();

  /** The architectures to resolve for; null for those the configuration declares. */
  @Nullable
  protected abstract Set<ArchitectureValue> getArchitectures();

  protected abstract boolean areSdkAndArchitectureOverridden();

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @NotNull
  private BuildSettingsResolver getResolver() {
    BuildSettingsResolver resolver = myResolver;
    if (resolver == null) {
      boolean overridden = areSdkAndArchitectureOverridden();
      Set<ArchitectureValue> archs = overridden ? getArchitectures() : null;
      String arch = archs == null || archs.isEmpty() ? null : archs.iterator().next().getId();
      resolver = BuildSettingsResolver.create(getProjectFile(), getTarget(), getBuildConfiguration().getName(), arch, overridden ? getSdk() : null);
      myResolver = resolver;
    }
    return resolver;
  }

  @NotNull
  @Override
  public List<Level> getLevels() {
    return getResolver().getLevels();
  }

  @NotNull
  @Override
  public Map<String, String> getConditions() {
    return getResolver().getConditions();
  }

  @Nullable
  @Override
  public String getBasePath() {
    return getResolver().getBasePath();
  }
}
