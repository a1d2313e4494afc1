// Stand-in for the C-family engine: a reference from a string argument to a resource (a file, a font) by name; it
// offers the names it can take as lookup elements.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import java.util.List;

public abstract class OCResourceReference extends PsiReferenceBase<PsiElement> {
  protected OCResourceReference(PsiElement element) {
    super(element, true);
  }

  /** The names this reference can take, each between prefix and suffix (quotes where the caret is outside a literal). */
  public abstract List<LookupElement> getLookupElements(String prefix, String suffix);

  @Override
  public PsiElement resolve() {
    return null;
  }

  /** The names with the quotes of an Objective-C string around them where the caret is outside a literal. */
  public List<LookupElement> getLookupElements(boolean quoted) {
    return quoted ? getLookupElements("@\"", "\"") : getLookupElements("", "");
  }
}
