/*
 * Computes the Swift type of a literal expression, first finding a nominal type (Int, Double,
 * String, Bool or the nil type) from the literal's token through a static token-to-name table.
 * getType then checks whether the context accepts that nominal type: always when the literal is a
 * qualifier, callee or subscript base, otherwise when recursive inference accepts the nominal type
 * against the single expected type. If not, it adds a synthetic generic parameter bounded by the
 * matching literal-convertible protocol and lets recursive inference replace it. Both inference
 * attempts use the symbols manager's resolve context and fall back to the nominal type.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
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
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftLiteralExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftLiteralExpressionImpl extends SwiftExpressionImpl implements SwiftLiteralExpression {
  public SwiftLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  /**
   * Maps a literal token's element type to the qualified name of its nominal type; filled once in
   * the static block and only read afterwards, by createReference.
   */
  private static final Map<IElementType, String> NAMES;

  static {
    Map<IElementType, String> map = ContainerUtil.newHashMap();

    // Hmmm... Do we need mapping here?
    map.put(SwiftParserTypes.FLOATING_POINT_LITERAL_DEC, "Swift.Double");
    map.put(SwiftParserTypes.FLOATING_POINT_LITERAL_HEX, "Swift.Double");
    map.put(SwiftParserTypes.BINARY_LITERAL, "Swift.Int");
    map.put(SwiftParserTypes.OCTAL_LITERAL, "Swift.Int");
    map.put(SwiftParserTypes.DECIMAL_LITERAL, "Swift.Int");
    map.put(SwiftParserTypes.HEXADECIMAL_LITERAL, "Swift.Int");
    map.put(SwiftParserTypes.HEXADECIMAL_LITERAL, "Swift.Int");

    map.put(SwiftParserTypes.STRING, "Swift.String");
    map.put(SwiftParserTypes.STRING_INTERPOLATION, "Swift.String");

    map.put(SwiftParserTypes.TRUE, "Swift.Bool");
    map.put(SwiftParserTypes.FALSE, "Swift.Bool");

    map.put(SwiftParserTypes.FILE, "Swift.String");
    map.put(SwiftParserTypes.LINE, "Swift.Int");
    map.put(SwiftParserTypes.COLUMN, "Swift.Int");
    map.put(SwiftParserTypes.FUNCTION, "Swift.String");

    NAMES = map;
  }

  @NotNull
  @Override
  public SwiftType getType() {
    // The result goes through the symbols manager's getType with this lambda as the compute
    // function, and the lambda receives the element as expr, hence the casts back to this class.
    // The nominal type is computed before the try so the catch can still return it.
    return getSymbolsManager().getType(this, expr -> {
      SwiftType nominalType = ((SwiftLiteralExpressionImpl)expr).getNominalLiteralType();
      try {
        if (isNominalTypeExpected(expr, nominalType)) {
          return nominalType;
        }
        return ((SwiftLiteralExpressionImpl)expr).doInferLiteralType(nominalType);
      } catch (TooComplexInferenceException e) {
        return nominalType;
      }
    });
  }

  /**
   * Returns true at once when the literal is the receiver of a member access, call or subscript,
   * since those positions give no expected type to convert to. Otherwise it runs recursive
   * inference with a value that has no generic variables, so a non-null substitutor only means the
   * nominal type satisfied the conformance equation against the expected type.
   */
  public static boolean isNominalTypeExpected(@NotNull SwiftExpression expression, @NotNull SwiftType nominalType) {
    PsiElement parent = expression.getParent();
    if((parent instanceof SwiftReferenceExpression && ((SwiftReferenceExpression)parent).getQualifier() == expression) ||
       (parent instanceof SwiftCallExpression && ((SwiftCallExpression)parent).getInvokedExpression() == expression) ||
       (parent instanceof SwiftSubscriptExpression && ((SwiftSubscriptExpression)parent).getInvokedExpression() == expression)) {
       return true;
    }
    RecursiveResolveContext context = expression.getSymbolsManager().getResolveContext(false);
    return context.tryRecursiveGenericInference(expression, new NominalTypeValue(expression, nominalType), CacheKind.type) != null;
  }

  @NotNull
  private SwiftType doInferLiteralType(@NotNull SwiftType nominalType) {
    SwiftClassType literalConvertible = buildLiteralConvertible(nominalType);
    // A null here means the nominal type has no literal-convertible protocol (or did not resolve),
    // so there is nothing to infer.
    if (literalConvertible == null) {
      return nominalType;
    }
    ExpectedTypeGenericVariableValue value = new ExpectedTypeGenericVariableValue(literalConvertible);
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    SwiftSubstitutor substitutor = context.tryRecursiveGenericInference(this, value, CacheKind.type);
    if (substitutor != null) {
      return substitutor.substitute(value.myVariable.getOriginalGenericParameter());
    }
    return nominalType;
  }

  @NotNull
  private SwiftType getNominalLiteralType() {
    VirtualFile file = SwiftResolveUtil.getVirtualFile(this);
    Project project = getProject();
    PsiElement first = getFirstChild();
    // a literal made of several tokens is typed as a floating point literal
    if (first != getLastChild()) {
      return createReference(file, project, SwiftParserTypes.FLOATING_POINT_LITERAL_DEC);
    }
    else {
      IElementType type = first.getNode().getElementType();
      if (type == SwiftParserTypes.NIL) {
        return SwiftType.NIL;
      }
      return createReference(file, project, type);
    }
  }

  @NotNull
  private static SwiftType createReference(VirtualFile file, Project project, IElementType type) {
    String name = NAMES.get(type);
    return SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(name, file, project);
  }

  /**
   * Wraps a fixed nominal type for recursive inference; it declares no generic variables and an
   * empty original substitutor, so inference can only test its single conformance equation.
   */
  private static class NominalTypeValue implements GenericValue<SwiftType> {
    @NotNull private final SwiftType myNominalType;
    @NotNull private final SwiftExpression myExpression;
    @NotNull private final Equation myEquation;


    public NominalTypeValue(@NotNull SwiftExpression expression, @NotNull SwiftType nominalType) {
      myNominalType = nominalType;
      myExpression = expression;
      // The expected type is computed lazily and is used only when the provider returns exactly
      // one candidate; with zero or several candidates the equation's target is UNKNOWN.
      myEquation = new LazyTypeEquation(
        myNominalType, () -> {
          List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(myExpression, false);
          if (types.size() == 1) {
            return types.get(0).getType();
          }
          return SwiftType.UNKNOWN;
        }, myExpression, Relation.conforms);
    }

    @Override
    public SwiftType getValue() {
      return myNominalType;
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      return SwiftSubstitutor.EMPTY;
    }

    @Nullable
    @Override
    public PsiElement getContext() {
      return myExpression;
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      return Collections.singletonList(myEquation);
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      return Collections.emptyList();
    }
  }

  /**
   * Inner class because it names the enclosing literal as the owner of its synthetic generic
   * parameter, as the source of expected types and as its context.
   */
  private class ExpectedTypeGenericVariableValue implements GenericValue<SwiftType> {
    /**
     * Public so doInferLiteralType can read its original generic parameter and apply the inference
     * substitutor to it.
     */
    @NotNull public final GenericVariable myVariable;
    @NotNull private final Equation myEquation;

    public ExpectedTypeGenericVariableValue(@NotNull SwiftClassType literalConvertible) {
      // Creates a synthetic generic parameter named "l" whose only supertype is the
      // literal-convertible protocol, so inference can bind it only to types meeting that bound.
      SwiftGenericParameterSymbol generic = new SwiftGenericParameterSymbol(SwiftResolveUtil.props("l", SwiftLiteralExpressionImpl.this, SwiftDeclarationKind.genericParameter));
      generic.setSuperClasses(Collections.singletonList(literalConvertible));
      myVariable = new GenericVariable(generic);
      // Same single-expected-type rule as NominalTypeValue, but the left side is the generic
      // variable, so inference solves for the variable instead of checking a fixed type.
      myEquation = new LazyTypeEquation(myVariable.getSwiftType(), () -> {
        List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(SwiftLiteralExpressionImpl.this, false);
        if (types.size() == 1) {
          return types.get(0).getType();
        }
        return SwiftType.UNKNOWN;
      }, SwiftLiteralExpressionImpl.this, Relation.conforms);
    }

    @Override
    public SwiftType getValue() {
      return myVariable.getSwiftType();
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return Collections.singletonList(myVariable);
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      return SwiftSubstitutor.EMPTY;
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      return Collections.singletonList(myEquation);
    }


    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      return Collections.emptyList();
    }

    @Nullable
    @Override
    public PsiElement getContext() {
      return SwiftLiteralExpressionImpl.this;
    }
  }

  @Nullable
  private SwiftClassType buildLiteralConvertible(@NotNull SwiftType literalType) {
    SwiftCommonClassNames names = SwiftCommonClassNames.getInstance(this);

    if (literalType == SwiftType.NIL) {
      return createType(names.getSwiftNilLiteralConvertible());
    }

    SwiftTypeSymbol symbol = SwiftTypeUtil.resolveClassTypeSymbol(literalType);
    if (symbol == null) {
      return null;
    }
    String name = symbol.getQualifiedName();

    if (names.getSwiftString().equals(name)) {
      return createType(names.getSwiftStringLiteralConvertible());
    }

    if (names.getSwiftInt().equals(name)) {
      return createType(names.getSwiftIntegerLiteralConvertible());
    }

    if (names.getSwiftDouble().equals(name)) {
      return createType(names.getSwiftFloatLiteralConvertible());
    }

    if (names.getSwiftBool().equals(name)) {
      return createType(names.getSwiftBooleanLiteralConvertible());
    }

    return null;
  }

  @NotNull
  private SwiftClassType createType(@NotNull String qname) {
    VirtualFile file = SwiftResolveUtil.getVirtualFile(this);
    Project project = getProject();
    SwiftGlobalTypeReferenceImpl reference = SwiftGlobalTypeReferenceImpl.createQualifiedReferenceForTopLevelClass(qname, file, project);
    return SwiftReferenceClassTypeImpl.createFromReference(reference);
  }
}
