// Stand-in for the IDE platform: runs the tasks of an external system (nothing calls it in this host).
package com.intellij.openapi.externalSystem.task;

public interface ExternalSystemTaskManager<S> {
}
