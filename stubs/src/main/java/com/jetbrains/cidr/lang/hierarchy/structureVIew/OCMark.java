// Stand-in for the C-family engine: a MARK comment (`// MARK: - Text`, `#pragma mark Text`) that groups structure view nodes.
package com.jetbrains.cidr.lang.hierarchy.structureVIew;

import com.intellij.psi.PsiElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OCMark {
  private static final Pattern MARK = Pattern.compile("^\\s*(?://+|/\\*+|#\\s*pragma)\\s*(?:MARK\\s*:|mark\\b)\\s*(-?)\\s*(.*?)\\s*(?:\\*+/)?\\s*$", Pattern.DOTALL);
  private static final Pattern MARK_TEXT = Pattern.compile("^\\s*(?:MARK\\s*:|mark\\b).*", Pattern.DOTALL);

  private final String myText;
  private final boolean mySeparator;

  private OCMark(String text, boolean separator) {
    myText = text;
    mySeparator = separator;
  }

  /** The mark written by a comment element, or null when the comment is no mark. */
  public static OCMark createFromElement(PsiElement element) {
    Matcher m = MARK.matcher(element.getText());
    if (!m.matches()) return null;
    String text = m.group(2);
    return new OCMark(text.isEmpty() ? null : text, !m.group(1).isEmpty());
  }

  /** Whether a comment's text (without the comment delimiters) is a mark. */
  public static boolean isMarkCommentText(String text) {
    return MARK_TEXT.matcher(text).matches();
  }

  /** The mark's text; null for a bare separator (`// MARK: -`). */
  public String getText() {
    return myText;
  }

  public boolean isSeparator() {
    return mySeparator;
  }
}
