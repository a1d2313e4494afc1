// Stand-in for the IDE platform: decides which completion items match the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class PrefixMatcher {
  public static final PrefixMatcher ALWAYS_TRUE = new PlainPrefixMatcher("");
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(String name);

  public boolean prefixMatches(LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (prefixMatches(s)) return true;
    }
    return false;
  }

  public boolean isStartMatch(String name) {
    // This stub checks a case-sensitive startsWith on the raw prefix, and its matchingDegree below
    // scores 1 or 0; the platform's default isStartMatch defers to prefixMatches, and its default
    // degree is 0.
    return name.startsWith(myPrefix);
  }

  public boolean isStartMatch(LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (isStartMatch(s)) return true;
    }
    return false;
  }

  public int matchingDegree(String string) {
    return isStartMatch(string) ? 1 : 0;
  }

  public abstract PrefixMatcher cloneWithPrefix(String prefix);
}
