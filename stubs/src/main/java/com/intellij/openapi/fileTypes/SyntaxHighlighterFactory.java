// Stand-in for the IDE platform: makes a language's syntax highlighter (lang.syntaxHighlighterFactory in plugin.xml).
package com.intellij.openapi.fileTypes;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public static final String EP_NAME = "com.intellij.lang.syntaxHighlighterFactory";

  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);

  /** The highlighter of the factory registered for the language (or one of its base languages). */
  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (ExtensionBean bean : PluginRegistry.INSTANCE.beans(EP_NAME)) {
        if (!l.getID().equals(bean.get("language"))) continue;
        Object instance = PluginRegistry.INSTANCE.instance(bean);
        if (instance instanceof SyntaxHighlighterFactory) return ((SyntaxHighlighterFactory)instance).getSyntaxHighlighter(project, file);
        if (instance instanceof SyntaxHighlighter) return (SyntaxHighlighter)instance;
      }
    }
    return null;
  }
}
