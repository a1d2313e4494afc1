/*
 * Implements a closure parameter in the syntax tree. It finds the owning closure and its own
 * position by walking up through the parameter clause and the closure signature. It reads name
 * patterns, attributes, ellipsis, default initializer and type annotation from its child elements,
 * and derives its flags from them. The parameter's symbol comes from the resolve service's
 * local-symbol lookup, and only when the parameter has a name.
 */
package com.jetbrains.swift.psi.impl.declarations;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftParameterTypeAnnotation;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftClosureParameterImpl extends SwiftVariableImpl implements SwiftClosureParameter {
  public SwiftClosureParameterImpl(final @NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable SwiftVariableSymbol getSwiftSymbol() {
    final String name = getName();
    if (name == null) return null;

    final SwiftPsiElement declaration = findDeclaration();
    // Logger.assertTrue only logs a failed check, so the local-symbol lookup runs even when no
    // declaration is found.
    OCLog.LOG.assertTrue(declaration != null, this);

    return (SwiftVariableSymbol)getResolveService().findLocalSymbol(this);
  }

  @Override
  @Nullable
  public SwiftClosureExpression getParameterOwner() {
    // Only the exact chain parameter clause, closure signature, closure expression yields an
    // owner; a break anywhere in it gives null.
    final PsiElement parent = getParent();
    if (!(parent instanceof SwiftParameterClause)) {
      return null;
    }
    final PsiElement parent1 = parent.getParent();
    if (!(parent1 instanceof SwiftClosureSignature)) {
      return null;
    }
    final PsiElement parent2 = parent1.getParent();
    return parent2 instanceof SwiftClosureExpression ? (SwiftClosureExpression)parent2 : null;
  }

  @Override
  public int getIndex() {
    final PsiElement parent = getParent();
    // Gives -1 when the parent is not a parameter clause, and also when indexOf does not find this
    // parameter in the list.
    return parent instanceof SwiftParameterClause ? ((SwiftParameterClause)parent).getParameterList().indexOf(this) : -1;
  }

  @Override
  public @Nullable SwiftPattern getExternalNameIdentifier() {
    // With two name patterns, as in `label name`, the first is the external label; with one, there
    // is no external name. The assertion only runs when assertions are enabled.
    final List<PsiElement> names = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    assert !names.isEmpty();

    return names.size() == 2 ? (SwiftPattern)names.get(0) : null;
  }

  @Override
  public @NotNull SwiftPattern getNameIdentifier() {
    final List<PsiElement> names = findChildrenByType(SwiftTokenTypes.NAME_PATTERNS);
    assert !names.isEmpty();

    // The last name pattern is always the local name: `name` in both `label name` and `name`.
    return (SwiftPattern)ObjectUtils.assertNotNull(ContainerUtil.getLastItem(names));
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Assumes an attributes child is always present.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftEllipsis getEllipsis() {
    return findChildByClass(SwiftEllipsis.class);
  }

  @Override
  @Nullable
  public SwiftInitializer getInitializer() {
    return findChildByClass(SwiftInitializer.class);
  }

  @Override
  @Nullable
  public SwiftParameterTypeAnnotation getParameterTypeAnnotation() {
    return findChildByClass(SwiftParameterTypeAnnotation.class);
  }

  @Override
  public boolean isInout() {
    final ASTNode node = getNode();
    // inout is recognised either as a direct INOUT child or through the type annotation.
    final ASTNode inout = node.findChildByType(SwiftParserTypes.INOUT);
    if (inout != null) {
      return true;
    }
    final SwiftParameterTypeAnnotation annotation = getParameterTypeAnnotation();
    return annotation != null && annotation.isInout();
  }

  @Override
  public boolean isEllipsis() {
    return getEllipsis() != null;
  }

  @Override
  public @NotNull List<PsiElement> getModifiers() {
    return findChildrenByType(SwiftTokenTypes.PARAMETER_MODIFIERS);
  }

  @Override
  public boolean isOptional() {
    // A parameter counts as optional exactly when it has a default-value initializer.
    return getInitializer() != null;
  }
}
