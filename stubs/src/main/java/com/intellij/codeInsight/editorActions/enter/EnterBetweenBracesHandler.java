// Stand-in for the IDE platform: Enter between a brace pair puts the closing brace on its own line.
package com.intellij.codeInsight.editorActions.enter;

public class EnterBetweenBracesHandler extends EnterHandlerDelegateAdapter {
  protected boolean isBracePair(char lBrace, char rBrace) {
    return lBrace == '(' && rBrace == ')' || lBrace == '{' && rBrace == '}';
  }
}
