// Stand-in for the IDE platform: matches a prefix against a name by start or by camel humps ("fBar" ~ "fooBar").
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean caseSensitive;

  public CamelHumpMatcher(String prefix) {
    // This stub defaults to case-insensitive matching; the platform's one-argument constructor
    // passes true.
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
    // This stub has only three scores: 100 for a start match, 10 for a hump match and 0 otherwise.
    // The platform takes the degree from its name matcher, which grades matches more finely.
    return isStartMatch(string) ? 100 : prefixMatches(string) ? 10 : 0;
  }

  /** The ranges of the name the prefix matched (by start or by humps), or null when it does not match. */
  public List<TextRange> matchingFragments(String name) {
    if (name == null) return null;
    List<Integer> positions = new ArrayList<>();
    if (isStartMatch(name)) {
      for (int i = 0; i < myPrefix.length(); i++) positions.add(i);
    }
    else if (!humpPositions(name, 0, 0, positions)) {
      return null;
    }
    List<TextRange> ranges = new ArrayList<>();
    int start = -1, end = -1;
    for (int p : positions) {
      if (p == end) {
        end++;
      }
      else {
        if (start >= 0) ranges.add(new TextRange(start, end));
        start = p;
        end = p + 1;
      }
    }
    if (start >= 0) ranges.add(new TextRange(start, end));
    return ranges;
  }

  /** Higher for a match at the start and for fewer fragments; Integer.MIN_VALUE without fragments. */
  public int matchingDegree(String name, List<? extends TextRange> fragments) {
    if (fragments == null) return Integer.MIN_VALUE;
    int degree = 0;
    if (!fragments.isEmpty() && fragments.get(0).getStartOffset() == 0) degree += 100;
    return degree - fragments.size();
  }

  private boolean humpPositions(String name, int ni, int pi, List<Integer> positions) {
    if (pi == myPrefix.length()) return true;
    if (ni >= name.length()) return false;
    char p = myPrefix.charAt(pi);
    char n = name.charAt(ni);
    boolean eq = caseSensitive ? p == n : Character.toLowerCase(p) == Character.toLowerCase(n);
    if (eq) {
      positions.add(ni);
      if (humpPositions(name, ni + 1, pi + 1, positions)) return true;
      positions.remove(positions.size() - 1);
    }
    for (int i = ni + 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isUpperCase(c) || name.charAt(i - 1) == '_') {
        return humpPositions(name, i, pi, positions);
      }
    }
    return false;
  }

  @Override
  public PrefixMatcher cloneWithPrefix(String prefix) {
    return new CamelHumpMatcher(prefix, caseSensitive);
  }
}
