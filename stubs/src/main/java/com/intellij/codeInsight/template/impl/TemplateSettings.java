// Stand-in for the IDE platform: the live templates known by key and group (those registered here).
package com.intellij.codeInsight.template.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateSettings {
  private static final TemplateSettings INSTANCE = new TemplateSettings();
  private final Map<String, TemplateImpl> templates = new ConcurrentHashMap<>();

  public static TemplateSettings getInstance() {
    return INSTANCE;
  }

  public TemplateImpl getTemplate(String key, String group) {
    return templates.get(group + "/" + key);
  }

  public TemplateImpl getDefaultTemplate(TemplateImpl t) {
    return t;
  }

  public TemplateImpl[] getTemplates() {
    return templates.values().toArray(new TemplateImpl[0]);
  }
}
