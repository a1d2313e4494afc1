// Stand-in for the C-family engine: an imported resolve configuration as plain data.
package com.jetbrains.cidr.external.system.model.impl;

import com.jetbrains.cidr.external.system.model.ExternalFileConfiguration;
import com.jetbrains.cidr.external.system.model.ExternalLanguageConfiguration;
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ExternalResolveConfigurationImpl implements ExternalResolveConfiguration {
  private final String myId;
  private final String myDisplayName;
  private final List<String> myVariant;
  private final File myBuildWorkingDir;
  private final String myProfileName;
  private final Set<ExternalLanguageConfiguration> myLanguageConfigurations;
  private final Set<ExternalFileConfiguration> myFileConfigurations;

  public ExternalResolveConfigurationImpl(String id, String displayName, List<String> variant, File buildWorkingDir, String profileName,
                                          Set<? extends ExternalLanguageConfiguration> languageConfigurations,
                                          Set<? extends ExternalFileConfiguration> fileConfigurations) {
    myId = id;
    myDisplayName = displayName;
    myVariant = variant;
    myBuildWorkingDir = buildWorkingDir;
    myProfileName = profileName;
    myLanguageConfigurations = new LinkedHashSet<>(languageConfigurations);
    myFileConfigurations = new LinkedHashSet<>(fileConfigurations);
  }

  @Override public String getId() { return myId; }

  @Override public String getDisplayName() { return myDisplayName; }

  @Override public List<String> getVariant() { return myVariant; }

  @Override public File getBuildWorkingDir() { return myBuildWorkingDir; }

  public String getProfileName() { return myProfileName; }

  @Override public Set<ExternalLanguageConfiguration> getLanguageConfigurations() { return myLanguageConfigurations; }

  @Override public Set<ExternalFileConfiguration> getFileConfigurations() { return myFileConfigurations; }

  @Override
  public boolean equals(Object o) {
    return o instanceof ExternalResolveConfigurationImpl c && Objects.equals(myId, c.myId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myId);
  }
}
