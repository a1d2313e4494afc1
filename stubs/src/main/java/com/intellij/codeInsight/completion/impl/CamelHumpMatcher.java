// Stand-in for the IDE platform: matches a prefix against a name by start or by camel humps ("fBar" ~ "fooBar").
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean caseSensitive;

  public CamelHumpMatcher(String prefix) {
    this(prefix, false);
  }

  public CamelHumpMatcher(String prefix, boolean caseSensitive) {
    super(prefix);
    this.caseSensitive = caseSensitive;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  @Override
  public boolean prefixMatches(String name) {
    if (name.regionMatches(!caseSensitive, 0, myPrefix, 0, myPrefix.length())) return true;
    return humps(name, 0, 0);
  }

  private boolean humps(String name, int ni, int pi) {
    if (pi == myPrefix.length()) return true;
    if (ni >= name.length()) return false;
    char p = myPrefix.charAt(pi);
    char n = name.charAt(ni);
    boolean eq = caseSensitive ? p == n : Character.toLowerCase(p) == Character.toLowerCase(n);
    if (eq && humps(name, ni + 1, pi + 1)) return true;
    for (int i = ni + 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isUpperCase(c) || name.charAt(i - 1) == '_') {
        if (humps(name, i, pi)) return true;
        break;
      }
    }
    return false;
  }

  @Override
  public boolean isStartMatch(String name) {
    return name.regionMatches(!caseSensitive, 0, myPrefix, 0, myPrefix.length());
  }

  @Override
  public int matchingDegree(String string) {
    return isStartMatch(string) ? 100 : prefixMatches(string) ? 10 : 0;
  }

  @Override
  public PrefixMatcher cloneWithPrefix(String prefix) {
    return new CamelHumpMatcher(prefix, caseSensitive);
  }
}
