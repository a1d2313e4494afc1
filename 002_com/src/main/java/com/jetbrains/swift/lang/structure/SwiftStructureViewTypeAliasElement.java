/*
 * Builds the structure-view label for a typealias: its name, the names of its generic parameters
 * in angle brackets when it has any, and " = " followed by the target type when the symbol
 * resolves. For example, a generic alias with parameters A and B appears as "Name<A, B> = target".
 * Super declarations come from a search for associated types.
 */
package com.jetbrains.swift.lang.structure;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.Query;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.search.SwiftDefinitionsSearch;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftStructureViewTypeAliasElement extends SwiftStructureViewElement {
  public SwiftStructureViewTypeAliasElement(@NotNull PsiElement element, @Nullable PsiElement parentMarkElement) {
    super(element, parentMarkElement);
  }

  @Nullable
  @Override
  public String getPresentableText() {
    // The symbol may be null, in which case the label stops after the name and generics.
    SwiftTypeAliasSymbol symbol = ((SwiftTypeAliasDeclaration)myElement).getSwiftSymbol();
    StringBuilder text = new StringBuilder();

    text.append(getName());
    appendTypealiasGenerics(text);

    if (symbol != null) {
      text.append(" = ").append(symbol.getTarget().getPresentableText());
    }

    return text.toString();
  }

  private void appendTypealiasGenerics(@NotNull StringBuilder builder) {
    final SwiftGenericParameterClause clause = ((SwiftTypeAliasDeclaration)myElement).getGenericParameterClause();

    // With no generic clause, or an empty one, no angle brackets are added at all.
    if (clause == null) {
      return;
    }

    final List<SwiftGenericParameter> genericParameterList = clause.getGenericParameterList();

    if (genericParameterList.isEmpty()) {
      return;
    }

    builder.append("<");
    // Parameter names are joined with ", ", so parameters A and B give "<A, B>".
    builder.append(
      genericParameterList.stream().map(PsiNamedElement::getName).collect(Collectors.joining(", ")));
    builder.append(">");
  }

  @Override
  @NotNull
  protected Query<? extends SwiftMemberSymbol> getSuperDeclaration() {
    return SwiftDefinitionsSearch.getSuperAssociatedTypes(myElement);
  }
}
