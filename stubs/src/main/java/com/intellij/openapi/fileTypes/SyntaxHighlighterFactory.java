// Stand-in for the IDE platform: makes a language's syntax highlighter (lang.syntaxHighlighterFactory in plugin.xml).
package com.intellij.openapi.fileTypes;

import com.intellij.idea.ExtensionBean;
import com.intellij.idea.PluginRegistry;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public static final String EP_NAME = "com.intellij.lang.syntaxHighlighterFactory";

  /** The factories by language; ones added in code are asked before the registered ones. */
  public static final com.intellij.lang.LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY =
    new com.intellij.lang.LanguageExtension<>(EP_NAME);

  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);

  /** The highlighter of the factory registered for the language (or one of its base languages). */
  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      SyntaxHighlighterFactory explicit = LANGUAGE_FACTORY.findExplicit(l);
      if (explicit != null) return explicit.getSyntaxHighlighter(project, file);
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
