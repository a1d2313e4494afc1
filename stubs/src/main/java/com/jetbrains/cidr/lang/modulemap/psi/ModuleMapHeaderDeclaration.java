// Stand-in for the C-family engine: a header declaration (umbrella, exclude, private, textual header) in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

public interface ModuleMapHeaderDeclaration extends PsiElement {
  ModuleMapHeaderName getHeaderName();

  boolean isUmbrella();

  boolean isExclude();

  boolean isPrivate();

  boolean isTextual();

  ModuleMapHeaderAttributes getHeaderAttributes();
}
