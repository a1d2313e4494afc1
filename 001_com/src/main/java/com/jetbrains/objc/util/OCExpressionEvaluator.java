/*
 * Folds expressions from the C-family syntax tree into constant results without running code. A
 * private visitor walks each expression, recursing through operands, and hands literal values,
 * operators and fallbacks to a pluggable Evaluator strategy. The strategies compute an Integer or
 * Boolean value, whether a value is known non-negative, or whether an expression acts like a null
 * pointer. Each strategy instance is shared across one evaluation's recursion and caches values
 * per resolved symbol and type substitution. Static helpers parse character and integer literals
 * and work out enum constant values from their position and the nearest preceding initializer.
 */
package com.jetbrains.objc.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.lang.editor.liveTemplates.OCTemplatesUtil;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBinaryExpression;
import com.jetbrains.cidr.lang.psi.OCCallExpression;
import com.jetbrains.cidr.lang.psi.OCCastExpression;
import com.jetbrains.cidr.lang.psi.OCCompoundInitializer;
import com.jetbrains.cidr.lang.psi.OCConditionalExpression;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCReferenceExpression;
import com.jetbrains.cidr.lang.psi.OCSizeofExpression;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.psi.OCUnaryExpression;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.OCMemorization;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbolKind;
import com.jetbrains.cidr.lang.symbols.OCSymbolReference;
import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCTypeParameterValueSymbol;
import com.jetbrains.cidr.lang.types.OCConstantTypeArgument;
import com.jetbrains.cidr.lang.types.OCExpressionArgument;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCPointerType;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCTypeArgument;
import com.jetbrains.cidr.lang.types.OCUnknownType;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCParenthesesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExpressionEvaluator {
  private static final Logger logger = Logger.getInstance("#com.jetbrains.objc.lang.OCConstantIntegerExpressionEvaluator");

  private OCExpressionEvaluator() {
  }

  /**
   * Strategy that turns leaves and operators into results of type T; a null argument or result
   * means the value is unknown.
   */
  public interface Evaluator<T> {
    @Nullable
    T evalInteger(Integer i);

    @Nullable
    T evalBool(Boolean bool);

    @Nullable
    T evalNullptr();

    @Nullable
    T evalDefault(OCExpression expression);

    @Nullable
    T evalBinary(OCElementType operation, @Nullable T left, @Nullable T right);

    @Nullable
    T evalUnary(OCElementType operation, @Nullable T operand);

    @Nullable
    T evalConditional(@Nullable T positive, @Nullable T negative);
  }

  /**
   * Evaluator that remembers each referenced symbol's result so a symbol seen again during one
   * evaluation is looked up instead of evaluated again.
   */
  public static abstract class CachingEvaluator<T> implements Evaluator<T> {
    /**
     * Cap on substitutions recorded per symbol; once reached, contains reports the symbol as
     * known, which stops further evaluation of it.
     */
    private static final int MAX_SUBSTITUTIONS = 500;

    /**
     * Results keyed by symbol plus the substitution in effect, so a template constant can hold a
     * different value under each set of template arguments.
     */
    private Map<Pair<OCSymbol, OCTypeSubstitution>, T> valueCache = new HashMap<Pair<OCSymbol, OCTypeSubstitution>, T>();
    /**
     * Substitutions recorded per symbol, used only to enforce MAX_SUBSTITUTIONS.
     */
    private MostlySingularMultiMap<OCSymbol, OCTypeSubstitution> substitutionsBySymbol = new MostlySingularMultiMap<OCSymbol, OCTypeSubstitution>();
    /**
     * Resolution context used for lookups; evaluateConstDeclarator swaps it temporarily, which
     * also changes the cache keys built while it is swapped.
     */
    private OCMemorization memorization;

    protected CachingEvaluator() {
    }

    protected CachingEvaluator(@Nullable OCMemorization memo) {
      memorization = memo;
    }

    /**
     * A declarator symbol's own substitution is composed with the context's; any other symbol,
     * including null, starts from the identity substitution.
     */
    private OCTypeSubstitution computeSubstitution(OCSymbol symbol) {
      OCTypeSubstitution sub = symbol instanceof OCDeclaratorSymbol ?
                               ((OCDeclaratorSymbol)symbol).getSubstitution() : OCTypeSubstitution.ID;
      return (memorization == null) ? sub : OCTypeSubstitution.compose(sub, memorization.getSubstitution(), false, memorization);
    }

    /**
     * A null symbol is still cached, under the identity-based key, but is not counted toward
     * MAX_SUBSTITUTIONS.
     */
    protected void cache(@Nullable OCSymbol symbol, @Nullable T result) {
      final OCTypeSubstitution sub = computeSubstitution(symbol);
      valueCache.put(Pair.create(symbol, sub), result);
      if (symbol != null) {
        substitutionsBySymbol.add(symbol, sub);
      }
    }

    /**
     * True when a value, possibly null, is cached for the current key, or when the symbol has
     * reached the substitution cap.
     */
    protected boolean contains(@Nullable OCSymbol symbol) {
      final OCTypeSubstitution sub = computeSubstitution(symbol);
      return valueCache.containsKey(Pair.create(symbol, sub)) ||
             symbol != null && ((List<OCTypeSubstitution>)substitutionsBySymbol.get(symbol)).size() >= MAX_SUBSTITUTIONS;
    }

    /**
     * Null either when the cached value is null or when contains returned true only because of the
     * cap.
     */
    @Nullable
    protected T get(@Nullable OCSymbol symbol) {
      return valueCache.get(Pair.create(symbol, computeSubstitution(symbol)));
    }

    @Nullable
    public OCMemorization getContext() {
      return memorization;
    }
  }

  /**
   * Computes an Integer or Boolean value; null means the value is not a compile-time constant
   * here.
   */
  public static class ValueEvaluator extends CachingEvaluator<Object> {
    public ValueEvaluator() {}

    public ValueEvaluator(PsiElement context) {
      super(new OCMemorization(context));
    }

    public ValueEvaluator(@Nullable OCMemorization memorization) {
      super(memorization);
    }

    @Override
    public Integer evalDefault(OCExpression e) {
      return null;
    }

    /**
     * The visitor never passes the condition, so a conditional never gets a value here even when
     * both branches agree.
     */
    @Override
    public @Nullable Object evalConditional(Object positive, Object negative) {
      return null;
    }

    @Override
    public Object evalInteger(Integer i) {
      return i;
    }

    @Override
    public Object evalBool(Boolean i) {
      return i;
    }

    @Override
    public Object evalNullptr() {
      // Null pointer literals count as the integer 0.
      return 0;
    }

    @Override
    @Nullable
    public Object evalBinary(OCElementType operation, Object left, Object right) {
      // Short-circuit on the left operand: a truthy left for || or a zero/false left for && is
      // returned unchanged, even if the right side is unknown; 5 || x yields 5 itself.
      if (operation == OCTokenTypes.OROR && left != null && !left.equals(0) && !left.equals(Boolean.FALSE) ||
          operation == OCTokenTypes.ANDAND && left != null && (left.equals(0) || left.equals(Boolean.FALSE)))
      {
        return left;
      }
      // Same short-circuit on the right, so x && 0 yields 0 even when x is unknown.
      if (operation == OCTokenTypes.OROR && right != null && !right.equals(0) && !right.equals(Boolean.FALSE) ||
          operation == OCTokenTypes.ANDAND && right != null && (right.equals(0) || right.equals(Boolean.FALSE)))
      {
        return right;
      }
      if (left != null && right != null) {
        // Two Booleans keep Boolean results for bitwise and logical operators; any other operator
        // falls through to the integer path with true and false as 1 and 0.
        if (left instanceof Boolean && right instanceof Boolean) {
          Boolean l = (Boolean)left;
          Boolean r = (Boolean)right;

          if (operation == OCTokenTypes.OR) return l | r;
          if (operation == OCTokenTypes.XOR) return l ^ r;
          if (operation == OCTokenTypes.AND) return l & r;
          if (operation == OCTokenTypes.OROR) return l || r;
          if (operation == OCTokenTypes.ANDAND) return l && r;
        }
        // Mixed operands are converted, so true + 2 evaluates to 3.
        if (left instanceof Boolean) {
          left = ((Boolean)left).booleanValue() ? 1 : 0;
        }
        if (right instanceof Boolean) {
          right = ((Boolean)right).booleanValue() ? 1 : 0;
        }
        if (left instanceof Integer && right instanceof Integer) {
          Integer l = (Integer)left;
          Integer r = (Integer)right;

          if (operation == OCTokenTypes.PLUS) return l + r;
          if (operation == OCTokenTypes.MINUS) return l - r;
          if (operation == OCTokenTypes.MUL) return l * r;
          // Division or remainder by zero gives unknown rather than throwing ArithmeticException.
          if (operation == OCTokenTypes.DIV) return r != 0 ? (l / r) : null;
          if (operation == OCTokenTypes.PERC) return r != 0 ? (l % r) : null;
          if (operation == OCTokenTypes.OR) return l | r;
          if (operation == OCTokenTypes.XOR) return l ^ r;
          if (operation == OCTokenTypes.AND) return l & r;
          // Java masks the shift count to its low five bits, so 1 << 33 evaluates to 2.
          if (operation == OCTokenTypes.LTLT) return l << r;
          if (operation == OCTokenTypes.GTGT) return l >> r;
          // Logical operators on integers yield the Integer 1 or 0, while comparisons below yield
          // Booleans.
          if (operation == OCTokenTypes.OROR) return l == 0 && r == 0 ? 0 : 1;
          if (operation == OCTokenTypes.ANDAND) return l != 0 && r != 0 ? 1 : 0;
          if (operation == OCTokenTypes.LT) return l < r;
          if (operation == OCTokenTypes.LTEQ) return l <= r;
          if (operation == OCTokenTypes.GT) return l > r;
          if (operation == OCTokenTypes.GTEQ) return l >= r;
          if (operation == OCTokenTypes.EQEQ) return left.equals(right);
          if (operation == OCTokenTypes.EXCLEQ) return !left.equals(right);
        }
        // Reached for any operator not matched above or for known operands that are not both
        // Integer after conversion; the method then returns null.
        logger.error("Unexpected binary operation: " + operation);
      }
      return null;
    }

    @Override
    @Nullable
    public Object evalUnary(@NotNull OCElementType operation, @Nullable Object operand) {
      if (operand == null) {
        return null;
      }
      // Logical not keeps the operand's kind: !0 gives Integer 1, !true gives Boolean false.
      if (operation == OCTokenTypes.EXCL && operand instanceof Integer) return ((Integer)operand) == 0 ? 1 : 0;
      if (operation == OCTokenTypes.EXCL && operand instanceof Boolean) return !(Boolean)operand;
      if (operation == OCTokenTypes.PLUS && operand instanceof Integer) return (Integer)operand;
      if (operation == OCTokenTypes.MINUS && operand instanceof Integer) return -(Integer)operand;
      if (operation == OCTokenTypes.TILDE && operand instanceof Integer) return ~(Integer)operand;
      return null;
    }
  }

  /**
   * Result pair: the first element says whether the value is known non-negative, the second holds
   * the exact Integer when known.
   */
  public static class PositiveEvaluator extends CachingEvaluator<Pair<Boolean, Integer> > {
    private ValueEvaluator valueEvaluator;

    /**
     * Actual arithmetic is delegated to a ValueEvaluator sharing the given context.
     */
    public PositiveEvaluator(OCMemorization context) {
      valueEvaluator = new ValueEvaluator(context);
    }

    @Override
    public Pair<Boolean, Integer> evalDefault(OCExpression e) {
      final OCType type = e.getResolvedType(valueEvaluator.getContext());
      // An unsigned integer expression is non-negative even though its value is unknown, giving
      // (true, null).
      if (type instanceof OCIntType && !((OCIntType)type).isSigned()) return new Pair<Boolean, Integer>(true, null);
      return null;
    }

    @Override
    public Pair<Boolean, Integer> evalInteger(Integer i) {
      return new Pair<Boolean, Integer>(i >= 0, i);
    }

    @Override
    public Pair<Boolean, Integer> evalBool(Boolean i) {
      return null;
    }

    @Override
    public Pair<Boolean, Integer> evalNullptr() {
      return null;
    }

    @Override
    @Nullable
    public Pair<Boolean, Integer> evalUnary(@NotNull OCElementType operation, @Nullable Pair<Boolean, Integer> operand) {
      if (operand == null) return null;
      // The exact value comes from ValueEvaluator; negating 3 gives (false, -3), and an operand of
      // (true, null) gives (false, null).
      final Object result = valueEvaluator.evalUnary(operation, operand.getSecond());
      return new Pair<Boolean, Integer>(result instanceof Integer && ((Integer)result) >= 0, result instanceof Integer ? (Integer)result : null);
    }

    @Override
    @Nullable
    public Pair<Boolean, Integer> evalBinary(@NotNull OCElementType operation,
                                             @Nullable Pair<Boolean, Integer> left,
                                             @Nullable Pair<Boolean, Integer> right) {
      if (left == null || right == null) return null;
      final Object result = valueEvaluator.evalBinary(operation, left.getSecond(), right.getSecond());
      // Sums of two non-negatives stay non-negative with unknown values: unsigned u plus 1 is
      // (true, null) plus (true, 1), giving (true, null); a comparison yields a Boolean and
      // therefore (false, null).
      return new Pair<Boolean, Integer>(result instanceof Integer && ((Integer)result) >= 0 || operation == OCTokenTypes.PLUS && left.getFirst() && right.getFirst(),
                                        result instanceof Integer ? (Integer)result : null);
    }

    @Override
    @Nullable
    public Pair<Boolean, Integer> evalConditional(@Nullable Pair<Boolean, Integer> positive, @Nullable Pair<Boolean, Integer> negative) {
      if (positive == null || negative == null) return null;
      // Non-negative only if both branches are; the exact value is dropped because the condition
      // is not evaluated.
      return new Pair<Boolean, Integer>(positive.getFirst() && negative.getFirst(), null);
    }
  }

  /**
   * Uses OCUnknownType.INSTANCE as the marker for a null-like constant, a resolved pointer type
   * for other pointer expressions, and null otherwise.
   */
  public static class PointerTypeEvaluator extends CachingEvaluator<OCType> {
    @Override
    public OCType evalDefault(OCExpression expression) {
      // Resolved without any context, since this evaluator is created without a memorization.
      final OCType type = expression.getResolvedType();
      return type instanceof OCPointerType ? type : null;
    }

    @Override
    @Nullable
    public OCType evalInteger(Integer i) {
      // Only the literal 0 counts as null-like.
      return i == 0 ? OCUnknownType.INSTANCE : null;
    }

    @Override
    public OCType evalBool(Boolean b) {
      return b == false ? OCUnknownType.INSTANCE : null;
    }

    @Override
    public OCType evalNullptr() {
      return OCUnknownType.INSTANCE;
    }

    @Override
    public OCType evalBinary(@NotNull OCElementType operation, @Nullable OCType left, @Nullable OCType right) {
      return null;
    }

    @Override
    public OCType evalUnary(@NotNull OCElementType operation, @Nullable OCType operand) {
      return null;
    }

    @Override
    public OCType evalConditional(@Nullable OCType positive, @Nullable OCType negative) {
      // A null-like branch defers to the other, so cond ? 0 : NULL stays null-like while cond ? 0
      // : p yields p's pointer type.
      if (positive == OCUnknownType.INSTANCE) return negative;
      if (negative == OCUnknownType.INSTANCE) return positive;
      return null;
    }
  }

  /**
   * One visitor is created per evaluate call, so result starts null and each visit method sets it
   * at most once; nested operands use fresh visitors sharing the same evaluator.
   */
  private static class EvaluationVisitor<T> extends OCVisitor {
    private T result;
    private CachingEvaluator<T> evaluator;

    public EvaluationVisitor(CachingEvaluator<T> evaluator) {
      this.evaluator = evaluator;
    }

    @Nullable
    private T getResult() {
      return result;
    }

    @Override
    public void visitLiteralExpression(OCLiteralExpression expression) {
      final PsiElement firstChild = expression.getFirstChild();
      if (firstChild == null) return;
      final ASTNode node = firstChild.getNode();
      IElementType nodeType = node.getElementType();

      // These tokens feed integers 1 and 0, whereas the C++ true and false keywords below feed
      // Booleans.
      if (nodeType == OCTokenTypes.FAKE_TRUE) {
        result = evaluator.evalInteger(1);
      }
      else if (nodeType == OCTokenTypes.FAKE_FALSE) {
        result = evaluator.evalInteger(0);
      }
      else if (nodeType == OCTokenTypes.INTEGER_LITERAL) {
        final Integer integerLiteral = parseIntegerLiteral(node.getText());
        if (integerLiteral != null) {
          // An unparseable literal leaves result null; literals with unrecognized tokens also end
          // with null rather than evalDefault.
          result = evaluator.evalInteger(integerLiteral);
        }
      }
      else if (nodeType == OCTokenTypes.CHARACTER_LITERAL) {
        final Integer charLiteral = parseCharLiteral(node.getText());
        if (charLiteral != null) {
          result = evaluator.evalInteger(charLiteral);
        }
      }
      else if (nodeType == OCTokenTypes.TRUE_CPP_KEYWORD) {
        result = evaluator.evalBool(true);
      }
      else if (nodeType == OCTokenTypes.FALSE_CPP_KEYWORD) {
        result = evaluator.evalBool(false);
      }
      else if (nodeType == OCTokenTypes.__NULL_KEYWORD || nodeType == OCTokenTypes.NULL_CPP_KEYWORD) {
        result = evaluator.evalNullptr();
      }
    }

    @Override
    public void visitReferenceExpression(OCReferenceExpression expression) {
      final OCReferenceElement element = expression.getReferenceElement();
      final OCMemorization context = evaluator.getContext();
      // With a context, resolution also receives the evaluator; without one the plain resolve is
      // used. An unresolved reference yields a null symbol, which is still looked up and cached.
      final OCSymbol symbol = element == null ? null : context != null
                                                       ? element.resolveToSymbol(null, element, OCSymbolReference.SymbolFilter.NONE, context, evaluator)
                                                       : element.resolveToSymbol();

      // A symbol already in the cache, including one still being evaluated higher up the
      // recursion, returns its stored value, which is null while in progress.
      if (evaluator.contains(symbol)) {
        result = evaluator.get(symbol);
      }
      else if (!OCTemplatesUtil.isDependentCode(expression, context)) {
        // Pre-cache null value to stop recursive evaluation of the same symbol.
        evaluator.cache(symbol, null);

        // Non-declarator symbols stay cached as null and fall through to evalDefault.
        if (symbol instanceof OCDeclaratorSymbol) {
          if (symbol.getKind() == OCSymbolKind.ENUM_CONST) {
            final Integer enumValue = evaluateEnumConst(symbol, evaluator);
            if (enumValue != null) {
              result = evaluator.evalInteger(enumValue);
            }
          }
          else if (symbol instanceof OCTypeParameterValueSymbol) {
            // A template value parameter takes its value from the current substitution: a constant
            // argument gives its Integer or Boolean, an expression argument is evaluated from its
            // definition.
            OCTypeArgument substituted = ((OCTypeParameterValueSymbol)symbol).getSubstitution().getSubstitutionFor((OCTypeParameterSymbol)symbol);
            if (substituted instanceof OCConstantTypeArgument) {
              Object value = ((OCConstantTypeArgument)substituted).getValue();
              if (value instanceof Integer) {
                result = evaluator.evalInteger((Integer)value);
              } else if (value instanceof Boolean) {
                result = evaluator.evalBool((Boolean)value);
              }
            } else if (substituted instanceof OCExpressionArgument) {
              PsiElement definition = ((OCExpressionArgument)substituted).getSymbol().locateDefinition();
              result = evaluate((OCExpression)definition, evaluator);
            }
          }
          else {
            // Any other declarator is evaluated only if it is const and has an initializer.
            result = evaluateConstDeclarator((OCDeclaratorSymbol)symbol, evaluator);
          }
          // Overwrites the null placeholder, so later references to the symbol under the same
          // substitution reuse this result.
          evaluator.cache(symbol, result);
        }
      }
      // Any reference still without a value, including dependent template code, gets the
      // evaluator's fallback.
      if (result == null) {
        result = evaluator.evalDefault(expression);
      }
    }

    @Override
    public void visitCastExpression(OCCastExpression expression) {
      result = evaluate(expression.getOperand(), evaluator);
      // Casting an integer constant to bool turns it into a Boolean, so (bool)5 gives true; this
      // only fires when the evaluator produces raw Integers.
      if (OCIntType.isBool(expression.getResolvedType()) && result instanceof Integer ) {
        result = evaluator.evalBool(((Integer) result) != 0);
      }
    }

    @Override
    public void visitSizeofExpression(OCSizeofExpression expression) {
      final OCExpression operand = expression.getOperand();
      final OCTypeElement type = expression.getTypeElement();
      final OCType typeToEvaluate;
      if (operand != null) {
        // sizeof on an expression uses its resolved type; sizeof on a type name resolves it in the
        // context, or in the containing file when there is none.
        typeToEvaluate = operand.getResolvedType(evaluator.getContext());
      }
      else if (type != null) {
        OCType t = type.getType();
        final OCMemorization context = evaluator.getContext();
        typeToEvaluate = context != null ? t.resolve(context) : t.resolve(expression.getContainingFile());
      }
      else {
        return;
      }
      final int value = typeToEvaluate.getSizeInBytes(expression.getContainingFile());
      // A size of -1 means unknown, leaving result null.
      if (value != -1) {
        result = evaluator.evalInteger(value);
      }
    }

    @Override
    public void visitParenthesizedExpression(OCParenthesizedExpression expression) {
      result = evaluate(expression.getOperand(), evaluator);
    }

    @Override
    public void visitBinaryExpression(OCBinaryExpression expression) {
      final OCExpression left = expression.getLeft();
      final OCExpression right = expression.getRight();
      final OCElementType operation = expression.getOperationSign();
      // Shortcuts apply only when the left operand has no side effects: x == x is true, x != x and
      // x ^ x are false, and operands the helper reports as opposite decide ||, &&, ^, != and ==.
      if (left != null && right != null &&
          !OCCodeInsightUtil.hasSideEffects(left)) {
        if ((operation == OCTokenTypes.XOR || operation == OCTokenTypes.EXCLEQ) && OCParenthesesUtils.areExpressionsEquivalent(left, right, true)) {
          result = evaluator.evalBool(false);
        } else if (operation == OCTokenTypes.EQEQ && OCParenthesesUtils.areExpressionsEquivalent(left, right, true)) {
          result = evaluator.evalBool(true);
        } else if ((operation == OCTokenTypes.OROR || operation == OCTokenTypes.XOR || operation == OCTokenTypes.EXCLEQ) && OCParenthesesUtils.areExpressionsOpposite(left, right, true)) {
          result = evaluator.evalBool(true);
        } else if ((operation == OCTokenTypes.ANDAND || operation == OCTokenTypes.EQEQ) && OCParenthesesUtils.areExpressionsOpposite(left, right, true)) {
          result = evaluator.evalBool(false);
        }
      }
      // Also taken when a shortcut's evalBool returned null, as PositiveEvaluator does; both
      // operands are always evaluated here, and short-circuiting happens inside evalBinary.
      if (result == null) {
        result = evaluator.evalBinary(operation, evaluate(left, evaluator), evaluate(right, evaluator));
      }
    }

    @Override
    public void visitUnaryExpression(OCUnaryExpression expression) {
      final OCElementType operation = expression.getOperationSign();
      result = evaluator.evalUnary(operation, evaluate(expression.getOperand(), evaluator));
    }

    @Override
    public void visitConditionalExpression(OCConditionalExpression expression) {
      // Both branches are evaluated while the condition is ignored, so a strategy can only combine
      // what the branches share.
      final T positive = evaluate(expression.getPositiveExpression(true), evaluator);
      final T negative = evaluate(expression.getNegativeExpression(), evaluator);
      result = evaluator.evalConditional(positive, negative);
    }

    @Override
    public void visitCompoundInitializer(OCCompoundInitializer initializer) {
      final List<OCExpression> expressions = initializer.getInitializerExpressions();
      // Only a single-element initializer such as {5} has a value; larger ones leave result null.
      if (expressions.size() == 1) {
        result = evaluate(expressions.get(0), evaluator);
      }
    }

    @Override
    public void visitCallExpression(OCCallExpression callExpression) {
      // A recognized built-in type trait becomes a Boolean; any other call falls back to
      // evalDefault.
      final Boolean traitValue = evaluateGNUBuiltInTrait(callExpression, evaluator.getContext());
      result = traitValue != null ? evaluator.evalBool(traitValue) : evaluator.evalDefault(callExpression);
    }

    @Override
    public void visitExpression(OCExpression o) {
      // Catch-all for expression kinds without a dedicated visit method.
      result = evaluator.evalDefault(o);
    }
  }

  // Returns the integer value of the expression, with booleans mapped to 1 or 0, or null if it cannot be evaluated.
  @Nullable
  public static Integer evaluate(@Nullable final OCExpression expression) {
    if (expression == null) {
      return null;
    }
    // The evaluator's context is built from the expression itself.
    final Object value = evaluate(expression, new ValueEvaluator(expression));
    return value instanceof Integer ? (Integer)value : value instanceof Boolean ? ((Boolean)value ? 1 : 0) : null;
  }

  @Nullable
  public static Object evaluateToIntOrBoolean(@Nullable final OCExpression expression) {
    // Unlike evaluate, Booleans are returned as Booleans rather than mapped to 1 or 0.
    return expression != null ? evaluate(expression, new ValueEvaluator(expression)) : null;
  }

  /**
   * False when the answer is unknown, so only a proven non-negative expression yields true.
   */
  public static boolean isPositive(OCExpression expression, OCMemorization context) {
    Pair<Boolean, Integer> p = evaluate(expression, new PositiveEvaluator(context));
    return p != null ? p.getFirst() : false;
  }

  @Nullable
  public static OCType getPointerType(OCExpression expression) {
    return evaluate(expression, new PointerTypeEvaluator());
  }

  /**
   * True for 0, false, nullptr and conditionals whose branches are all null-like.
   */
  public static boolean isLikeNil(OCExpression expression) {
    return getPointerType(expression) instanceof OCUnknownType;
  }

  @Nullable
  public static <T> T evaluate(@Nullable final OCExpression expression, CachingEvaluator<T> evaluator) {
    if (expression == null) {
      return null;
    }
    final EvaluationVisitor<T> visitor = new EvaluationVisitor<T>(evaluator);
    expression.accept(visitor);
    return visitor.getResult();
  }

  @Nullable
  public static Object evaluate(@Nullable final OCExpression expression, @Nullable OCMemorization context) {
    // A null context leaves references resolved without one.
    return evaluate(expression, new ValueEvaluator(context));
  }

  /**
   * Returns null unless the text is quoted and holds at least one character, so '' is rejected;
   * 'a' gives 97 and 'ab' gives 97 * 10 + 98 = 1068.
   */
  @Nullable
  private static Integer parseCharLiteral(String text) {
    if (!StringUtil.startsWithChar(text, '\'') || !StringUtil.endsWithChar(text, '\'') || text.length() <= 2) {
      return null;
    }

    int result = 0;
    for (int i = 1; i < text.length() - 1; i++) {
      char c = text.charAt(i);
      // The guard keeps the closing quote from being read as an escaped character; an escape
      // letter not matched below keeps its own code, so '\\' gives 92.
      if (c == '\\' && i < text.length() - 2) {
        c = text.charAt(++i);
        // Octal escapes take up to three digits: \101 gives 1 * 64 + 0 * 8 + 1 = 65.
        if (c >= '0' && c <= '7') {
          int v = c - '0';
          for (int k = 1; k < 3 && i < text.length() - 2 && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '7'; k++) v = v * 8 + text.charAt(++i) - '0';
          c = (char)v;
        }
        else if (c == 'x') {
          int v = 0;
          while (i < text.length() - 2 && Character.digit(text.charAt(i + 1), 16) >= 0) v = v * 16 + Character.digit(text.charAt(++i), 16);
          c = (char)v;
        }
        else {
          int idx = "abfnrtv".indexOf(c);
          // A letter from the simple-escape list is replaced by the control character at the same
          // position in the second string.
          if (idx >= 0) c = "\007\b\f\n\r\t\013".charAt(idx);
        }
      }
      // Each character is folded in as result * 10 + its code. A backslash starts an escape
      // unless the next character is the closing quote; simple, octal and hex escapes give their codes.
      result = result * 10 + c;
    }
    return result;
  }

  @Nullable
  private static Integer parseIntegerLiteral(String text) {
    try {
      // Trim type suffixes such as 'L' or 'U'
      while (text.length() > 0 && !StringUtil.isHexDigit(text.charAt(text.length() - 1))) {
        text = text.substring(0, text.length() - 1);
      }
      // Integer.decode accepts 0x hex and leading-zero octal: 0x10ULL trims to 0x10 and gives 16,
      // 010 gives 8; values beyond int range or text emptied by trimming throw
      // NumberFormatException and yield null.
      return Integer.decode(text);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
  
  /**
   * Evaluates a const declarator's first initializer under the symbol's own substitution;
   * non-const symbols, non-declarator definitions and declarators without an initializer give
   * null.
   */
  @Nullable
  public static <T> T evaluateConstDeclarator(@NotNull OCDeclaratorSymbol symbol, CachingEvaluator<T> evaluator) {
    if (symbol.isConst()) {
      PsiElement def = symbol.locateDefinition();
      if (def instanceof OCDeclarator) {
        OCExpression initializer = ContainerUtil.getFirstItem(((OCDeclarator)def).getInitializers());
        if (initializer != null) {
          OCMemorization oldMemo = evaluator.memorization;
          // The symbol's substitution is applied ahead of the current context, or a fresh context
          // is built from the definition's file when there is none.
          evaluator.memorization = oldMemo != null ? oldMemo.substituteFirst(symbol.getSubstitution())
                                                   : new OCMemorization(def.getContainingFile(), symbol.getSubstitution());
          T result = evaluate(initializer, evaluator);
          // Restoring the old context keeps the caller's later lookups and cache keys under its
          // own substitution.
          evaluator.memorization = oldMemo;
          return result;
        }
      }
    }
    return null;
  }

  @Nullable
  private static <T> Integer evaluateInitializerText(OCDeclaratorSymbol enumConst, String initializerText, @Nullable CachingEvaluator<T> evaluator) {
    Integer value = parseCharLiteral(initializerText);
    if (value == null) {
      value = parseIntegerLiteral(initializerText);
    }
    if (value == null) {
      // initializer is not a literal, evaluate the constant's declaration
      Object result = evaluateConstDeclarator(enumConst, (CachingEvaluator<?>)(evaluator != null ? evaluator : new ValueEvaluator()));
      // Only an Integer result counts; a Boolean, a Pair or a type result from another strategy
      // yields null.
      value = (result instanceof Integer) ? (Integer)result : null;
    }
    return value;
  }

  @Nullable
  public static Integer evaluateEnumConst(@Nullable OCSymbol symbol) {
    return evaluateEnumConst(symbol, null);
  }

  // Returns the value of an enum constant: the value of the nearest preceding initializer plus the distance to it,
  // or the position of the constant if none of the preceding constants has an initializer.
  // Returns null if that initializer cannot be evaluated.
  @Nullable
  public static <T> Integer evaluateEnumConst(@Nullable OCSymbol symbol, @Nullable CachingEvaluator<T> evaluator) {
    OCSymbolKind kind = symbol == null ? null : symbol.getKind();
    if (kind == OCSymbolKind.ENUM_CONST && symbol instanceof OCDeclaratorSymbol) {
      OCType type = symbol.getType();
      OCDeclaratorSymbol enumConst = (OCDeclaratorSymbol) symbol;
      if (type instanceof OCStructType) {
        OCStructType enumType = (OCStructType)type;
        List<OCDeclaratorSymbol> fields = enumType.getFields();
        // The symbol must be one of its enum type's fields; the assert holds only when assertions
        // are enabled.
        final int indexOfSymbol = fields.indexOf(enumConst);
        assert indexOfSymbol != -1;
        Integer index = indexOfSymbol;
        Integer enumValue = 0;
        int initializerIndex = 0;
        // Walks backwards from the constant to the nearest field with an initializer; for enum {A,
        // B = 5, C, D}, D stops at B with value 5 and index 1, giving 5 + 3 - 1 = 7.
        while (index >= 0) {
          OCDeclaratorSymbol enumConstant = fields.get(index);
          // Initializer text is read from the first struct symbol of the enum type.
          OCStructSymbol enumSymbol = enumType.getStructs().get(0);
          String initializerText = enumSymbol.getEnumInitializer(enumConstant);
          if (initializerText != null) {
            enumValue = evaluateInitializerText(enumConstant, initializerText, evaluator);
            if (enumValue == null) {
              return null;
            }
            initializerIndex = index;
            break;
          }
          index--;
        }
        // With no initializer found, enumValue and initializerIndex stay 0, so the third constant
        // of enum {A, B, C} gives 2.
        return enumValue + indexOfSymbol - initializerIndex;
      }
    }
    return null;
  }

  @Nullable
  public static OCSymbol findMatchingEnumConst(OCStructType type, int value) {
    OCStructSymbol symbol = type.getSymbol();
    if (symbol.getKind() != OCSymbolKind.ENUM) return null;

    // Starting at -1 makes the first uninitialized enumerator 0; for enum {A = 2, B, C = 2}, value
    // 2 returns A and value 3 returns B.
    int current = -1;
    for (OCDeclaratorSymbol e : type.getFields()) {
      String initializerText = symbol.getEnumInitializer(e);
      if (initializerText != null) {
        final Integer i = evaluateInitializerText(e, initializerText, new ValueEvaluator());
        if (i == null) return null;
        current = i;
      } else {
        current = current + 1;
      }
      if (current == value) return e;
    }
    return null;
  }

  @Nullable
  public static Boolean evaluateGNUBuiltInTrait(OCCallExpression expression, OCMemorization memo) {
    OCExpression function = expression.getFunctionReferenceExpression();
    List<OCExpression> args = expression.getArguments();
    if (!(function instanceof OCReferenceExpression) || args.size() != 1 || !(args.get(0) instanceof OCReferenceExpression)) {
      return null;
    }
    OCReferenceElement functionElement = ((OCReferenceExpression)function).getReferenceElement();
    OCReferenceElement argElement = ((OCReferenceExpression)args.get(0)).getReferenceElement();
    String functionName = functionElement != null ? functionElement.getName() : null;
    String argName = argElement != null ? argElement.getName() : null;
    if (memo == null || functionName == null || argName == null || !functionName.startsWith("__")) {
      return null;
    }
    // The argument name is resolved as a type in the given context; a name that is not a struct,
    // class, enum or union makes each recognized trait false.
    OCType argType = new OCReferenceType(OCQualifiedName.interned(argName), Collections.<OCType>emptyList(), expression, null).resolve(memo);
    if (functionName.equals("__is_class")) return argType instanceof OCStructType && argType.isCppStructType();
    if (functionName.equals("__is_enum")) return argType instanceof OCStructType && ((OCStructType)argType).getKind() == OCSymbolKind.ENUM;
    if (functionName.equals("__is_union")) return argType instanceof OCStructType && ((OCStructType)argType).getKind() == OCSymbolKind.UNION;
    if (functionName.equals("__is_pod")) return argType instanceof OCStructType && ((OCStructType)argType).isPOD(false);
    if (functionName.equals("__is_abstract")) return argType instanceof OCStructType && ((OCStructType)argType).isAbstract(memo);
    return null;
  }
}
