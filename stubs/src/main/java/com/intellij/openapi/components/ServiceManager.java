// Stand-in for the IDE platform: the old entry to application and project services.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public final class ServiceManager {
  private ServiceManager() {
  }

  public static <T> T getService(Class<T> serviceClass) {
    return ApplicationManager.getApplication().getService(serviceClass);
  }

  public static <T> T getService(Project project, Class<T> serviceClass) {
    return project.getService(serviceClass);
  }
}
