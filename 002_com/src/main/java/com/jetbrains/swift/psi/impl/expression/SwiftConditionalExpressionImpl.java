/*
 * Infers the type of a Swift ternary `cond ? a : b`. When both branches exist, a fresh generic
 * variable is created, and the recursive resolve context solves equations that relate the variable
 * to each branch's type. Extra equations tie the condition to Bool and the variable to a single
 * expected type, and the solved substitution gives the result. With one branch missing, the other
 * branch's type is used directly, and with neither the type is UNKNOWN. Branches are found by
 * scanning siblings after the question and colon operators.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.Relation;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.psi.SwiftColonOperator;
import com.jetbrains.swift.psi.SwiftConditionalExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftConditionalExpressionImpl extends SwiftExpressionImpl implements SwiftConditionalExpression {

  public SwiftConditionalExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    // The symbols manager drives the computation, and the lambda casts the element back to this
    // class to reach the private inferType.
    SwiftType type = getSymbolsManager().getType(this, me -> ((SwiftConditionalExpressionImpl)me).inferType());
    return type;
  }

  @NotNull
  private SwiftType inferType() {
    SwiftExpression thenBranch = getThenBranch();
    SwiftExpression elseBranch = getElseBranch();
    if (thenBranch == null && elseBranch == null) return SwiftType.UNKNOWN;
    // Example: for an incomplete `c ? : y` the then branch is null, so the result is simply y's
    // type, with no inference.
    if (thenBranch == null) return elseBranch.getType();
    if (elseBranch == null) return thenBranch.getType();
    MyGenericValue genericValue = new MyGenericValue();
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    // If the inference returns null, substitute turns that into UNKNOWN.
    SwiftSubstitutor unifier = context.tryRecursiveGenericInference(this, genericValue, CacheKind.type);
    return genericValue.substitute(unifier);
  }

  @Nullable
  @Override
  public SwiftExpression getElseBranch() {
    PsiElement operator = getColonOperator();
    // Without a colon, the else branch is searched for after the then branch.
    if (operator == null) operator = getThenBranch();
    // Returns the first expression sibling after that anchor, or null if there is none.
    return PsiTreeUtil.getNextSiblingOfType(operator, SwiftExpression.class);
  }

  @Nullable
  @Override
  public SwiftExpression getThenBranch() {
    PsiElement question = getQuestionOperator();
    SwiftColonOperator colonOperator = getColonOperator();
    // Walks forward from the question operator and returns the first expression sibling; reaching
    // the colon or the end first means there is no then branch, so `c ? : y` gives null.
    PsiElement current = question;
    while (true) {
      PsiElement next = current.getNextSibling();
      if (next == colonOperator || next == null) return null;
      if (next instanceof SwiftExpression) return (SwiftExpression)next;
      current = next;
    }
  }

  /**
   * Generic value handed to the recursive inference: one synthetic variable plus its equations,
   * with the answer read back by substitute.
   */
  private class MyGenericValue implements GenericValue<SwiftType> {
    @NotNull private final GenericVariable myVariable;
    @NotNull private final SwiftType myVariableType;
    @NotNull private final List<Equation> myEquations = ContainerUtil.newArrayList();
    @NotNull private final List<Equation> myAdditionalEquations = ContainerUtil.newArrayList();

    public MyGenericValue() {
      SwiftConditionalExpressionImpl cc = SwiftConditionalExpressionImpl.this;
      // The synthetic generic parameter is named "conditional", is owned by this expression and
      // has an empty superclass list.
      SwiftGenericParameterSymbol genericParameterSymbol =
        new SwiftGenericParameterSymbol(SwiftResolveUtil.props("conditional", cc, SwiftDeclarationKind.genericParameter));
      genericParameterSymbol.setSuperClasses(Collections.emptyList());
      myVariable = new GenericVariable(genericParameterSymbol);
      myVariableType = myVariable.getSwiftType();
      // Main equations relate the variable to each branch type by assignable; the method
      // references defer reading the branch types until an equation uses them.
      myEquations.add(new LazyTypeEquation(myVariableType, SwiftConditionalExpressionImpl.this::getThenType, cc, Relation.assignable));
      myEquations.add(new LazyTypeEquation(myVariableType, SwiftConditionalExpressionImpl.this::getElseType, cc, Relation.assignable));
      // Additional equations relate Bool to the condition's type by assignable and require the
      // variable to conform to the expected type.
      myAdditionalEquations.add(new LazyTypeEquation(createBool(), SwiftConditionalExpressionImpl.this::getConditionType, cc, Relation.assignable));
      myAdditionalEquations.add(new LazyTypeEquation(myVariableType, SwiftConditionalExpressionImpl.this::getExpectedType, cc, Relation.conforms));
    }

    @Nullable
    @Override
    public SwiftType getValue() {
      return myVariableType;
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return Collections.singletonList(myVariable);
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      return myEquations;
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      return myAdditionalEquations;
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      // Nothing is bound before inference starts.
      return SwiftSubstitutor.EMPTY;
    }

    @Nullable
    @Override
    public PsiElement getContext() {
      return SwiftConditionalExpressionImpl.this;
    }

    @NotNull
    public SwiftType substitute(@Nullable SwiftSubstitutor substitutor) {
      if (substitutor == null) return SwiftType.UNKNOWN;
      // The result is whatever the unifier maps the synthetic generic parameter to.
      return substitutor.substitute(myVariable.getOriginalGenericParameter());
    }
  }

  @NotNull
  private SwiftType getConditionType() {
    return getTypeOrUnknown(getCondition());
  }

  @NotNull
  private SwiftType getElseType() {
    return getTypeOrUnknown(getElseBranch());
  }

  @NotNull
  private SwiftType getThenType() {
    return getTypeOrUnknown(getThenBranch());
  }

  @NotNull
  private static SwiftType getTypeOrUnknown(@Nullable SwiftExpression expression) {
    // A missing condition or branch counts as UNKNOWN, so every equation still has a type to read.
    return expression != null ? expression.getType() : SwiftType.UNKNOWN;
  }

  @NotNull
  private SwiftType getExpectedType() {
    List<SwiftExpectedTypeInfo> expected = SwiftExpectedTypeProvider.getExpectedTypes(this, false);
    // Only a single expected type is used; zero or several give UNKNOWN.
    return expected.size() == 1 ? expected.get(0).getType() : SwiftType.UNKNOWN;
  }

  @NotNull
  private SwiftReferenceClassTypeImpl createBool() {
    // Builds a type for the top-level Bool class named by SwiftCommonClassNames, resolved against
    // this file's virtual file and project.
    SwiftGlobalTypeReferenceImpl ref = SwiftGlobalTypeReferenceImpl
      .createQualifiedReferenceForTopLevelClass(SwiftCommonClassNames.getInstance(this).getSwiftBool(),
                                                SwiftResolveUtil.getVirtualFile(this),
                                                getProject());
    SwiftReferenceClassTypeImpl result = SwiftReferenceClassTypeImpl.createFromReference(ref);
    return result;
  }
}
