// Stand-in for the IDE platform: the contexts a live template is enabled in.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import java.util.HashMap;
import java.util.Map;

public class TemplateContext {
  private final Map<String, Boolean> enabled = new HashMap<>();

  public boolean isEnabled(TemplateContextType contextType) {
    return enabled.getOrDefault(contextType.getClass().getName(), false);
  }

  public void setEnabled(TemplateContextType contextType, boolean value) {
    enabled.put(contextType.getClass().getName(), value);
  }
}
