// Stand-in for the IDE platform: an extension point whose extensions are registered per language.
package com.intellij.lang;

import com.intellij.idea.PluginRegistry;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;

public class LanguageExtension<T> {
  private final String name;

  public LanguageExtension(String epName) { this.name = epName; }

  public String getName() { return name; }

  @SuppressWarnings("unchecked")
  public List<T> allForLanguage(Language language) {
    List<T> result = new ArrayList<>();
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (var bean : PluginRegistry.INSTANCE.beans(name)) {
        String id = bean.getAttributes().get("language");
        if (l.getID().equals(id)) result.add((T)PluginRegistry.INSTANCE.instance(bean));
      }
    }
    return result;
  }

  public T forLanguage(Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }
}
