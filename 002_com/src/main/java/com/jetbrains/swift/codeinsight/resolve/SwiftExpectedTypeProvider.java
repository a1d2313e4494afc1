/*
 * Computes the types a Swift PSI element is expected to have, working from the kind of its parent
 * node. getExpectedTypes runs a fresh visitor on the element's parent, and each visit method adds
 * candidate types to the visitor's list. Many visits just recurse: they call getExpectedTypes on
 * the parent node, so the expectations of an enclosing expression or pattern flow down to the
 * element. Other visits read types directly from type annotations, resolved callables, operator
 * overloads, or fixed types such as Bool, Any or the error type. The incompleteCode flag is passed
 * into every recursion and changes how calls, arguments and operators are resolved. Plain types
 * are wrapped as contravariant infos, and Void is dropped before it reaches the list.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftAsExpression;
import com.jetbrains.swift.psi.SwiftAsPattern;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCaseCondition;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftConditionalExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionCondition;
import com.jetbrains.swift.psi.SwiftExpressionList;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftForStatement;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftGetterClause;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftInoutExpression;
import com.jetbrains.swift.psi.SwiftIsExpression;
import com.jetbrains.swift.psi.SwiftLazyBinaryExpression;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftOptionalPattern;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReturnStatement;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftSwitchStatement;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.SwiftValueBindingPattern;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftContravariantExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariantExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitSelfMethodType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftBuildingService;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no state of its own; each query builds its own visitor, so results are never shared between
 * calls.
 */
public class SwiftExpectedTypeProvider {

  /**
   * Returns the expected types of place, possibly several, one per candidate overload or context;
   * the list is empty when nothing applies.
   */
  @NotNull
  public static List<SwiftExpectedTypeInfo> getExpectedTypes(@NotNull final PsiElement place, final boolean incompleteCode) {
    // The parent decides the expectation, so an element with no parent has no context to use.
    PsiElement parent = place.getParent();
    if (parent == null) {
      return Collections.emptyList();
    }
    MyVisitor visitor = new MyVisitor(place, incompleteCode);
    // Parent kinds without an override below fall back to SwiftVisitor's default handling.
    parent.accept(visitor);
    return visitor.getExpectedTypes();
  }

  /**
   * Visitation starts at the place's parent. Visit methods compare myPlace by identity with the
   * visited node's children to learn which slot the place fills, such as condition versus branch
   * or key versus value.
   */
  private static class MyVisitor extends SwiftVisitor {
    private final PsiElement myPlace;
    /**
     * Passed unchanged into every nested getExpectedTypes call and into the resolve calls below.
     */
    private final boolean myIncompleteCode;

    private final SwiftCommonClassNames myCommonClassNames;
    /**
     * Filled only through addType, in the order types are found; duplicates from different
     * overloads are kept.
     */
    private List<SwiftExpectedTypeInfo> myTypeList;

    public MyVisitor(@NotNull PsiElement place, boolean incompleteCode) {
      myPlace = place;
      myIncompleteCode = incompleteCode;
      myTypeList = new ArrayList<SwiftExpectedTypeInfo>();

      // Supplies the names of standard types (Bool, Error, Sequence, the literal-convertible
      // protocols) that the visits look up relative to the place.
      myCommonClassNames = SwiftCommonClassNames.getInstance(place);
    }

    /**
     * The place is the value expression of an initializer. A parameter's default value must match
     * the parameter annotation; a pattern with an annotation uses that annotation, and an
     * unannotated pattern accepts any value. Any other parent adds nothing.
     */
    @Override
    public void visitInitializer(@NotNull SwiftInitializer o) {
      PsiElement parent = o.getParent();
      if (parent instanceof SwiftParameter) {
        fromAnnotation(((SwiftParameter)parent).getParameterTypeAnnotation());
      }
      else if (parent instanceof SwiftPatternInitializer) {
        SwiftPattern pattern = ((SwiftPatternInitializer)parent).getPattern();
        if (pattern instanceof SwiftTypeAnnotatedPattern) {
          fromAnnotation(((SwiftTypeAnnotatedPattern)pattern).getTypeAnnotation());
        }
        else {
          anyType();
        }
      }
    }


    @Override
    public void visitCodeBlock(@NotNull SwiftCodeBlock o) {
      anyType();
    }


    private void anyType() {
      addType(SwiftType.ANY);
    }

    /**
     * A top-level element of a file may have any type.
     */
    public void visitFile(PsiFile file) {
      anyType();
    }

    @Override
    public void visitThrowStatement(@NotNull SwiftThrowStatement o) {
      // The error type is looked up by its standard name; if the lookup fails, nothing is added.
      SwiftTypeSymbol errorTypeSymbol = SwiftResolveUtil
        .findClass(myCommonClassNames.getSwiftErrorType(), myPlace, myPlace.getProject());
      if (errorTypeSymbol != null) {
        addType(new SwiftImmediateClassType(errorTypeSymbol));
      }
    }

    @Override
    public void visitArrayDictionaryExpression(@NotNull SwiftArrayDictionaryExpression o) {
      // For an array literal whose type resolves to an array, elements expect the component type,
      // so a literal typed [Int] gives Int. Otherwise the element associated type of the
      // array-literal-convertible protocol is substituted from the literal's type.
      SwiftType type = o.getType().resolveType();
      SwiftType type2 = type instanceof SwiftArrayType
                        ? ((SwiftArrayType)type).getComponentType()
                        : SwiftTypeUtil.substituteAssociatedType(
                          type,
                          myCommonClassNames.getSwiftArrayLiteralConvertible(),
                          myCommonClassNames.getSequenceElement(),
                          myPlace, myPlace.getProject());

      // UNKNOWN means neither route found an element type, so no expectation is reported.
      if (type2 != SwiftType.UNKNOWN) {
        addType(type2);
      }
    }

    /**
     * The place is the qualifier. The expected types of the whole qualified self expression are
     * queried, and metatypes among them are unwrapped, so an expected Int.Type gives Int.
     */
    @Override
    public void visitQualifiedSelfExpression(@NotNull SwiftQualifiedSelfExpression o) {
      List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode);

      // With complete code, the result is used only when exactly one expectation exists; with
      // incomplete code every metatype candidate is used.
      if (!myIncompleteCode && expectedTypes.size() != 1) return;

      for (SwiftExpectedTypeInfo info : expectedTypes) {
        SwiftType type = info.getType();
        if (type instanceof SwiftMetaType) {
          addType(((SwiftMetaType)type).getComponent());
        }
      }
    }

    /**
     * Only items directly inside an array-or-dictionary literal are handled.
     */
    @Override
    public void visitDictionaryItem(@NotNull SwiftDictionaryItem o) {
      PsiElement parent = o.getParent();
      if (parent instanceof SwiftArrayDictionaryExpression) {
        // Identity with the key selects the key associated type; any other child of the item,
        // normally the value, gets the value associated type.
        String associatedType = myPlace == o.getKey() ? myCommonClassNames.getDictionaryKey() : myCommonClassNames.getDictionaryValue();

        SwiftType type = ((SwiftArrayDictionaryExpression)parent).getType().resolveType();
        // The chosen associated type is substituted through the dictionary-literal-convertible
        // protocol from the literal's resolved type.
        SwiftType expected =
          SwiftTypeUtil.substituteAssociatedType(type, myCommonClassNames.getSwiftDictionaryLiteralConvertible(), associatedType,
                                                 myPlace, myPlace.getProject());
        if (expected != SwiftType.UNKNOWN) {
          addType(expected);
        }
      }
    }

    /**
     * For the argument pattern, each resolved enum case with a function type contributes its
     * parameters, after substitution, as a tuple; a case with payload (Int, String) gives the
     * tuple (Int, String). For the expression slot, the expectations of the whole pattern are
     * passed through.
     */
    @Override
    public void visitEnumCasePattern(@NotNull SwiftEnumCasePattern o) {
      if (myPlace == o.getArgumentPattern()) {
        SwiftReferenceElement<SwiftSymbol> r = o.getReferenceElement();
        if (r != null) {
          List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = r.getSwiftReference().multiResolve(myIncompleteCode);
          for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
            SwiftSymbol symbol = result.getSymbol();
            if (symbol != null) {
              SwiftType type = symbol.getSwiftType();
              if (type instanceof SwiftFunctionType) {
                SwiftFunctionDomainType domain = ((SwiftFunctionType)type).getDomain();
                SwiftSubstitutor substitutor = result.getSubstitutor();
                // Substituting the domain first resolves generic parameters of the enum to the
                // types bound in this resolve result.
                List<SwiftFunctionDomainType.ParameterItem> items = substitutor.substitute(domain).getItems();

                SwiftTupleType tupleType = SwiftTupleTypeImpl.buildTupleTypeFromItems(items, SwiftTupleType.Producer.FunctionType);
                addType(tupleType);
              }
            }
          }
        }
      }
      else if (myPlace == o.getExpression()) {
        fromExpectedTypesFor(o);
      }
    }

    /**
     * A binding pattern adds nothing of its own, so it takes the expectations of its context.
     */
    @Override
    public void visitValueBindingPattern(@NotNull SwiftValueBindingPattern o) {
      fromExpectedTypesFor(o);
    }


    /**
     * Re-dispatches the same visitor to the parent. myPlace is unchanged, so the parent's identity
     * checks still compare against the original place.
     */
    @Override
    public void visitAsPattern(@NotNull SwiftAsPattern o) {
      o.getParent().accept(this);
    }

    /**
     * Same re-dispatch as for as-patterns: the parent node decides, with myPlace unchanged.
     */
    @Override
    public void visitTypeAnnotatedPattern(@NotNull SwiftTypeAnnotatedPattern o) {
      o.getParent().accept(this);
    }


    /**
     * The inner pattern of an optional pattern expects the wrapped type, so only Optional
     * expectations of the whole pattern contribute, unwrapped to their component.
     */
    @Override
    public void visitOptionalPattern(@NotNull SwiftOptionalPattern o) {
      List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode);
      for (SwiftExpectedTypeInfo type : types) {
        SwiftType type1 = type.getType().resolveType();
        if (type1 instanceof SwiftOptionalType) {
          addType(((SwiftOptionalType)type1).getComponent());
        }
      }
    }

    /**
     * The iterated expression expects the Sequence protocol type; the loop pattern expects the
     * element type extracted from the iterated expression's type. Other slots add nothing.
     */
    @Override
    public void visitForInStatement(@NotNull SwiftForInStatement o) {
      if (myPlace == o.getIteratedExpression()) {
        SwiftTypeSymbol typeSymbol =
          SwiftResolveUtil.findClass(myCommonClassNames.getSwiftSequenceType(), o, o.getProject());

        if (typeSymbol != null) {
          addType(typeSymbol.getSwiftType());
        }
      }
      else if (myPlace == o.getCaseCondition()) {
        SwiftExpression expr = o.getIteratedExpression();
        if (expr != null) {
          SwiftType type = expr.getType();
          SwiftType componentType = SwiftTypeUtil.extractSequenceComponentType(type, o);
          // UNKNOWN means no element type could be extracted, so no expectation is reported.
          if (componentType != SwiftType.UNKNOWN) {
            addType(new SwiftContravariantExpectedTypeInfo(componentType));
          }
        }
      }
    }

    /**
     * A tuple pattern item takes the element at its own position from each tuple-typed expectation
     * of the whole pattern. For (a, b) expected as (Int, String), item b at index 1 gets String.
     */
    @Override
    public void visitTuplePatternItem(@NotNull SwiftTuplePatternItem o) {
      PsiElement tuplePattern = o.getParent();
      if (!(tuplePattern instanceof SwiftTuplePattern)) {
        return;
      }

      List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(tuplePattern, myIncompleteCode);
      int index = ((SwiftTuplePattern)tuplePattern).getTuplePatternItemList().indexOf(o);

      for (SwiftExpectedTypeInfo expectedTypeInfo : expectedTypes) {
        SwiftType type = expectedTypeInfo.getType().resolveType();
        if (type instanceof SwiftTupleType) {
          List<SwiftSequencedType.Item> expectedItems = ((SwiftTupleType)type).getItems();
          // Expectations with fewer elements than the item's position are skipped.
          if (index < expectedItems.size()) {
            SwiftSequencedType.Item expectedItem = expectedItems.get(index);
            addType(new SwiftContravariantExpectedTypeInfo(expectedItem.getSwiftType()));
          }
        }
      }
    }

    /**
     * Conditions of statements expect Bool.
     */
    @Override
    public void visitExpressionCondition(@NotNull SwiftExpressionCondition o) {
      boolType();
    }

    @Override
    public void visitWhereClause(@NotNull SwiftWhereClause o) {
      // Only expression children of a where clause are conditions, so only they expect Bool.
      if (myPlace instanceof SwiftExpression) {
        boolType();
      }
    }

    /**
     * Builds Bool as a qualified top-level type against the place's file; the type is created
     * here, not resolved.
     */
    private void boolType() {
      String bool = myCommonClassNames.getSwiftBool();
      addType(SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(bool, SwiftResolveUtil.getVirtualFile(myPlace), myPlace.getProject()));
    }

    /**
     * Three slots are handled. The invoked expression takes the call's own expectations. A tail
     * closure takes the last parameter type of each resolved overload. The argument list takes
     * each overload's whole substituted function type, which visitArgument then splits into
     * parameters.
     */
    @Override
    public void visitCallExpression(@NotNull final SwiftCallExpression o) {
      if (myPlace == o.getInvokedExpression()) {
        for (SwiftExpectedTypeInfo info : SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode)) {
          addType(info);
        }
      }
      else if (myPlace == o.getTailClosure()) {
        List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = o.multiResolve(myIncompleteCode);
        for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
          SwiftType symbolType = result.getSymbol().getSwiftType();
          SwiftType originalType = symbolType != null ? symbolType.resolveType() : null;
          if (originalType instanceof SwiftFunctionType) {
            // Substitution against the invoked expression binds generic parameters and self for
            // this overload before the domain is read.
            SwiftType type = result.getSubstitutor().substitute(originalType, o.getInvokedExpression());
            if (type instanceof SwiftFunctionType) {
              SwiftFunctionDomainType domain = ((SwiftFunctionType)type).getDomain();
              int size = domain.itemCount();
              // Overloads without parameters cannot accept a tail closure and are skipped.
              if (size > 0) {
                SwiftFunctionDomainType.ParameterItem item = domain.get(size - 1);
                SwiftType lastParameterType = item.getSwiftType();
                // A variadic last parameter expects one element, so its component type is used; a
                // last parameter of type () -> Void yields that closure type.
                if (lastParameterType instanceof SwiftEllipsisType) {
                  lastParameterType = ((SwiftEllipsisType)lastParameterType).getComponentType();
                }

                addType(lastParameterType);
              }
            }
          }
        }
      }
      else if (myPlace == o.getArgumentList()) {
        List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = o.multiResolve(myIncompleteCode);
        for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
          SwiftSymbol symbol = result.getSymbol();
          SwiftType type = symbol.getSwiftType();
          if (type != null) {
            // The whole function type is added here, not a parameter type; visitArgument queries
            // this list and extracts the matching parameter.
            type = result.getSubstitutor().substitute(type, o.getInvokedExpression());
            addType(type);
          }
        }
      }
    }

    @Override
    public void visitSubscriptExpression(@NotNull final SwiftSubscriptExpression o) {
      // As with call argument lists, each resolved subscript contributes its whole substituted
      // function type for visitArgument to split.
      if (myPlace == o.getArgumentList()) {
        List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> results = o.multiResolve(myIncompleteCode);
        for (SwiftSymbolResult<? extends SwiftSubscriptSymbol> result : results) {
          SwiftFunctionType type = result.getSymbol().getSwiftType();
          SwiftType substituted = result.getSubstitutor().substitute(type);
          addType(substituted);
        }
      }
    }


    @Override
    public void visitCaseItem(@NotNull SwiftCaseItem o) {
      // Patterns in a case item are matched against the subject of the nearest enclosing switch,
      // so they expect that subject's type.
      SwiftSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(o, SwiftSwitchStatement.class);
      if (switchStatement != null) {
        SwiftExpression expression = switchStatement.getExpression();
        fromExpression(expression);
      }
    }

    @Override
    public void visitCaseCondition(@NotNull SwiftCaseCondition o) {
      // Inside a for-in, the for-in statement's expectations apply, and its case-condition branch
      // gives the sequence element type. Otherwise the pattern expects the type of the initializer
      // expression it is matched against.
      if (o.getParent() instanceof SwiftForInStatement) {
        fromExpectedTypesFor(o);
      }
      else {
        SwiftInitializer initializer = o.getInitializer();
        if (initializer != null) {
          fromExpression(initializer.getExpression());
        }
      }
    }

    @Override
    public void visitExpressionPattern(@NotNull SwiftExpressionPattern o) {
      // An expression pattern adds nothing of its own and takes its context's expectations.
      List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode);

      for (SwiftExpectedTypeInfo type : types) {
        addType(type);
      }
    }

    @Override
    public void visitUnaryOperatorExpression(@NotNull SwiftUnaryOperatorExpression o) {
      // A null second argument selects unary mode, so only one-parameter overloads of the operator
      // contribute.
      fromOperatorSign(o.getOperatorSign(), null);
    }

    @Override
    public void visitBinaryExpression(@NotNull SwiftBinaryExpression o) {

      // The operator slot takes the expectations of the whole binary expression.
      if (myPlace == o.getBinaryOperator()) {
        fromExpectedTypesFor(o);
      }
      else {
        SwiftBinaryOperator operator = o.getBinaryOperator();
        // Assignment is handled by the operand types, not by overload resolution. The right side
        // expects the left side's type, but only when the left side is mutable. The left side gets
        // the right side's type as a covariant info unless it is UNKNOWN.
        if ("=".equals(operator.getText())) {
          if (myPlace == o.getRight()) {
            SwiftExpression left = o.getLeft();
            if (left.isMutable()) {
              fromExpression(left);
            }
          }
          else if (myPlace == o.getLeft()) {
            SwiftExpression right = o.getRight();
            if (right != null) {
              SwiftType type = right.getType();
              if (type != SwiftType.UNKNOWN) {
                addType(new SwiftCovariantExpectedTypeInfo(type));
              }
            }
          }
          // Returns so that the operator-overload path below is not taken for assignments.
          return;
        }
        else {
          // The flag is true only for the right operand, which selects parameter index 1; any
          // other slot uses index 0.
          fromOperatorSign(o.getBinaryOperator().getOperatorSign(), myPlace == o.getRight());
        }
      }
    }

    @Override
    public void visitTryExpression(@NotNull SwiftTryExpression o) {
      // try adds nothing of its own, so the operand takes the whole expression's expectations.
      fromExpectedTypesFor(o);
    }

    @Override
    public void visitConditionalExpression(@NotNull SwiftConditionalExpression o) {
      // The condition expects Bool; both branches take the expectations of the whole conditional
      // expression.
      if (myPlace == o.getCondition()) {
        addType(SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(SwiftCommonClassNames.getInstance(o).getSwiftBool(),
                                                                        SwiftResolveUtil.getVirtualFile(o), o.getProject()));
      }
      else {
        fromExpectedTypesFor(o);
      }
    }

    @Override
    public void visitLazyBinaryExpression(@NotNull SwiftLazyBinaryExpression o) {
      // Operands take the expectations of the whole lazy binary expression.
      fromExpectedTypesFor(o);
    }


    @Override
    public void visitAsExpression(@NotNull SwiftAsExpression o) {
      // The operand of a cast may have any type.
      anyType();
    }

    @Override
    public void visitIsExpression(@NotNull SwiftIsExpression o) {
      // The operand of a type check may have any type.
      anyType();
    }

    @Override
    public void visitArgumentList(@NotNull SwiftArgumentList o) {
      // Re-dispatches to the call or subscript owning the list, with myPlace unchanged.
      o.getParent().accept(this);
    }

    /**
     * Computes the expectations of one argument. With incomplete code in a call, overloads are
     * resolved directly from the argument prefix. Otherwise the list's expectations (function
     * types from call or subscript visits) are split: function types in calls go through
     * getExpectedItems, tuple types through argument-to-element mapping, and any other type
     * applies only to the first argument.
     */
    @Override
    public void visitArgument(@NotNull SwiftArgument o) {
      assert o.getParent() instanceof SwiftArgumentList;
      SwiftArgumentList argumentList = (SwiftArgumentList)o.getParent();

      // When the list's parent is not a SwiftCall, function-typed expectations are not split by
      // parameter.
      boolean isCall = argumentList.getParent() instanceof SwiftCall;

      if (myIncompleteCode) {
        PsiElement parent = argumentList.getParent();
        if (parent instanceof SwiftCall) {
          processCallArguments(o, (SwiftCall<?>)parent);
          return;
        }
      }

      List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(argumentList, myIncompleteCode);

      for (SwiftExpectedTypeInfo info : expectedTypes) {
        SwiftType variant = info.getType().resolveType();
        if (variant instanceof SwiftFunctionType && isCall) {
          SwiftFunctionDomainType domain = ((SwiftFunctionType)variant).getDomain();

          List<SwiftFunctionDomainType.ParameterItem> items = getExpectedItems(o, domain);
          for (SwiftFunctionDomainType.ParameterItem item : items) {
            fromFunctionParameter(item, null);
          }

        }
        else if (variant instanceof SwiftTupleType) {
          SwiftTupleType tuple = (SwiftTupleType)variant;
          SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myPlace);
          // The argument type covers arguments up to this one's index; the final flag is true only
          // for complete code.
          SwiftTupleType arguments = SwiftBuildingService.buildArgumentListType(argumentList, o.getIndex(), !myIncompleteCode);
          // Maps the argument tuple onto the expected tuple's elements using assignability checks;
          // null means no mapping was found and the candidate is skipped.
          SwiftCallArgumentMap mapping = tuple.mapTupleArguments(arguments, o, checker, true, true);

          if (mapping != null) {
            if (o.getExpression() != null) {
              int argIndex = o.getIndex();

              // One argument may be mappable to several elements, so each possible element type is
              // added.
              TIntArrayList parameterIndices = mapping.getPossibleParameters(argIndex);

              for (int i = 0; i < parameterIndices.size(); i++) {
                int parameterIndex = parameterIndices.get(i);
                SwiftSequencedType.Item parameter = tuple.get(parameterIndex);

                addType(new SwiftContravariantExpectedTypeInfo(parameter.getSwiftType()));
              }
            }
          }
        }
        else {
          // A non-function, non-tuple expectation applies to the first argument alone; later
          // arguments get nothing from it.
          if (o.getIndex() == 0) {
            addType(variant);
          }
        }
      }
    }

    /**
     * Finds the parameter type expected at argument o for each overload. It resolves overloads
     * using arguments up to o's index with generics erased, maps the argument prefix onto each
     * overload's parameters, and reads the parameter matched to the prefix's last element. For
     * f(a: Int, b: String...) with o second, the prefix has two items, getParameter(1) gives 1,
     * and String... is unwrapped to String.
     */
    private void processCallArguments(@NotNull final SwiftArgument o, @NotNull SwiftCall<?> call) {
      List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = ContainerUtil.map(
        call.multiResolve(o.getIndex(), !myIncompleteCode),
        SwiftResolveUtil::eraseGenerics
      );

      SwiftTupleType argumentPrefix = call.getArgumentType(o.getIndex(), !myIncompleteCode);
      SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(myPlace);

      for (SwiftSymbolResult<? extends SwiftSymbol> result : results) {
        SwiftFunctionType type = SwiftTypeUtil.getFunctionType(result);
        if (type == null) {
          continue;
        }

        SwiftExpression reference = call.getInvokedExpression();
        if (type instanceof SwiftImplicitSelfMethodType && reference instanceof SwiftReferenceExpression) {
          // An implicit-self method type is bound to the reference expression so its parameter
          // types are those seen through that reference.
          type = ((SwiftImplicitSelfMethodType)type).bindToReference((SwiftReferenceExpression)reference);
        }

        SwiftFunctionDomainType domain = type.getDomain();
        SwiftCallArgumentMap mapping = domain.mapTupleArguments(argumentPrefix, call, checker, true, true);
        if (mapping == null) {
          continue;
        }

        // The prefix ends at o, so its last element is o; -1 means o maps to no parameter in this
        // overload.
        int parameter = mapping.getParameter(argumentPrefix.itemCount() - 1);
        if (parameter == -1) {
          continue;
        }

        SwiftFunctionDomainType.ParameterItem item = domain.get(parameter);
        // Overloads whose parameter label at this position does not fit o's label are dropped.
        if (!hasApplicableArgumentLabel(item, parameter, o, mapping, argumentPrefix)) {
          continue;
        }

        SwiftType parameterType = item.getSwiftType();
        if (parameterType instanceof SwiftEllipsisType) {
          addType(((SwiftEllipsisType)parameterType).getComponentType());
        }
        else {
          addType(parameterType);
        }
      }
    }

    /**
     * Returns true when the argument's label equals the parameter's external name, with two absent
     * labels counting as equal. For a labeled variadic parameter, only the first argument in the
     * group carries the label, so the check also passes when any argument mapped into that
     * variadic group has the label: in f(values: 1, 2, x) the unlabeled x passes because argument
     * 0 is labeled values.
     */
    private static boolean hasApplicableArgumentLabel(@NotNull SwiftFunctionDomainType.ParameterItem item,
                                                      int index,
                                                      @NotNull SwiftArgument argument,
                                                      @NotNull SwiftCallArgumentMap mapping,
                                                      @NotNull SwiftTupleType argumentPrefix) {
      String argName = argument.getName();
      String itemName = item.getExternalName();

      if (Comparing.equal(itemName, argName)) {
        return true;
      }

      SwiftType type = item.getSwiftType();
      if (type instanceof SwiftEllipsisType && itemName != null) {
        ArgumentResult arguments = mapping.getMapping(index);

        if (arguments instanceof ArgumentResult.Variadic) {
          for (Integer argIndex : ((ArgumentResult.Variadic)arguments).getArguments()) {
            SwiftSequencedType.Item arg = argumentPrefix.get(argIndex);

            if (Comparing.equal(itemName, arg.getExternalName())) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Parentheses add nothing, so the inner expression takes the outer expectations.
     */
    @Override
    public void visitParenthesizedExpression(@NotNull SwiftParenthesizedExpression o) {
      fromExpectedTypesFor(o);
    }


    @Override
    public void visitReturnStatement(@NotNull SwiftReturnStatement o) {
      // The nearest control-flow owner decides what a return expects: a function, subscript or
      // initializer gives its declared result, a closure its result type, and getter clauses the
      // type of their variable annotation or subscript. Void results add nothing, because addType
      // drops them.
      PsiElement owner = PsiTreeUtil.getParentOfType(o, SwiftControlFlowOwner.class);

      if (owner instanceof SwiftCallableDeclaration) {
        fromCallable((SwiftCallableDeclaration)owner);
      }
      else if (owner instanceof SwiftClosureExpression) {
        // Strict mode keeps a Void result instead of widening it to Any, so the return gets no
        // expectation.
        fromClosure((SwiftClosureExpression)owner, true);
      }
      else if (owner instanceof SwiftModifierClause) {
        if (owner instanceof SwiftGetterClause) {
          fromGetterClause((SwiftGetterClause)owner);
        }
        else if (owner instanceof SwiftImplicitGetterClause) {
          PsiElement pparent = owner.getParent();
          if (pparent instanceof SwiftPatternInitializer) {
            fromPatternInitializer((SwiftPatternInitializer)pparent);
          }
          else if (pparent instanceof SwiftSubscriptDeclaration) {
            fromCallable((SwiftSubscriptDeclaration)pparent);
          }
        }
      }
      super.visitReturnStatement(o);
    }

    @Override
    public void visitClosureExpression(@NotNull SwiftClosureExpression o) {
      // A closure whose only statement is the place uses the closure's result type, with Void
      // widened to Any; any other statement in a closure may have any type.
      List<SwiftStatement> statements = o.getStatements();
      if (statements.size() == 1 && statements.get(0) == myPlace) {
        fromClosure(o, false);
      }
      else {
        anyType();
      }
    }

    /**
     * Widens a Void result to Any when not strict; otherwise the declared type is added, and
     * addType discards an exact Void.
     */
    private void typeOrAnyIfVoid(SwiftType declaredType, boolean strictReturnType) {
      if (declaredType.resolveType() == SwiftType.VOID && !strictReturnType) {
        anyType();
      }
      else {
        addType(declaredType);
      }
    }

    @Override
    public void visitExpressionList(@NotNull SwiftExpressionList o) {
      // Expression elements of an expression list may have any type.
      if (myPlace instanceof SwiftExpression) {
        anyType();
      }
    }

    @Override
    public void visitForStatement(@NotNull SwiftForStatement o) {
      // The condition expects Bool and the update clause any type; other slots add nothing.
      if (myPlace == o.getCondition()) {
        boolType();
      }
      else if (myPlace == o.getUpdate()) {
        anyType();
      }
    }

    /**
     * The place is the qualifier of a member reference. Each resolved member that has a containing
     * type contributes its substituted self type. When nothing resolves, Any is added so the
     * qualifier is not restricted.
     */
    @Override
    public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
      if (myPlace == o.getQualifier()) {
        List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = o.getSwiftReference().multiResolve(myIncompleteCode);
        for (SwiftSymbolResult<? extends SwiftSymbol> s : results) {
          SwiftSymbol symbol = s.getSymbol();
          SwiftSubstitutor substitutor = s.getSubstitutor();
          SwiftTypeSymbol self = substitutor.getSelf();

          if (self != null && symbol instanceof SwiftMemberSymbol) {
            // Members with no containing type give no self type to expect and are skipped.
            if (((SwiftMemberSymbol)symbol).getContainingTypeSymbol() == null) {
              continue;
            }
            addType(substitutor.substitute(self.getSwiftType()));
          }
        }

        if (results.isEmpty()) {
          addType(SwiftType.ANY);
        }
      }
    }

    @Override
    public void visitInoutExpression(@NotNull final SwiftInoutExpression o) {
      // Only inout expectations apply; each is unwrapped to its component, so a parameter of type
      // inout Int makes the operand expect Int.
      List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode);
      for (SwiftExpectedTypeInfo info : expectedTypes) {
        if (info.getType() instanceof SwiftInoutType) {
          addType(new SwiftContravariantExpectedTypeInfo(((SwiftInoutType)info.getType()).getComponent()));
        }
      }
    }


    private void fromGetterClause(@Nullable SwiftGetterClause getterClause) {
      if (getterClause != null) {
        // The getter's grandparent is the owning declaration: a pattern initializer yields its
        // annotated type, and a subscript yields its result type.
        PsiElement pparent = getterClause.getParent().getParent();
        if (pparent instanceof SwiftPatternInitializer) {
          fromPatternInitializer((SwiftPatternInitializer)pparent);
        }

        else if (pparent instanceof SwiftSubscriptDeclaration) {
          fromCallable((SwiftSubscriptDeclaration)pparent);
        }
      }
    }

    /**
     * Only annotated patterns give a type; an unannotated variable adds nothing.
     */
    private void fromPatternInitializer(@Nullable SwiftPatternInitializer patternInitializer) {
      if (patternInitializer != null) {
        SwiftPattern pattern = patternInitializer.getPattern();
        if (pattern instanceof SwiftTypeAnnotatedPattern) {
          SwiftTypeElement typeElement = ((SwiftTypeAnnotatedPattern)pattern).getTypeAnnotation().getTypeElement();
          if (typeElement != null) {
            addType(typeElement.getType());
          }
        }
      }
    }

    /**
     * Adds the closure's result type when the closure's type is a function type; otherwise nothing
     * is added.
     */
    private void fromClosure(@Nullable SwiftClosureExpression closure, boolean strictReturnType) {
      if (closure == null) {
        return;
      }

      SwiftType closureType = closure.getType();
      if (closureType instanceof SwiftFunctionType) {
        typeOrAnyIfVoid(((SwiftFunctionType)closureType).getImage(), strictReturnType);
      }
    }

    /**
     * Adds the result type declared by a function, subscript or initializer. For an initializer, a
     * failable one (optional image) expects an Optional of the nil type, so a return can carry
     * nil; a non-failable initializer sets the type to null and adds nothing.
     */
    private void fromCallable(@Nullable SwiftCallableDeclaration declaration) {
      SwiftCallableSymbol symbol = null;
      if (declaration instanceof SwiftFunctionDeclaration) {
        symbol = ((SwiftFunctionDeclaration)declaration).getSwiftSymbol();
      }
      else if (declaration instanceof SwiftSubscriptDeclaration) {
        symbol = ((SwiftSubscriptDeclaration)declaration).getSwiftSymbol();
      }
      else if (declaration instanceof SwiftInitializerDeclaration) {
        symbol = ((SwiftInitializerDeclaration)declaration).getSwiftSymbol();
      }

      if (symbol != null) {
        SwiftType type = symbol.getSwiftDeclaredType().getImage();
        if (symbol instanceof SwiftInitializerSymbol) {
          type = type instanceof SwiftOptionalType
                 ? new SwiftOptionalTypeImpl(SwiftType.NIL, SwiftResolveUtil.getVirtualFile(declaration), declaration.getProject())
                 : null;
        }
        addType(type);
      }
    }

    /**
     * Copies the infos found for o unchanged, so their covariant or contravariant kind is kept.
     */
    private void fromExpectedTypesFor(@NotNull PsiElement o) {
      for (SwiftExpectedTypeInfo info : SwiftExpectedTypeProvider.getExpectedTypes(o, myIncompleteCode)) {
        addType(info);
      }
    }

    /**
     * Adds the expression's type as is; UNKNOWN is not filtered here.
     */
    private void fromExpression(@Nullable SwiftExpression expression) {
      if (expression != null) {
        addType(expression.getType());
      }
    }

    private void fromAnnotation(@Nullable SwiftTypeAnnotation annotation) {
      if (annotation != null) {
        SwiftTypeElement typeElement = annotation.getTypeElement();
        if (typeElement != null) {
          addType(typeElement.getType());
        }
      }
    }

    /**
     * Substitution runs before variadic unwrapping so generics inside the element type are bound
     * first. With incomplete code, an unbound generic parameter is replaced by its first
     * supertype, so T: Comparable gives Comparable, or UNKNOWN when it has none.
     */
    private void fromFunctionParameter(@Nullable SwiftFunctionDomainType.ParameterItem parameter, @Nullable SwiftSubstitutor substitutor) {
      if (parameter == null) {
        return;
      }

      SwiftType swiftType = parameter.getSwiftType();
      if (substitutor != null) {
        swiftType = substitutor.substitute(swiftType);
      }

      if (swiftType instanceof SwiftEllipsisType) {
        swiftType = ((SwiftEllipsisType)swiftType).getComponentType();
      }

      if (swiftType instanceof SwiftClassType) {
        SwiftTypeSymbol symbol = ((SwiftClassType)swiftType).resolveToSymbol();

        if (symbol instanceof SwiftGenericSymbol && myIncompleteCode) {
          swiftType = symbol.getSuperTypes().isEmpty() ? SwiftType.UNKNOWN : symbol.getSuperTypes().get(0);
        }
      }

      addType(new SwiftContravariantExpectedTypeInfo(swiftType));
    }

    /**
     * useSecondParameter is null for unary, false for a left operand, and true for a right
     * operand; these give domain size 1 with index 0, 2 with index 0, and 2 with index 1.
     * Overloads with another arity are skipped, so a sign shared by prefix and infix forms only
     * uses the matching form.
     */
    private void fromOperatorSign(@Nullable SwiftOperatorSign sign, @Nullable Boolean useSecondParameter) {
      if (sign == null) {
        return;
      }

      boolean isBinary = useSecondParameter != null;
      boolean doUseSecond = isBinary && useSecondParameter;
      int expectedDomainSize = isBinary ? 2 : 1;
      int index = doUseSecond ? 1 : 0;

      List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = resolveOperatorSign(sign, index);
      for (SwiftSymbolResult<? extends SwiftSymbol> resolveResult : results) {
        SwiftFunctionType type = SwiftTypeUtil.getFunctionType(resolveResult);

        if (type != null) {
          SwiftFunctionDomainType domain = type.getDomain();
          if (domain.itemCount() == expectedDomainSize) {
            fromFunctionParameter(domain.get(index), resolveResult.getSubstitutor());
          }
        }
      }
    }

    @NotNull
    private List<? extends SwiftSymbolResult<? extends SwiftSymbol>> resolveOperatorSign(@NotNull SwiftOperatorSign sign, int index) {
      // Complete code uses plain multi-resolution. Incomplete code resolves through a callable
      // reference by name and operand index, collecting every batch; the processor returns true to
      // keep going. A non-callable reference yields an empty list.
      if (!myIncompleteCode) {
        return sign.getSwiftReference().multiResolve(false);
      }

      SwiftReference<? extends SwiftSymbol> reference = sign.getSwiftReference();
      if (!(reference instanceof SwiftCallableReference)) {
        return Collections.emptyList();
      }

      List<SwiftSymbolResult<? extends SwiftSymbol>> results = ContainerUtil.newArrayList();
      ((SwiftCallableReference)reference).multiResolve(reference.getText(), index, false, resolved -> {
        results.addAll(resolved);
        return true;
      });

      return results;
    }

    /**
     * Null types are ignored; others are wrapped as contravariant expectations.
     */
    private void addType(@Nullable SwiftType type) {
      if (type != null) {
        addType(new SwiftContravariantExpectedTypeInfo(type));
      }
    }

    private void addType(@NotNull SwiftExpectedTypeInfo type) {
      // Drops only the exact VOID instance; this is the single point where every added type
      // passes.
      if (type.getType() == SwiftType.VOID) {
        return;
      }

      myTypeList.add(type);
    }

    /**
     * Returns the parameters argument may fill. The matched parameter comes first; a named
     * argument or a non-optional parameter gets only that one. An unnamed argument at an optional
     * parameter may also fill later ones, so each following parameter with a non-empty internal
     * name is added up to and including the first non-optional one. For f(a: Int = 0, b: Int = 1,
     * c: Int), an unnamed argument at a gives a, b and c. With no matching parameter, the list is
     * empty.
     */
    @NotNull
    private static List<SwiftFunctionDomainType.ParameterItem> getExpectedItems(@NotNull SwiftArgument argument,
                                                                                @NotNull SwiftFunctionDomainType type) {
      List<SwiftFunctionDomainType.ParameterItem> result = new ArrayList<SwiftFunctionDomainType.ParameterItem>();
      int currentParameterIndex = SwiftResolveUtil.getFunctionParameterIndexByArgument(argument, type);
      if (currentParameterIndex != -1) {
        assert currentParameterIndex < type.itemCount();
        SwiftFunctionDomainType.ParameterItem currentParameter = type.get(currentParameterIndex);
        assert currentParameter != null;

        result.add(currentParameter);
        if (argument.isNamed() || !currentParameter.isOptional()) {
          return result;
        }

        boolean currentParameterReached = false;
        for (SwiftFunctionDomainType.ParameterItem item : type.getItems()) {
          // The flag is tested before it is set, so the current parameter is not added a second
          // time.
          if (currentParameterReached) {
            if (!StringUtil.isEmpty(item.getInternalName())) {
              result.add(item);
            }

            // The first non-optional parameter after the current one ends the run, since no
            // argument can skip over it.
            if (!item.isOptional()) {
              break;
            }
          }
          if (item == currentParameter) {
            currentParameterReached = true;
          }
        }
      }

      return result;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SwiftExpectedTypeInfo> getExpectedTypes() {
      return myTypeList;
    }
  }
}
