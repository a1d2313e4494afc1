/*
 * Models an implicit closure parameter such as $0 as an inline parameter symbol flagged as
 * synthetic. Because no source element declares it, locateDefinition returns a holder element
 * wrapping the symbol. locateNavigationElement instead walks from the symbol's offset in its file
 * up to the enclosing closure expression. The type info and scope pass to
 * SwiftInlineParameterSymbol unchanged.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An anonymous closure parameter ($0, $1, ...), typed from the closure's context.
 */
public class SwiftAnonymousClosureParameterSymbol extends SwiftInlineParameterSymbol {

  public SwiftAnonymousClosureParameterSymbol(@NotNull SymbolProps props, @NotNull SwiftVariableTypeInfo typeInfo, @Nullable SwiftScope scope) {
    super(props, typeInfo, scope);
  }

  @Deprecated
  public SwiftAnonymousClosureParameterSymbol() {
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  /** Declared by no element (its offset is the closure's start): a holder stands for it, as Go to Type Declaration needs. */
  @Override
  public PsiElement locateDefinition(@NotNull Project project) {
    // A new holder is built on each call, so two calls do not return the same element instance.
    return new SwiftSymbolHolderVirtualPsiElement(this, project);
  }

  /** Navigates to the closure. */
  @Override
  public PsiElement locateNavigationElement(@NotNull Project project) {
    PsiFile file = getContainingPsiFile(project);
    // findElementAt can return null, and getParentOfType returns null for a null start or when no
    // closure encloses the offset. Since getParentOfType is strict, starting at the token at the
    // closure's offset climbs to the closure itself rather than stopping at that token.
    return file == null ? null : PsiTreeUtil.getParentOfType(file.findElementAt(getOffset()), SwiftClosureExpression.class);
  }

}
