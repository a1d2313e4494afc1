// Stand-in for the IDE platform: splits a command line into its words, keeping quoted parts (and, if asked, escaped
// characters) together.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Splits the whole string up front into myTokens and hands them out in order; countTokens is not
 * overridden, so it counts the empty string given to super and always gives 0.
 */
public class CommandLineTokenizer extends StringTokenizer {
  private final List<String> myTokens = new ArrayList<>();
  private int myNext;

  public CommandLineTokenizer(String str, boolean handleEscapes) {
    super("");
    StringBuilder token = null;
    boolean quoted = false;
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (handleEscapes && c == '\\' && i + 1 < str.length()) {
        if (token == null) token = new StringBuilder();
        token.append(str.charAt(++i));
      }
      else if (c == '"') {
        if (token == null) token = new StringBuilder();
        quoted = !quoted;
      }
      else if (!quoted && Character.isWhitespace(c)) {
        if (token != null) myTokens.add(token.toString());
        token = null;
      }
      else {
        if (token == null) token = new StringBuilder();
        token.append(c);
      }
    }
    if (token != null) myTokens.add(token.toString());
  }

  @Override
  public boolean hasMoreTokens() {
    return myNext < myTokens.size();
  }

  @Override
  public String nextToken() {
    return myTokens.get(myNext++);
  }
}
