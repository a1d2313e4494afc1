// Stand-in for the IDE platform: the language-neutral base of PsiBuilder.
package com.intellij.lang;

public interface SyntaxTreeBuilder {
  interface Marker {
  }
}
