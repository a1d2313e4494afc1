// Stand-in for the IDE platform: finds a registered configuration type.
package com.intellij.execution.configurations;

/**
 * A missing type throws when looked up by class, but gives null by id.
 */
public class ConfigurationTypeUtil {
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> typeClass) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (typeClass.isInstance(type)) return typeClass.cast(type);
    }
    throw new IllegalStateException("configuration type not registered: " + typeClass.getName());
  }

  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }
}
