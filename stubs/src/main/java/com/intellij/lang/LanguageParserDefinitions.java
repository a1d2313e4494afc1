// Stand-in for the IDE platform: the parser definitions registered in plugin.xml (lang.parserDefinition, by language).
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This stub swallows lookup failures and returns null, where the IDE platform lets them propagate.
 */
public final class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();
  private final Map<Language, Object> myCache = new ConcurrentHashMap<>();

  private LanguageParserDefinitions() {
    super("com.intellij.lang.parserDefinition");
  }

  @Override
  public ParserDefinition forLanguage(Language language) {
    if (language == null) return null;
    Object found = myCache.get(language);
    if (found == null) {
      ParserDefinition definition;
      try {
        definition = super.forLanguage(language);
      }
      catch (RuntimeException | LinkageError e) {
        definition = null;
      }
      if (definition == null) return null;
      myCache.put(language, found = definition);
    }
    return (ParserDefinition)found;
  }
}
