// Stand-in for the IDE platform: maps a literal's source text to its decoded value and decoded offsets back to the source.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(T host) {
    myHost = host;
  }

  /** Appends the decoded text of the range (in host coordinates); false when the text could not be decoded fully. */
  public abstract boolean decode(TextRange rangeInsideHost, StringBuilder outChars);

  /** The host offset of a decoded offset, -1 when there is none. */
  public abstract int getOffsetInHost(int offsetInDecoded, TextRange rangeInsideHost);

  public abstract boolean isOneLine();

}
