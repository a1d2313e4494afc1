// Stand-in for the IDE platform's external-system import: applies one kind of imported data (by its key) to the project.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.externalSystem.model.Key;

public abstract class AbstractProjectDataService<E, I> {
  public abstract Key<E> getTargetDataKey();
}
