/*
 * Works out the Swift type of a literal expression such as a number, string, boolean, nil or one
 * of the special tokens in NAMES. The nominal type comes from the literal's token type. inferType
 * keeps the nominal type when the literal sits in a member, call or subscript head, or when an
 * expected-type equation for it can be solved. Otherwise doInferLiteralType tries each matching
 * ExpressibleBy protocol in order, solving for a synthetic generic variable that must conform to
 * it and match the expected type. If no protocol yields a type, or inference gets too complex, the
 * nominal type is used.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.ContributedReferenceHost;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.ConformsRequirementEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftLiteralExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.*;

public abstract class SwiftLiteralExpressionImpl extends SwiftExpressionGenImpl implements SwiftLiteralExpression,
                                                                                                 ContributedReferenceHost
{
  public SwiftLiteralExpressionImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Maps each literal token type to the qualified name of its default type. NIL has no entry
   * because getNominalType and getExpressibleByLiteralTypeName handle it before any lookup; any
   * other unmapped token type makes getTypeName throw.
   */
  private static final Map<IElementType, String> NAMES = ContainerUtil.newHashMap(
    Pair.create(FLOATING_POINT_LITERAL_DEC, "Swift.Double"),
    Pair.create(FLOATING_POINT_LITERAL_HEX, "Swift.Double"),
    Pair.create(BINARY_LITERAL, "Swift.Int"),
    Pair.create(OCTAL_LITERAL, "Swift.Int"),
    Pair.create(DECIMAL_LITERAL, "Swift.Int"),
    Pair.create(HEXADECIMAL_LITERAL, "Swift.Int"),
    Pair.create(STRING, "Swift.String"),
    Pair.create(TRUE, "Swift.Bool"),
    Pair.create(FALSE, "Swift.Bool"),

    Pair.create(FILE, "Swift.String"),
    Pair.create(FILE_PATH, "Swift.String"),
    Pair.create(FILE_ID, "Swift.String"),

    Pair.create(LINE, "Swift.Int"),
    Pair.create(COLUMN, "Swift.Int"),

    Pair.create(FUNCTION, "Swift.String")
  );

  /**
   * Maps a default type name to the protocol a contextual type must adopt to take that literal.
   * Every value in NAMES appears here as a key.
   */
  private static final Map<String, String> EXPRESSIBLE_BY_NAMES = ContainerUtil.newHashMap(
    Pair.create("Swift.String", "Swift.ExpressibleByStringLiteral"),
    Pair.create("Swift.Int", "Swift.ExpressibleByIntegerLiteral"),
    Pair.create("Swift.Double", "Swift.ExpressibleByFloatLiteral"),
    Pair.create("Swift.Bool", "Swift.ExpressibleByBooleanLiteral")
  );

  /**
   * Reads the first literal token child of the node. A decimal literal directly followed by a dot
   * and another decimal literal is reported as a decimal floating-point literal. It returns null
   * when the node has no literal child.
   */
  @Nullable
  @Override
  public IElementType getElementType() {
    final ASTNode node = getNode();
    final ASTNode literal = node.findChildByType(SwiftTokenTypes.LITERALS);
    final IElementType elementType = literal != null ? literal.getElementType() : null;
    // For text like 1.5 the tokens are DECIMAL_LITERAL, DOT, DECIMAL_LITERAL, so the literal
    // counts as a Double rather than an Int.
    if (elementType == DECIMAL_LITERAL) {
      final ASTNode next = literal.getTreeNext();
      if (next != null && next.getElementType() == DOT) {
        final ASTNode next2 = next.getTreeNext();
        if (next2 != null && next2.getElementType() == DECIMAL_LITERAL)
          return FLOATING_POINT_LITERAL_DEC;
      }
    }
    return elementType;
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    final SwiftType nominalType = getNominalType();

    try {
      // if the literal is in a nominal type position or its nominal type is expected, the nominal type is trusted
      // without searching through the expressible-by-literal protocols
      if (nominalType != SwiftType.NIL && isNominalTypeExpected(this, nominalType))
        return nominalType;

      return doInferLiteralType(nominalType);
    }
    catch (TooComplexInferenceException e) {
      return nominalType;
    }
  }

  /**
   * A generic value with no generic variables and a single expected-type equation. It is used only
   * to test whether the literal's context accepts its nominal type.
   */
  private static class NominalTypeValue implements GenericValue<SwiftType, SwiftSubstitutor>
  {
    @NotNull final private Equation myEquation;
    @NotNull final private SwiftType myNominalType;

    NominalTypeValue(@NotNull SwiftExpression expression, @NotNull SwiftType nominalType)
    {
      myNominalType = nominalType;
      myEquation = new SwiftExpectedTypeEquation(myNominalType, Collections.emptySet(), expression, "literal nominal expected type");
    }

    @Override
    public SwiftType getValue() { return myNominalType; }

    @NotNull
    @Override
    public Set<GenericVariable> getGenericVariables() { return Collections.emptySet(); }
    @NotNull
    @Override
    public List<Equation> getEquations() { return Collections.singletonList(myEquation); }
    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() { return Collections.emptyList(); }

    /**
     * Returns the substitutor unchanged. isNominalTypeExpected looks only at whether inference
     * produced a non-null result.
     */
    @Override
    public SwiftSubstitutor inferResult(@NotNull SwiftSubstitutor substitutor) { return substitutor; }
  }

  /**
   * Tries the protocols in the order getExpressibleByLiteralTypeName lists them, and the first one
   * that infers a type wins. For "a", ExpressibleByUnicodeScalarLiteral is tried before the
   * grapheme-cluster and string protocols. An empty protocol list returns the nominal type
   * straight away.
   */
  @NotNull
  private SwiftType doInferLiteralType(@NotNull SwiftType nominalType)
  {
    for (final SwiftClassType expressibleByLiteralType : buildExpressibleByLiteralType()) {
      final ExpectedTypeGenericVariableValue value =
        new ExpectedTypeGenericVariableValue(expressibleByLiteralType, this);
      // Each protocol attempt gets the resolve context again and runs its own recursive inference.
      final RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
      final SwiftType inferred = context.tryRecursiveGenericInference(this, value, CacheKind.type);
      if (inferred != null)
        return inferred;
    }
    return nominalType;
  }

  /**
   * Answers true at once for nominal-type positions. Otherwise it asks the recursive resolver
   * whether the expected-type equation for the nominal type has a solution. This may throw
   * TooComplexInferenceException, which inferType catches.
   */
  public static boolean isNominalTypeExpected(
    @NotNull SwiftExpression expression,
    @NotNull SwiftType nominalType) throws TooComplexInferenceException
  {
    if (isInNominalTypePosition(expression)) {
      return true;
    }
    final RecursiveResolveContext context = expression.getSymbolsManager().getResolveContext(false);
    final SwiftType inferred = context.tryRecursiveGenericInference(expression,
                                                                    new NominalTypeValue(expression, nominalType),
                                                                    CacheKind.type);
    return inferred != null;
  }

  // the expression is the qualifier of a member reference or the callee of a call or subscript, e.g.
  // 1.description
  // "abc".count
  public static boolean isInNominalTypePosition(@NotNull SwiftExpression expression) {
    final PsiElement parent = expression.getParent();
    return (parent instanceof SwiftReferenceExpression && ((SwiftReferenceExpression) parent).getQualifier() == expression) ||
           (parent instanceof SwiftCallExpression && ((SwiftCallExpression) parent).getInvokedExpression() == expression) ||
           (parent instanceof SwiftSubscriptExpression && ((SwiftSubscriptExpression) parent).getInvokedExpression() == expression);
  }

  /**
   * Maps a missing literal token to UNKNOWN and nil to SwiftType.NIL. Every other token type is
   * resolved through NAMES into a class type created in this element's context.
   */
  @NotNull
  @Override
  public SwiftType getNominalType() {
    final IElementType elementType = getElementType();
    if (elementType == null) {
      return SwiftType.UNKNOWN;
    }
    if (elementType == SwiftParserTypes.NIL) {
      return SwiftType.NIL;
    }
    return createType(getTypeName(elementType));
  }

  /**
   * Logs the unmapped token type and then throws, so callers never get a null name.
   */
  @NotNull
  private static String getTypeName(@NotNull IElementType elementType)
  {
    final String name = NAMES.get(elementType);
    if (name == null) {
      OCLog.LOG.error("element not mapped to type: " + elementType);
      throw new AssertionError();
    }
    return name;
  }

  /**
   * Turns the protocol names into class types in list order, keeping the order that
   * doInferLiteralType relies on.
   */
  @NotNull
  private List<SwiftClassType> buildExpressibleByLiteralType()
  {
    return ContainerUtil.map(getExpressibleByLiteralTypeName(), (name) -> createType(name));
  }

  /**
   * Picks candidate protocols from the token type. Nil maps to ExpressibleByNilLiteral and an
   * interpolated string maps to ExpressibleByStringInterpolation. Other strings map to the
   * grapheme-cluster and string protocols, with the unicode-scalar protocol added first when the
   * content qualifies. Any other literal maps through its default type. A missing token gives an
   * empty list.
   */
  @NotNull
  private List<String> getExpressibleByLiteralTypeName() {
    final IElementType elementType = getElementType();
    if (elementType == null)
      return Collections.emptyList();

    if (elementType == SwiftParserTypes.NIL)
      return Collections.singletonList("Swift.ExpressibleByNilLiteral");

    if (elementType == SwiftParserTypes.STRING) {
      // Relies on the string element being the first child of a STRING literal expression.
      final SwiftString string = (SwiftString)getFirstChild();
      if (string.isInterpolation()) {
        return Collections.singletonList("Swift.ExpressibleByStringInterpolation");
      }
      else {
        final String text = string.getContent();
        // Pattern.matches must match the whole content, so it holds only for exactly one
        // non-whitespace character. "a" gets three protocols, while "ab" and " " get two.
        if (Pattern.matches("\\S", text)) {
          return Arrays.asList("Swift.ExpressibleByUnicodeScalarLiteral",
                               "Swift.ExpressibleByExtendedGraphemeClusterLiteral",
                               "Swift.ExpressibleByStringLiteral");
        }
        else {
          return Arrays.asList("Swift.ExpressibleByExtendedGraphemeClusterLiteral",
                               "Swift.ExpressibleByStringLiteral");
        }
      }
    }
    else {
      // For example, a LINE token maps to Swift.Int, which maps to
      // Swift.ExpressibleByIntegerLiteral.
      final String expressibleByType = EXPRESSIBLE_BY_NAMES.get(getTypeName(elementType));
      return (expressibleByType != null) ? Collections.singletonList(expressibleByType) : Collections.emptyList();
    }
  }

  @NotNull
  private SwiftClassType createType(@NotNull String qname) {
    return SwiftTypeFactory.getInstance().createClassType(qname, this);
  }

  /**
   * Returns only references contributed for this element through PsiReferenceService.
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    return PsiReferenceService.getService().getContributedReferences(this);
  }

  /**
   * Represents the unknown literal type as a fresh generic variable bounded by one ExpressibleBy
   * protocol. The solver must satisfy both the expected-type equation and the conformance
   * equation. The solved binding of that variable is the inferred type.
   */
  private static class ExpectedTypeGenericVariableValue implements GenericValue<SwiftType, SwiftType>
  {
    @NotNull final private GenericVariable myVariable;
    @NotNull final private List<Equation> myEquations;
    @NotNull final private Set<GenericVariable> myVariables;

    ExpectedTypeGenericVariableValue(
      @NotNull SwiftClassType expressibleByLiteralType,
      @NotNull SwiftLiteralExpressionImpl expression)
    {
      myEquations = new ArrayList<>();

      // A synthetic generic parameter named "l" is attached to the expression, with the protocol
      // as its only bound.
      final SwiftGenericParameterSymbol generic = new SwiftSyntheticGenericParameterSymbol(
        SwiftResolveUtil.props("l", expression),
        Collections.singletonList(expressibleByLiteralType)
      );

      myVariable = new GenericVariable(generic);
      final SwiftClassType genericType = SwiftTypeFactory.getInstance().createClassType(myVariable);

      final IElementType elementType = expression.getElementType();
      myVariables = Collections.singleton(myVariable);
      // The boolean argument is false only for nil literals. The variable is the only generic
      // variable this equation may solve.
      myEquations.add(new SwiftExpectedTypeEquation(genericType, myVariables, expression, elementType != SwiftParserTypes.NIL, "literal expected type"));
      // Requires the solved type to conform to the protocol, using an empty substitutor.
      myEquations.add(new ConformsRequirementEquation(genericType, expressibleByLiteralType, SwiftSubstitutor.EMPTY, expression, "expressible by literal conformance"));
    }

    @Override
    public SwiftType getValue() { return myVariable.getSwiftType(); }

    @NotNull
    @Override
    public Set<GenericVariable> getGenericVariables() { return myVariables; }
    @NotNull
    @Override
    public List<Equation> getEquations() { return myEquations; }
    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() { return Collections.emptyList(); }

    /**
     * Returns whatever type the solver bound to the variable.
     */
    @Override
    public SwiftType inferResult(@NotNull final SwiftSubstitutor substitutor) {
      return substitutor.substitute(myVariable);
    }
  }
}
