// Stand-in for the C-family engine: the imported data of an external-build-system module (its resolve configurations).
package com.jetbrains.cidr.external.system.model.impl;

import com.jetbrains.cidr.external.system.model.ExternalModule;
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration;

import java.util.Collection;
import java.util.Set;

public class ExternalModuleImpl implements ExternalModule {
  private final Set<ExternalResolveConfiguration> myConfigurations;

  public ExternalModuleImpl(Set<ExternalResolveConfiguration> configurations) {
    myConfigurations = configurations;
  }

  @Override
  public Collection<ExternalResolveConfiguration> getResolveConfigurations() {
    return myConfigurations;
  }
}
