// Stand-in for the IDE platform: all code style settings of a project: indent options per file type and
// the custom settings objects of each language.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  private final Map<String, CommonCodeStyleSettings.IndentOptions> indentOptions = new HashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> customSettings = new HashMap<>();

  /** The indent options of the file type, created with the defaults on first request. */
  public synchronized CommonCodeStyleSettings.IndentOptions getIndentOptions(FileType fileType) {
    String key = fileType == null ? "" : fileType.getName();
    return indentOptions.computeIfAbsent(key, k -> new CommonCodeStyleSettings.IndentOptions());
  }

  @SuppressWarnings("unchecked")
  public synchronized <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    CustomCodeStyleSettings s = customSettings.get(aClass);
    if (s == null) {
      try {
        s = aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      customSettings.put(aClass, s);
    }
    return (T)s;
  }

  private final Map<String, CommonCodeStyleSettings> commonSettings = new HashMap<>();

  /** The common settings of the language, created on first request with the defaults of the language's code style
   *  provider (langCodeStyleSettingsProvider), else the common defaults. */
  public synchronized CommonCodeStyleSettings getCommonSettings(com.intellij.lang.Language language) {
    return commonSettings.computeIfAbsent(language == null ? "" : language.getID(), k -> {
      if (language != null) {
        for (com.intellij.idea.ExtensionBean bean : com.intellij.idea.PluginRegistry.INSTANCE.beans("com.intellij.langCodeStyleSettingsProvider")) {
          Object provider = com.intellij.idea.PluginRegistry.INSTANCE.instance(bean);
          if (provider instanceof LanguageCodeStyleSettingsProvider && language.equals(((LanguageCodeStyleSettingsProvider)provider).getLanguage())) {
            return ((LanguageCodeStyleSettingsProvider)provider).getDefaultCommonSettings();
          }
        }
      }
      return new CommonCodeStyleSettings();
    });
  }
}
