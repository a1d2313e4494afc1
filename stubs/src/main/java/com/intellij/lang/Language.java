// Stand-in for the IDE platform: a language, registered by its id.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * If a language's id is already registered, this stub keeps the first language without notice,
 * where the IDE platform throws.
 */
public abstract class Language {
  private static final Map<String, Language> ourRegistered = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {};

  private final String myId;
  private final Language myBase;

  protected Language(String id) {
    this(null, id);
  }

  protected Language(Language baseLanguage, String id) {
    myBase = baseLanguage;
    myId = id;
    ourRegistered.putIfAbsent(id, this);
  }

  public String getID() {
    return myId;
  }

  public String getDisplayName() {
    return myId;
  }

  public boolean isCaseSensitive() {
    return false;
  }

  public Language getBaseLanguage() {
    return myBase;
  }

  public boolean isKindOf(Language another) {
    for (Language l = this; l != null; l = l.myBase) {
      if (l.equals(another)) return true;
    }
    return false;
  }

  public static java.util.Collection<Language> getRegisteredLanguages() {
    return java.util.List.copyOf(ourRegistered.values());
  }

  public static Language findLanguageByID(String id) {
    return id == null ? null : ourRegistered.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
