// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.externalSystem.model.task.event;

public class ExternalSystemFinishEventImpl<T> {
}
