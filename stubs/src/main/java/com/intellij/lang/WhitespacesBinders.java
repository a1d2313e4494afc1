// Stand-in for the IDE platform: the common whitespace/comment edge binders.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

public final class WhitespacesBinders {
  private WhitespacesBinders() {
  }

  /** Left edge after all whitespace and comments (they stay outside, before the node). */
  public static final WhitespacesAndCommentsBinder DEFAULT_LEFT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();
  /** Right edge before all whitespace and comments. */
  public static final WhitespacesAndCommentsBinder DEFAULT_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  /** Left edge before all whitespace and comments (they go inside the node). */
  public static final WhitespacesAndCommentsBinder GREEDY_LEFT_BINDER = (tokens, atStreamEdge, getter) -> 0;
  /** Right edge after all whitespace and comments. */
  public static final WhitespacesAndCommentsBinder GREEDY_RIGHT_BINDER = (tokens, atStreamEdge, getter) -> tokens.size();

  /** Takes in the comments after the node that stand on its last line. */
  public static WhitespacesAndCommentsBinder trailingCommentsBinder(TokenSet commentTypes) {
    return (tokens, atStreamEdge, getter) -> {
      int result = 0;
      for (int i = 0; i < tokens.size(); i++) {
        IElementType type = tokens.get(i);
        if (commentTypes.contains(type)) {
          result = i + 1;
        }
        else if (countLineBreaks(getter.get(i)) > 0) {
          break;
        }
      }
      return result;
    };
  }

  private static int countLineBreaks(CharSequence text) {
    int n = 0;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') n++;
    return n;
  }

}
