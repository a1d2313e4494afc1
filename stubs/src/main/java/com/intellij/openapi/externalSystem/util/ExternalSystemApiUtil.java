// Stand-in for the IDE platform's external-system helpers: the settings of a system (found through the registered
// external system managers) and canonical paths.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.lang.reflect.Method;

public final class ExternalSystemApiUtil {
  private static final ExtensionPointName<Object> MANAGER_EP = ExtensionPointName.create("com.intellij.externalSystemManager");

  private ExternalSystemApiUtil() {
  }

  /** The settings of the system: asks the registered manager of that system id for its settings provider. */
  public static AbstractExternalSystemSettings<?, ?, ?> getSettings(Project project, ProjectSystemId externalSystemId) {
    for (Object manager : MANAGER_EP.getExtensionList()) {
      try {
        Object id = manager.getClass().getMethod("getSystemId").invoke(manager);
        if (!externalSystemId.equals(id)) continue;
        Object provider = manager.getClass().getMethod("getSettingsProvider").invoke(manager);
        Method fun = provider.getClass().getMethod("fun", Object.class);
        fun.setAccessible(true);
        return (AbstractExternalSystemSettings<?, ?, ?>)fun.invoke(provider, project);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Can't get the settings of " + externalSystemId, e);
      }
    }
    throw new IllegalArgumentException("No external system manager registered for " + externalSystemId);
  }

  /** The registered manager of the system, or null. */
  public static com.intellij.openapi.externalSystem.ExternalSystemManager<?, ?, ?, ?, ?> getManager(ProjectSystemId externalSystemId) {
    for (Object manager : MANAGER_EP.getExtensionList()) {
      if (manager instanceof com.intellij.openapi.externalSystem.ExternalSystemManager<?, ?, ?, ?, ?> m && externalSystemId.equals(m.getSystemId())) {
        return m;
      }
    }
    return null;
  }

  public static String toCanonicalPath(String path) {
    return new File(path).toPath().toAbsolutePath().normalize().toString().replace(File.separatorChar, '/');
  }
}
