// Stand-in for the IDE platform: the live templates known by key and group: those of the files the registered
// defaultLiveTemplatesProvider extensions name (`<name>.xml` read through the provider's class loader: a templateSet of
// templates with their variables and context options), read on first use.
package com.intellij.codeInsight.template.impl;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateSettings {
  private static final TemplateSettings INSTANCE = new TemplateSettings();
  private final Map<String, TemplateImpl> templates = new ConcurrentHashMap<>();
  private volatile boolean loaded;

  public static TemplateSettings getInstance() {
    return INSTANCE;
  }

  public TemplateImpl getTemplate(String key, String group) {
    load();
    return templates.get(group + "/" + key);
  }

  public TemplateImpl getDefaultTemplate(TemplateImpl t) {
    // Gives back the template it is passed; the platform gives the bundled default template with
    // the same key and group, or null where there is none.
    return t;
  }

  public TemplateImpl[] getTemplates() {
    load();
    return templates.values().toArray(new TemplateImpl[0]);
  }

  private synchronized void load() {
    if (loaded) return;
    loaded = true;
    for (ExtensionBean bean : PluginRegistry.INSTANCE.beans("com.intellij.defaultLiveTemplatesProvider")) {
      DefaultLiveTemplatesProvider provider = (DefaultLiveTemplatesProvider)PluginRegistry.INSTANCE.instance(bean);
      // Only the default files are read; the hidden files the provider names, which the platform
      // also loads, are ignored here.
      for (String name : provider.getDefaultLiveTemplateFiles()) {
        String path = (name.startsWith("/") ? name.substring(1) : name) + ".xml";
        try (InputStream stream = provider.getClass().getClassLoader().getResourceAsStream(path)) {
          if (stream == null) throw new IllegalStateException("no live templates file " + path);
          readTemplateSet(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement());
        }
        catch (IllegalStateException e) {
          throw e;
        }
        catch (Exception e) {
          throw new IllegalStateException("live templates file " + path + ": " + e.getMessage(), e);
        }
      }
    }
  }

  private void readTemplateSet(Element set) {
    String group = set.getAttribute("group");
    NodeList list = set.getElementsByTagName("template");
    for (int i = 0; i < list.getLength(); i++) {
      Element element = (Element)list.item(i);
      TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), group);
      template.setDescription(element.getAttribute("description"));
      template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
      template.setToShortenLongNames(Boolean.parseBoolean(element.getAttribute("toShortenFQNames")));
      NodeList variables = element.getElementsByTagName("variable");
      for (int j = 0; j < variables.getLength(); j++) {
        Element v = (Element)variables.item(j);
        template.addVariable(v.getAttribute("name"), MacroParser.parse(v.getAttribute("expression")),
                             MacroParser.parse(v.getAttribute("defaultValue")), Boolean.parseBoolean(v.getAttribute("alwaysStopAt")));
      }
      NodeList options = element.getElementsByTagName("option");
      for (int j = 0; j < options.getLength(); j++) {
        Element option = (Element)options.item(j);
        template.getTemplateContext().setEnabled(option.getAttribute("name"), Boolean.parseBoolean(option.getAttribute("value")));
      }
      templates.put(group + "/" + template.getKey(), template);
    }
  }
}
