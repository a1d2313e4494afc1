// Stand-in for the IDE platform: splits names into words and suggests names from a name's trailing words.
package com.intellij.psi.codeStyle;

import java.util.ArrayList;
import java.util.List;

public final class NameUtil {
  private NameUtil() {
  }

  /** Splits at case changes, digits and underscores: "URLConnectionFactory2" -> URL, Connection, Factory, 2. */
  public static String[] nameToWords(String name) {
    List<String> words = new ArrayList<>();
    int i = 0;
    int n = name.length();
    while (i < n) {
      char c = name.charAt(i);
      if (c == '_' || c == '$') { i++; continue; }
      int start = i;
      if (Character.isDigit(c)) {
        while (i < n && Character.isDigit(name.charAt(i))) i++;
      }
      else if (Character.isUpperCase(c)) {
        i++;
        if (i < n && Character.isUpperCase(name.charAt(i))) {
          while (i < n && Character.isUpperCase(name.charAt(i)) && !(i + 1 < n && Character.isLowerCase(name.charAt(i + 1)))) i++;
        }
        else {
          while (i < n && Character.isLowerCase(name.charAt(i))) i++;
        }
      }
      else {
        while (i < n && !Character.isUpperCase(name.charAt(i)) && !Character.isDigit(name.charAt(i)) && name.charAt(i) != '_') i++;
      }
      words.add(name.substring(start, i));
    }
    return words.toArray(new String[0]);
  }

  /** Suggestions made of the name's trailing words: "myFooBar" -> "myFooBar", "fooBar", "bar". */
  public static List<String> getSuggestionsByName(String name, String prefix, String suffix, boolean upperCaseStyle,
                                                  boolean preferLongerNames, boolean isArray) {
    // This stub ignores preferLongerNames and isArray, so the suggestions always run from the
    // longest to the shortest and are never made plural, while the platform turns the last word
    // into a plural for an array.
    List<String> result = new ArrayList<>();
    String[] words = nameToWords(name);
    for (int i = 0; i < words.length; i++) {
      StringBuilder sb = new StringBuilder(prefix);
      for (int j = i; j < words.length; j++) {
        String w = words[j];
        if (upperCaseStyle) {
          if (j > i) sb.append('_');
          sb.append(w.toUpperCase());
        }
        else if (j == i && prefix.isEmpty()) sb.append(w.toLowerCase());
        else sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
      }
      sb.append(suffix);
      if (!result.contains(sb.toString())) result.add(sb.toString());
    }
    return result;
  }
}
