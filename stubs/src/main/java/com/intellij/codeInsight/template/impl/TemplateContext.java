// Stand-in for the IDE platform: the contexts a live template is enabled in. A context not set itself takes the setting
// of its base context (the registered liveTemplateContext's baseContextId), as the platform's does.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import java.util.HashMap;
import java.util.Map;

public class TemplateContext {
  private final Map<String, Boolean> enabled = new HashMap<>();

  public boolean isEnabled(TemplateContextType contextType) {
    Boolean own = enabled.get(contextType.getClass().getName());
    if (own != null) return own;
    ExtensionBean bean = contextBean("implementation", contextType.getClass().getName());
    while (bean != null) {
      Boolean value = enabled.get(bean.get("contextId"));
      if (value != null) return value;
      bean = bean.get("baseContextId") == null ? null : contextBean("contextId", bean.get("baseContextId"));
    }
    return false;
  }

  public void setEnabled(TemplateContextType contextType, boolean value) {
    enabled.put(contextType.getClass().getName(), value);
  }

  /** A context by its registered id (a template file's context option). */
  public void setEnabled(String contextId, boolean value) {
    enabled.put(contextId, value);
  }

  private static ExtensionBean contextBean(String attribute, String value) {
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.liveTemplateContext")) {
      if (value.equals(bean.get(attribute))) return bean;
    }
    return null;
  }
}
