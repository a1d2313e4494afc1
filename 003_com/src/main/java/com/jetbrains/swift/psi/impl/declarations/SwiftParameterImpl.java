/*
 * Backs a parameter of a Swift callable. It finds the owning callable through the enclosing
 * parameter clause and locates its own symbol in the callable's function domain by matching text
 * offsets. One or two name patterns are split into external and internal names, and the split
 * depends on the owner's declaration kind. Both getSwiftSymbol and the external/internal getters
 * rely on getParameterOwner, so a parameter outside a callable's parameter clause falls back to
 * the base class symbol and has no owner kind.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.impl.builder.SwiftSymbolBuilderUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftParameterImpl extends SwiftParameterBase implements SwiftParameter {
  public SwiftParameterImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftVariableSymbol getSwiftSymbol() {
    final PsiElement owner = getParameterOwner();
    if (owner instanceof SwiftCallableDeclaration) {
      // Once the owner resolves to a callable symbol, this method returns whatever processDomain
      // finds, including null. The base class lookup is used only when there is no callable owner
      // or no symbol.
      final SwiftCallableSymbol callableSymbol = (SwiftCallableSymbol)SwiftSymbolUtil.asSwiftSymbol(owner);
      if (callableSymbol != null) {
        final SwiftFunctionDomainType domainType = callableSymbol.getSwiftDeclaredType().getDomain();
        return processDomain(domainType);
      }
    }
    return super.getSwiftSymbol();
  }

  @Nullable
  @Override
  public PsiElement getParameterOwner() {
    final PsiElement paramClause = getParent();
    if (paramClause instanceof SwiftParameterClause) {
      final PsiElement callable = paramClause.getParent();
      if (callable instanceof SwiftCallableDeclaration)
        return callable;
    }
    return null;
  }

  /**
   * Walks the domain items in order. An item matches when its resolved symbol is a parameter
   * symbol whose offset equals the text offset of this parameter or of its external or internal
   * name pattern. Items whose type is a function type are searched recursively, so the parameters
   * of a closure-typed parameter can also be matched.
   */
  @Nullable
  private SwiftParameterSymbol processDomain(@NotNull SwiftFunctionDomainType domainType) {
    final SwiftPattern externalNameIdentifier = getExternalNameIdentifier();
    final SwiftPattern internalNameIdentifier = getNameIdentifier();
    for (SwiftFunctionDomainType.ParameterItem parameterItem : domainType.getItems()) {
      final SwiftSymbol resolveResult = parameterItem.getResolveResult().getSymbol();
      // Unresolved items are skipped before the offset cut-off below, so they never end the scan.
      if (resolveResult == null) continue;
      final int offset = resolveResult.getOffset();
      if (resolveResult instanceof SwiftParameterSymbol &&
          (offset == getTextOffset()
           || (externalNameIdentifier != null) && offset == externalNameIdentifier.getTextOffset()
           || (internalNameIdentifier != null) && offset == internalNameIdentifier.getTextOffset())) {
        return (SwiftParameterSymbol)resolveResult;
      }
      final SwiftType swiftType = parameterItem.getSwiftType();
      if (swiftType instanceof SwiftFunctionType) {
        final SwiftParameterSymbol signature = processDomain(((SwiftFunctionType)swiftType).getDomain());
        if (signature != null) return signature;
      }
      // Scanning stops at the first item whose symbol offset lies past this parameter's own text
      // offset.
      if (offset > getTextOffset()) break;
    }
    return null;
  }

  @Override
  public int getIndex() {
    final PsiElement clause = getParent();
    assert clause instanceof SwiftParameterClause;
    // indexOf gives -1 if this element is not in the clause's parameter list. The assert only
    // fires when assertions are enabled.
    return ((SwiftParameterClause)clause).getParameterList().indexOf(this);
  }

  @Override
  public boolean isOptional() {
    // A parameter counts as optional exactly when it has a default-value initializer.
    return getInitializer() != null;
  }

  @Override
  @Nullable
  public SwiftPattern getExternalNameIdentifier() {
    // With two patterns, as in "from name: String", the first pattern ("from") is the external
    // name. With one pattern, that pattern is external only when the owner kind makes parameters
    // external by default. Otherwise the result is null.
    final List<PsiElement> nameIdentifiers = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    if (nameIdentifiers.size() == 2 ||
        nameIdentifiers.size() >= 1 && SwiftSymbolBuilderUtil.isParameterExternalByDefault(getParameterOwnerKind())) {
      return (SwiftPattern)nameIdentifiers.get(0);
    }
    return null;
  }

  @Override
  @Nullable
  public SwiftPattern getInternalNameIdentifier() {
    final List<PsiElement> nameIdentifiers = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    // At least one name pattern is required. With a single pattern on an owner whose parameters
    // are external by default, there is no separate internal name, and null is returned.
    assert !nameIdentifiers.isEmpty();
    if (nameIdentifiers.size() == 2) return (SwiftPattern)nameIdentifiers.get(1);
    if (!SwiftSymbolBuilderUtil.isParameterExternalByDefault(getParameterOwnerKind())) {
      return (SwiftPattern)nameIdentifiers.get(0);
    }
    return null;
  }

  @Nullable
  private SwiftDeclarationKind getParameterOwnerKind() {
    PsiElement owner = getParameterOwner();
    if (owner instanceof SwiftNamedElement) {
      return ((SwiftNamedElement)owner).getDeclarationKind();
    }
    return null;
  }

  @Override
  @Nullable
  public SwiftPattern getNameIdentifier() {
    final List<PsiElement> children = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    // The last name pattern is taken, so the internal name is used when there are two patterns and
    // the only name when there is one.
    return children.isEmpty() ? null : (SwiftPattern)ContainerUtil.getLastItem(children);
  }

  @Override
  public boolean isInout() {
    return super.isInout();
  }

  @Override
  public boolean isEllipsis() {
    return super.isEllipsis();
  }
}
