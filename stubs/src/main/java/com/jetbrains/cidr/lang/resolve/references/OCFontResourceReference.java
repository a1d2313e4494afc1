// Stand-in for the C-family engine: a reference to a font (or font family) by name, among the names given.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class OCFontResourceReference extends OCResourceReference {
  private final List<String> myNames;

  public OCFontResourceReference(PsiElement element, List<String> names) {
    super(element);
    myNames = names;
  }

  @Override
  public List<LookupElement> getLookupElements(String prefix, String suffix) {
    List<LookupElement> result = new ArrayList<>();
    for (String name : myNames) result.add(LookupElementBuilder.create(prefix + name + suffix));
    return result;
  }
}
