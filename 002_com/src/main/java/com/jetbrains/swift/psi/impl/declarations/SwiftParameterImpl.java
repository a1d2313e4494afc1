/*
 * PSI implementation of a Swift parameter that finds its symbol by matching text offsets against
 * the parameter items of the owning callable's declared function type. It also answers questions
 * about the parameter's names, modifiers and position. getSwiftSymbol goes through
 * getParameterOwner, which accepts only a callable declaration that holds this parameter through a
 * parameter clause; in every other case it falls back to the superclass's variable lookup. The
 * name methods read the name pattern children: the last one is the internal name, and the first
 * one is the external name either when there are two or when the builder's default-external rule
 * allows it.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftSymbolBuilder;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftParameterImpl extends SwiftVariableImpl implements SwiftParameter {

  public SwiftParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public SwiftVariableSymbol getSwiftSymbol() {
    // A domain is searched only when a callable declaration owns this parameter through a
    // parameter clause. With no owner, or with a null callable symbol, the lookup drops through to
    // the superclass.
    final PsiElement parent = getParameterOwner();
    if (parent instanceof SwiftCallableDeclaration) {
      // The owner's symbol is cast to a callable symbol, and its declared function type supplies
      // the domain of parameter items that processDomain walks.
      final SwiftCallableSymbol callable = (SwiftCallableSymbol)((SwiftSymbolDeclarator)parent).getSwiftSymbol();
      if (callable != null) {
        SwiftFunctionType callableDeclaredType = callable.getSwiftDeclaredType();
        final SwiftFunctionDomainType domain = callableDeclaredType.getDomain();
        return processDomain(domain);
      }
    }

    return super.getSwiftSymbol();
  }

  @Nullable
  @Override
  public PsiElement getParameterOwner() {
    // The owner is the parameter clause's parent, and it counts only if it is a callable
    // declaration. A parameter outside a clause, or in a clause with another kind of parent, has
    // no owner.
    PsiElement parent = getParent();
    if (parent instanceof SwiftParameterClause) {
      PsiElement owner = parent.getParent();
      if (owner instanceof SwiftCallableDeclaration) {
        return owner;
      }
    }

    return null;
  }

  @Nullable
  private SwiftParameterSymbol processDomain(@NotNull SwiftFunctionDomainType domain) {
    final SwiftPattern externalNameIdentifier = getExternalNameIdentifier();
    final SwiftPattern internalNameIdentifier = getNameIdentifier();
    for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
      final SwiftSymbol symbol = (SwiftSymbol)item.getSymbolResult().getSymbol();
      // Items without a resolved symbol have no offset to compare, so they are skipped.
      if (symbol == null) {
        continue;
      }
      final int offset = symbol.getOffset();

      // Checking three offsets lets a symbol match whether it is anchored at the parameter start,
      // at the external label or at the internal name.
      if (symbol instanceof SwiftParameterSymbol &&
          (offset == getTextOffset() ||
           externalNameIdentifier != null && offset == externalNameIdentifier.getTextOffset() ||
           internalNameIdentifier != null && offset == internalNameIdentifier.getTextOffset())) {
        return (SwiftParameterSymbol)symbol;
      }

      final SwiftType swiftType = item.getSwiftType();
      if (swiftType instanceof SwiftFunctionType) {
        final SwiftParameterSymbol result = processDomain(((SwiftFunctionType)swiftType).getDomain());
        if (result != null) return result;
      }

      // Stops once an item lies past this parameter. For example, with this parameter at offset 40
      // and items at 10, 25 and 60, the item at 60 ends the search with null.
      if (offset > getTextOffset()) {
        return null;
      }
    }
    return null;
  }

  @Override
  public boolean isInout() {
    // Returns true when the parameter node itself has an inout child or when its type annotation
    // reports inout; either one is enough.
    ASTNode node = getNode();

    if (node.findChildByType(SwiftParserTypes.INOUT) != null) {
      return true;
    }

    SwiftParameterTypeAnnotation annotation = getParameterTypeAnnotation();

    if (annotation != null && annotation.isInout()) {
      return true;
    }

    return false;
  }

  @Override
  public boolean isEllipsis() {
    return getEllipsis() != null;
  }

  @Override
  @NotNull
  public List<PsiElement> getModifiers() {
    return findChildrenByType(SwiftTokenTypes.PARAMETER_MODIFIERS);
  }

  @Override
  public int getIndex() {
    // Gives the parameter's position in its clause's parameter list. The assert requires the
    // parent to be a parameter clause, and indexOf returns -1 if the list does not contain this
    // element.
    final PsiElement parent = getParent();
    assert parent instanceof SwiftParameterClause;
    final SwiftParameterClause clause = (SwiftParameterClause)parent;
    final List<SwiftParameter> parameterList = clause.getParameterList();
    return parameterList.indexOf(this);
  }

  @Override
  public boolean isOptional() {
    // A parameter counts as optional exactly when it has a default value initializer.
    return getInitializer() != null;
  }

  @Override
  @Nullable
  public SwiftPattern getExternalNameIdentifier() {
    // With two name patterns, the first is the external label. With one pattern, it is returned as
    // external only when isParameterExternalByDefault allows it for this index, owner kind and
    // compiler version; in that case the same pattern serves as both the external and the internal
    // name. For a lone name where the rule returns false, the result is null.
    final List<PsiElement> names = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    assert !names.isEmpty();
    if (names.size() != 2 && !SwiftSymbolBuilder.isParameterExternalByDefault(getIndex(), getParameterOwnerKind(),
                                                                                       SwiftCompilerSettings.getSwiftVersion(this))) {
      return null;
    }
    return (SwiftPattern)names.get(0);
  }

  @Nullable
  private SwiftDeclarationKind getParameterOwnerKind() {
    // Returns null when there is no owner or the owner is not a named element, and that null is
    // passed on to the default-external rule.
    PsiElement container = getParameterOwner();
    return container instanceof SwiftNamedElement ? ((SwiftNamedElement)container).getDeclarationKind() : null;
  }

  @NotNull
  @Override
  public SwiftPattern getNameIdentifier() {
    // The last name pattern is the internal name whether one or two are present; the assert
    // requires at least one.
    final List<PsiElement> names = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    assert !names.isEmpty();
    return (SwiftPattern)ContainerUtil.getLastItem(names);
  }
}
