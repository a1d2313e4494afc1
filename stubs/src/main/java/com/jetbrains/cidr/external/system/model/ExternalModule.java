// Stand-in for the C-family engine: the imported data of an external-build-system module (its resolve configurations).
package com.jetbrains.cidr.external.system.model;

import com.intellij.openapi.externalSystem.model.Key;

public interface ExternalModule {
  Key<ExternalModule> OC_MODULE_KEY = Key.create(ExternalModule.class, 100);

  /** The module's resolve configurations (a mutable collection). */
  default java.util.Collection<ExternalResolveConfiguration> getResolveConfigurations() {
    return new java.util.ArrayList<>();
  }
}
