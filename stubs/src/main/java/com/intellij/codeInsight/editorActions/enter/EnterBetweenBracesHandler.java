// Stand-in for the IDE platform: the enter handler that splits a pair of braces onto separate lines.
package com.intellij.codeInsight.editorActions.enter;

public class EnterBetweenBracesHandler {
  /** Whether the characters before and after the caret form a pair this handler splits. */
  protected boolean isBracePair(char c1, char c2) {
    return (c1 == '(' && c2 == ')') || (c1 == '{' && c2 == '}');
  }
}
