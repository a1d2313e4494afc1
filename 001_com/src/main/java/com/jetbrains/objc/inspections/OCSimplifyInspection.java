/*
 * Finds conditions, logical and comparison expressions, negations, and if and loop statements
 * whose result can be written more simply. Examples are constant conditions, identical or opposite
 * operands, operands compared with boolean constants, and ternaries with a constant branch; for
 * each, a replacement PSI element is built. During an inspection pass, the visitor from
 * buildVisitor only collects element → (replacement, Simplifier) pairs in a map stored on the
 * session. inspectionFinished then reports the outermost ones with a fix chosen by getSimplifyFix.
 * The static simplify(file) runs the same visitor but applies each fix at once. Values coming from
 * non-boolean macros are treated as unknown throughout, via keepIfNoMacros.
 */
package com.jetbrains.objc.inspections;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.CheckBox;
import com.jetbrains.cidr.lang.intentions.OCConvertIfToTernaryIntentionAction;
import com.jetbrains.cidr.lang.inspections.OCInspections;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.parser.OCMacroRange;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBinaryExpression;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCConditionalExpression;
import com.jetbrains.cidr.lang.psi.OCDeclarationOrExpression;
import com.jetbrains.cidr.lang.psi.OCDoWhileStatement;
import com.jetbrains.cidr.lang.psi.OCElement;
import com.jetbrains.cidr.lang.psi.OCEmptyStatement;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCForStatement;
import com.jetbrains.cidr.lang.psi.OCIfStatement;
import com.jetbrains.cidr.lang.psi.OCLoopStatement;
import com.jetbrains.cidr.lang.psi.OCMacroCall;
import com.jetbrains.cidr.lang.psi.OCParenthesizedExpression;
import com.jetbrains.cidr.lang.psi.OCStatement;
import com.jetbrains.cidr.lang.psi.OCUnaryExpression;
import com.jetbrains.cidr.lang.psi.OCWhileStatement;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;
import com.jetbrains.cidr.lang.quickfixes.OCChangeElementIntentionAction;
import com.jetbrains.cidr.lang.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.cidr.lang.resolve.references.OCOperatorReference;
import com.jetbrains.cidr.lang.types.OCBlockPointerType;
import com.jetbrains.cidr.lang.types.OCCppReferenceType;
import com.jetbrains.cidr.lang.types.OCIntType;
import com.jetbrains.cidr.lang.types.OCRealType;
import com.jetbrains.cidr.lang.types.OCStructType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.util.OCCodeInsightUtil;
import com.jetbrains.cidr.lang.util.OCElementFactory;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.objc.util.OCExpressionEvaluator;
import com.jetbrains.cidr.lang.util.OCParenthesesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSimplifyInspection extends OCInspections.GeneralCpp {
  /**
   * Session key for the map that buildVisitor fills; inspectionFinished reads it back and asserts
   * it is present, so buildVisitor must have run for the same session first.
   */
  private static Key<Map<PsiElement, Pair<PsiElement, Simplifier>>> simplifiableElementsKey = Key.create("SIMPLIFIABLE_ELEMENTS");

  /**
   * When false, results flagged usesEquality are reported at INFORMATION level instead of as a
   * warning, except in unit test mode.
   */
  @SuppressWarnings("WeakerAccess")
  public boolean enableSimplifyEqualToYesNo = true;
  /**
   * When false (the default), results flagged usesConstantBranch, such as "c ? true : d", are
   * reported only at INFORMATION level, except in unit test mode.
   */
  @SuppressWarnings("WeakerAccess")
  public boolean enableSimplifyIfWithConstantBranch = false;

  @Override
  public JComponent createOptionsPanel() {
    // The third CheckBox argument is the name of the public field the box reads and writes, so it
    // must match the field declarations above.
    JPanel result = new JPanel(new VerticalFlowLayout());
    CheckBox simplifyEqualToYesNo = new CheckBox("Simplify \"condition == true\"", this, "enableSimplifyEqualToYesNo");
    CheckBox simplifyIfWithConstantBranch = new CheckBox("Simplify \"condition1 ? true : condition2\"",
                                                         this, "enableSimplifyIfWithConstantBranch");
    result.add(simplifyEqualToYesNo);
    result.add(simplifyIfWithConstantBranch);
    return result;
  }

  @NotNull
  @Nls
  @Override
  public String getDisplayName() {
    return "Simplifiable statement";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    // A fresh map per session; it is filled during the visit and consumed in inspectionFinished,
    // so reporting waits until all elements are seen and nested results can be merged.
    final Map<PsiElement, Pair<PsiElement, Simplifier>> map = new HashMap<>();
    session.putUserData(simplifiableElementsKey, map);
    return new SimplifyVisitor() {
      @Override
      protected void simplify(@NotNull PsiElement element, PsiElement simplifiedElement, Simplifier simplifier) {
        // Null means nothing to simplify, so the map holds only elements that have a replacement.
        if (simplifiedElement != null) {
          map.put(element, Pair.create(simplifiedElement, simplifier));
        }
      }
    };
  }

  /**
   * Each visit method builds its own Simplifier so the flags set while simplifying one element
   * never leak into another. The result, possibly null, is handed to the abstract simplify
   * together with that Simplifier.
   */
  private abstract static class SimplifyVisitor extends OCVisitor {
    @Override
    public void visitConditionalExpression(@NotNull OCConditionalExpression expression) {
      Simplifier simplifier = new Simplifier();
      PsiElement simplifiedElement = simplifier.simplifyConditional(
        expression.getCondition(), expression.getPositiveExpression(true), expression.getNegativeExpression()
      );
      simplifyAndParenthesize(expression, simplifiedElement, simplifier);
    }

    @Override
    public void visitIfStatement(@NotNull OCIfStatement statement) {
      Simplifier simplifier = new Simplifier();
      simplifyAndParenthesize(statement, simplifier.trySimplifyIfStatement(statement), simplifier);
    }

    @Override
    public void visitWhileStatement(@NotNull OCWhileStatement statement) {
      // trySimplifyLoopStatement is static and sets no flags, so loop results always carry a
      // Simplifier with both flags false and are never downgraded to INFORMATION. Statements need
      // no parenthesizing, so simplify is called directly.
      simplify(statement, Simplifier.trySimplifyLoopStatement(statement), new Simplifier());
    }

    @Override
    public void visitDoWhileStatement(@NotNull OCDoWhileStatement statement) {
      simplify(statement, Simplifier.trySimplifyLoopStatement(statement), new Simplifier());
    }

    @Override
    public void visitForStatement(@NotNull OCForStatement statement) {
      simplify(statement, Simplifier.trySimplifyLoopStatement(statement), new Simplifier());
    }

    @Override
    public void visitBinaryExpression(@NotNull OCBinaryExpression expression) {
      // A user-defined operator need not follow boolean rules, so rewriting its usage could change
      // behaviour.
      if (isOverloadedOperatorUsage(expression)) return;

      Simplifier simplifier = new Simplifier();
      PsiElement simplifiedElement = simplifier.simplifyBinary(
        expression.getLeft(), expression.getRight(), expression.getOperationSign()
      );
      simplifyAndParenthesize(expression, simplifiedElement, simplifier);
    }

    @Override
    public void visitUnaryExpression(@NotNull OCUnaryExpression expression) {
      if (isOverloadedOperatorUsage(expression)) return;

      Simplifier simplifier = new Simplifier();
      PsiElement simplifiedElement = Simplifier.simplifyNegation(expression.getOperand(), expression.getOperationSign());
      simplifyAndParenthesize(expression, simplifiedElement, simplifier);
    }

    /**
     * Climbs out of enclosing parentheses as long as they would be redundant around the
     * replacement, so "((x && true))" is replaced as a whole. The climb stops at parentheses that
     * are still needed, for example around "c || d" inside "e && (c ? true : d)". The replacement
     * is then wrapped in parentheses only if the element it replaces needs them. A null result
     * never climbs, because the instanceof checks fail.
     */
    private void simplifyAndParenthesize(@NotNull PsiElement element,
                                         @Nullable PsiElement simplifiedElement,
                                         Simplifier simplifier) {
      PsiElement parent = element.getParent();
      while (parent instanceof OCParenthesizedExpression && simplifiedElement instanceof OCExpression &&
             !OCParenthesesUtils.isParenthesesNeededInReplacing((OCExpression)parent, (OCExpression)simplifiedElement)) {
        element = parent;
        parent = element.getParent();
      }

      if (element instanceof OCExpression && simplifiedElement instanceof OCExpression &&
          OCParenthesesUtils.isParenthesesNeededInReplacing((OCExpression)element, (OCExpression)simplifiedElement)) {
        simplifiedElement = OCParenthesesUtils.appendParentheses((OCExpression)simplifiedElement);
        simplify(element, simplifiedElement, simplifier);
      }
      else {
        simplify(element, simplifiedElement, simplifier);
      }
    }

    protected abstract void simplify(@NotNull PsiElement element, @Nullable PsiElement simplifiedElement, Simplifier simplifier);
  }

  /**
   * Rewrites the tree in place: every element with a replacement gets its fix invoked immediately,
   * with no editor. Elements without one are searched recursively through their children. The
   * children of a replaced element are not visited.
   */
  public static void simplify(PsiElement file) {
    file.accept(new SimplifyVisitor() {
      @Override
      protected void simplify(@NotNull PsiElement element, @Nullable PsiElement simplifiedElement, Simplifier simplifier) {
        if (simplifiedElement != null) {
          // The editor argument is null because no editor is involved when the rewrite is applied
          // programmatically.
          getSimplifyFix(element, simplifiedElement).invoke(element.getProject(), null, element.getContainingFile());
        }
        else {
          // Falls back to the generic child walk, so nested expressions are still tried when their
          // parent could not be simplified.
          visitElement(element);
        }
      }

      @Override
      public void visitElement(PsiElement element) {
        for (PsiElement child : element.getChildren()) {
          child.accept(this);
        }
      }
    });
  }

  /**
   * Reports each recorded element unless one of its ancestors is also recorded with its warning
   * enabled; the outer fix already covers the inner one. An ancestor shown only as INFORMATION
   * does not hide a warning on a nested element.
   */
  @Override
  public void inspectionFinished(@NotNull LocalInspectionToolSession session, @NotNull ProblemsHolder problemsHolder) {
    Map<PsiElement, Pair<PsiElement, Simplifier>> map = session.getUserData(simplifiableElementsKey);
    assert map != null;
    for (PsiElement element : map.keySet()) {
      PsiElement parent = element.getParent();
      boolean simplificationWithParent = false;
      while (parent != null) {
        Pair<PsiElement, Simplifier> parentInfo = map.get(parent);
        if (parentInfo != null && !parentInfo.getSecond().isWarningDisabled(this)) {
          simplificationWithParent = true;
          break;
        }
        parent = parent.getParent();
      }
      if (simplificationWithParent) continue;

      Pair<PsiElement, Simplifier> info = map.get(element);
      PsiElement simplifiedElement = info.getFirst();
      final PsiElement terminalElement;
      // For if and loop statements, the problem is anchored on the condition, so the highlight
      // does not span the whole body.
      if (element instanceof OCIfStatement) {
        terminalElement = ((OCIfStatement)element).getCondition();
      }
      else if (element instanceof OCLoopStatement) {
        terminalElement = ((OCLoopStatement)element).getCondition();
      }
      else {
        terminalElement = element;
      }
      String message = getSimplifyMessage(element, simplifiedElement);
      IntentionAction simplifyFix = getSimplifyFix(element, simplifiedElement);
      // The flags of the Simplifier that produced the result decide whether the options turn this
      // into a low-key INFORMATION hint.
      ProblemHighlightType level = info.getSecond().isWarningDisabled(this)
                                   ? ProblemHighlightType.INFORMATION : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
      registerProblem(problemsHolder,
                      null, null, problemsHolder.isOnTheFly(),
                      terminalElement,
                      message, "CIDR", level, simplifyFix);
    }
  }

  /**
   * Picks the message from which element the replacement is. For an if statement, the then branch
   * is returned both for a constant true condition and for identical branches, so equivalence is
   * checked again to tell them apart. The else branch or an empty statement means the condition is
   * false; anything else, such as a ternary built from the branches, gets the generic text. Loops
   * only ever receive a replacement for a false condition, because a true constant yields null.
   */
  public static String getSimplifyMessage(PsiElement element, PsiElement simplifiedElement) {
    if (element instanceof OCIfStatement) {
      OCStatement thenBranch = ((OCIfStatement)element).getThenBranch();
      OCStatement elseBranch = ((OCIfStatement)element).getElseBranch();
      if (simplifiedElement == thenBranch) {
        if (thenBranch != null && elseBranch != null && OCElementUtil.areElementsEquivalent(thenBranch, elseBranch, false)) {
          return "'if' statement has identical branches";
        }
        else {
          return "Condition is always true";
        }
      }
      else if (simplifiedElement == elseBranch || simplifiedElement instanceof OCEmptyStatement) {
        return "Condition is always false";
      }
      else {
        return "Statement can be simplified";
      }
    }
    else if (element instanceof OCLoopStatement) {
      return "Condition is always false";
    }
    else {
      return "Expression can be simplified to '" + OCElementUtil.getTextWithMacros(simplifiedElement) + "'";
    }
  }

  /**
   * Chooses how to apply a replacement. If a statement inside a block is replaced by a block, its
   * statements are spliced into the enclosing block instead of nesting braces. An empty-statement
   * replacement removes the element. An if statement turned into an expression goes through the
   * if-to-ternary intention. Any other case is a plain element swap.
   */
  public static IntentionAction getSimplifyFix(PsiElement element, PsiElement simplifiedElement) {
    String elementDescription = describeStatement(element);
    if (element instanceof OCStatement && element.getParent() instanceof OCBlockStatement &&
        simplifiedElement instanceof OCBlockStatement) {
      return new OCChangeElementIntentionAction(element, ((OCBlockStatement)simplifiedElement).getStatements(),
                                                "Simplify " + elementDescription);
    }
    else if (simplifiedElement instanceof OCEmptyStatement) {
      return new OCRemoveElementsIntentionAction(element, "Remove " + elementDescription);
    }
    else if (simplifiedElement instanceof OCExpression && element instanceof OCIfStatement) {
      // Subclass of the if-to-ternary intention that builds its Converter on the inspected if
      // statement and, instead of computing a ternary, returns the already simplified expression.
      return new OCConvertIfToTernaryIntentionAction() {
        @NotNull
        @Override
        public String getText() {
          return "Simplify " + elementDescription;
        }

        @Override
        protected Converter createConverter(PsiElement node) {
          return new Converter(element);
        }

        @Override
        protected OCExpression getNewExpression(Converter converter) {
          return (OCExpression)simplifiedElement;
        }
      };
    }
    else {
      // describeStatement yields the fallback "statement" for expressions, so expressions are
      // named explicitly here.
      return new OCChangeElementIntentionAction(element, simplifiedElement, "Simplify " +
                                                                            (element instanceof OCExpression ? "expression" : elementDescription));
    }
  }

  private static String describeStatement(PsiElement element) {
    if (element instanceof OCIfStatement) {
      return "'if' statement";
    }
    if (element instanceof OCWhileStatement) {
      return "'while' statement";
    }
    if (element instanceof OCDoWhileStatement) {
      return "'do-while' statement";
    }
    if (element instanceof OCForStatement) {
      return "'for' statement";
    }
    return "statement";
  }

  /**
   * If a statement have statement branches like {@code if}, convert the statement to a corresponding branch
   * (or actual branch is absent, empty statement).
   * For example:
   * {@code if (false) body;} => {@code ;}
   * {@code if (false) body; else stmt;} => {@code stmt;}
   * {@code if (false) body; else if (test) foo; else bar;} => {@code if (test) foo; else bar;}
   * {@code while (false) body;} => {@code ;}
   * {@code do body; while (false);} => {@code body;}
   * {@code for (init; false; step) body;} => {@code init;} (or {@code ;} when there is no initializer).
   * <p/>
   * If expressionValue is true, the return values are the same above except:
   * {@code if (true) body;} => {@code body;}
   * {@code if (true) body; else stmt;} => {@code body;}
   * {@code while (true) body;} => {@code null}
   * {@code do body; while (true);} => {@code null}
   * {@code for (init; true; step) body;} => {@code null}
   *
   * @param statement Statement that contains a condition.
   * @return A simplified statement or <b>null</b> if that could not be simplified naively.
   */
  @Nullable
  public static OCStatement simplifyStatementWithConstCondition(boolean expressionValue, @NotNull OCStatement statement) {
    // A true condition returns the then branch, which is null when the statement has no then
    // branch. For "if (0) a(); else b();", the else branch b(); is chosen. Nested ternaries: for
    // false, the else branch is returned, or an empty statement if there is none.
    if (statement instanceof OCIfStatement) {
      OCStatement thenBranch = ((OCIfStatement)statement).getThenBranch();
      OCStatement elseBranch = ((OCIfStatement)statement).getElseBranch();
      return expressionValue ? thenBranch : elseBranch != null ? elseBranch : emptyStatement(statement);
    }
    else if (statement instanceof OCWhileStatement) {
      return expressionValue ? null : emptyStatement(statement);
    }
    else if (statement instanceof OCDoWhileStatement) {
      // With a false condition, the do-while body still runs exactly once, so the body alone
      // replaces the loop.
      return expressionValue ? null : ((OCDoWhileStatement)statement).getBody();
    }
    else if (statement instanceof OCForStatement) {
      OCStatement initializer = ((OCForStatement)statement).getInitializer();
      // With a false condition, only the initializer of a for loop runs; the step and the body
      // never run, so the initializer alone is kept.
      return expressionValue ? null : initializer != null ? initializer : emptyStatement(statement);
    }

    // The visitor calls this only for if, while, do-while and for statements; any other statement
    // type throws here.
    throw new UnsupportedOperationException(statement.getClass().getCanonicalName());
  }

  /**
   * Converts a binary expression (consisting of {@link OCTokenTypes#ANDAND}, {@code AND}, {@link OCTokenTypes#OROR}, {@code OR} or {@code XOR})
   * to a more simple expression. The binary expression MUST have value of one of it's operands as a constant, otherwise
   * a return value may be wrong.
   *
   * @param expressionValue The value of one of the operands of {@code expression}.
   * @param expression      Logical expression with boolean expressionValue as an operand. Must not be a null reference.
   * @param unknownOperand  Element inside the operand whose value is {@code expressionValue}
   * @return Simplified expression or <b>null</b> when that could not be simplified naively.
   */
  @Nullable
  public static OCExpression simplifyLogicExpression(boolean expressionValue, @NotNull OCBinaryExpression expression,
                                                     PsiElement unknownOperand) {
    // The side containing unknownOperand is the one whose value is expressionValue. The opposite
    // side is passed on as the operand to keep. If unknownOperand lies in neither side, null is
    // returned.
    OCElementType op = expression.getOperationSign();
    OCExpression knownOperand;
    // A non-strict ancestor check, so unknownOperand equal to the left operand itself also
    // matches.
    if (PsiTreeUtil.isAncestor(expression.getLeft(), unknownOperand, false)) {
      knownOperand = expression.getRight();
    }
    else if (PsiTreeUtil.isAncestor(expression.getRight(), unknownOperand, false)) {
      knownOperand = expression.getLeft();
    }
    else {
      return null;
    }

    // expression.getLeft() is passed separately so simplifyWithKnownOperand can tell whether the
    // kept operand is the left one, which matters for its side-effect guard.
    return Simplifier.simplifyWithKnownOperand(expressionValue, expression.getLeft(), knownOperand, op);
  }

  private static OCStatement emptyStatement(PsiElement element) {
    // The statement is parsed from ";" text with the given element as context.
    return OCElementFactory.statementFromText(";", element);
  }

  /**
   * Simplifies a standalone expression recursively and returns the input when no rule applies. A
   * null input gives null, and an overloaded-operator usage is returned unchanged. Each call uses
   * a throw-away Simplifier, so any flags set here are lost to the caller.
   */
  @Nullable
  private static OCExpression simplifyExpression(@Nullable OCExpression expression) {
    if (expression != null && !isOverloadedOperatorUsage(expression)) {
      OCExpression simplifiedExpression = null;
      if (expression instanceof OCConditionalExpression) {
        OCConditionalExpression conditionalExpression = (OCConditionalExpression)expression;
        simplifiedExpression = new Simplifier().simplifyConditional(
          conditionalExpression.getCondition(), conditionalExpression.getPositiveExpression(true), conditionalExpression.getNegativeExpression()
        );
      }
      else if (expression instanceof OCBinaryExpression) {
        OCBinaryExpression binaryExpression = (OCBinaryExpression)expression;
        simplifiedExpression = new Simplifier().simplifyBinary(
          binaryExpression.getLeft(), binaryExpression.getRight(), binaryExpression.getOperationSign()
        );
      }
      else if (expression instanceof OCUnaryExpression) {
        OCUnaryExpression unaryExpression = (OCUnaryExpression)expression;
        simplifiedExpression = Simplifier.simplifyNegation(unaryExpression.getOperand(), unaryExpression.getOperationSign());
      }
      else if (expression instanceof OCParenthesizedExpression && !OCElementUtil.isPartOfMacroSubstitution(expression)) {
        simplifiedExpression = simplifyExpression(((OCParenthesizedExpression)expression).getOperand());
      }
      return simplifiedExpression != null ? simplifiedExpression : expression;
    }
    return expression;
  }

  private static class Simplifier {
    private boolean usesEquality;
    private boolean usesConstantBranch;

    public boolean isWarningDisabled(OCSimplifyInspection inspection) {
      if (ApplicationManager.getApplication().isUnitTestMode()) return false;
      return usesEquality && !inspection.enableSimplifyEqualToYesNo ||
             usesConstantBranch && !inspection.enableSimplifyIfWithConstantBranch;
    }

    /**
     * Tries three rules in order. First, a constant condition picks a branch. Second, identical
     * branches replace the statement, but only when the condition has no side effects, because
     * dropping it would lose them. Third, if the statement can be expressed as a ternary, that
     * ternary is simplified, giving an expression result. A missing or non-expression condition
     * gives null.
     */
    @Nullable
    private PsiElement trySimplifyIfStatement(@NotNull OCIfStatement statement) {
      OCDeclarationOrExpression conditionDOE = statement.getCondition();
      OCExpression expression = conditionDOE != null ? conditionDOE.getExpression() : null;
      OCStatement thenBranch = statement.getThenBranch();
      OCStatement elseBranch = statement.getElseBranch();
      if (expression == null) {
        return null;
      }
      else {
        Integer value = keepIfNoMacros(OCExpressionEvaluator.evaluate(expression), conditionDOE);
        if (value != null) {
          return simplifyStatementWithConstCondition(value != 0, statement);
        }
        else {
          if (thenBranch != null && elseBranch != null && OCElementUtil.areElementsEquivalent(thenBranch, elseBranch, false) &&
              !OCCodeInsightUtil.hasSideEffects(conditionDOE)) {
            return thenBranch;
          }

          // The Converter is an inner class, so it needs an intention instance as its outer
          // object.
          OCConvertIfToTernaryIntentionAction.Converter converter = new OCConvertIfToTernaryIntentionAction().new Converter(conditionDOE);
          if (!converter.isAvailable()) {
            return null;
          }
          return simplifyConditional(converter.getCondition(), converter.getThenExpression(), converter.getElseExpression());
        }
      }
    }

    /**
     * Only constant conditions are handled; a constant true gives null, since such a loop cannot
     * be reduced to a single statement. The condition may be wrapped in a
     * declaration-or-expression, which is unwrapped first; anything that is still not an
     * expression gives null.
     */
    private static PsiElement trySimplifyLoopStatement(@NotNull OCLoopStatement statement) {
      PsiElement conditionElement = statement.getCondition();
      OCDeclarationOrExpression conditionDOE = conditionElement instanceof OCDeclarationOrExpression ?
                                               (OCDeclarationOrExpression)conditionElement : null;
      if (conditionDOE != null) {
        conditionElement = conditionDOE.getExpression();
      }

      if (!(conditionElement instanceof OCExpression)) return null;
      OCExpression expression = (OCExpression)conditionElement;

      Integer conditionValue = keepIfNoMacros(OCExpressionEvaluator.evaluate(expression), conditionElement);
      if (conditionValue != null) {
        return simplifyStatementWithConstCondition(conditionValue != 0, statement);
      }
      return null;
    }

    /**
     * Rules in order: a constant condition picks the matching branch. Equivalent branches collapse
     * to one when the condition has no side effects. Opposite branches become "cond == positive";
     * for example "c ? x : !x" becomes "c == x" when c is already bool. A constant boolean branch
     * becomes || or &&. Any null input gives null.
     */
    @Nullable
    private OCExpression simplifyConditional(@Nullable OCExpression condition,
                                             @Nullable OCExpression positiveExpression,
                                             @Nullable OCExpression negativeExpression) {
      if (condition == null || positiveExpression == null || negativeExpression == null) return null;
      Integer boolValue = keepIfNoMacros(OCExpressionEvaluator.evaluate(condition), condition);
      if (boolValue != null) {
        return boolValue != 0 ? simplifyExpression(positiveExpression) : simplifyExpression(negativeExpression);
      }
      if (OCParenthesesUtils.areExpressionsEquivalent(positiveExpression, negativeExpression, false) &&
          !OCCodeInsightUtil.hasSideEffects(condition)) {
        return simplifyExpression(positiveExpression);
      }

      if (OCParenthesesUtils.areExpressionsOpposite(positiveExpression, negativeExpression, false)) {
        return createBinary(toBooleanExpression(condition), positiveExpression, OCTokenTypes.EQEQ);
      }

      // Only values the evaluator reports as Boolean trigger the branch rules below; integer
      // constants in a branch do not.
      Object positiveValue = keepIfNoMacros(OCExpressionEvaluator.evaluateToIntOrBoolean(positiveExpression), positiveExpression);
      Object negativeValue = keepIfNoMacros(OCExpressionEvaluator.evaluateToIntOrBoolean(negativeExpression), negativeExpression);
      if (positiveValue instanceof Boolean) {
        // "c ? true : d" becomes "c || d", and "c ? false : d" becomes "!c && d". The flag stays
        // false when both branches are boolean constants. For example, "c ? true : false" gives "c
        // || false", which createBinary's resimplification reduces to "c" without any downgrade.
        usesConstantBranch = !(negativeValue instanceof Boolean);
        if ((Boolean)positiveValue) {
          return createBinary(toBooleanExpression(condition), negativeExpression, OCTokenTypes.OROR);
        }
        else {
          return createBinary(negate(toBooleanExpression(condition)), negativeExpression, OCTokenTypes.ANDAND);
        }
      }
      else if (negativeValue instanceof Boolean) {
        // "c ? d : true" becomes "!c || d", and "c ? d : false" becomes "c && d"; these always
        // count as constant-branch rewrites.
        usesConstantBranch = true;
        if ((Boolean)negativeValue) {
          return createBinary(negate(toBooleanExpression(condition)), positiveExpression, OCTokenTypes.OROR);
        }
        else {
          return createBinary(toBooleanExpression(condition), positiveExpression, OCTokenTypes.ANDAND);
        }
      }
      else {
        return null;
      }
    }

    /**
     * Works in three stages. Equivalent operands: "a && a" gives "a" as a boolean, "a & a" gives
     * "a", "a ^ a" and "a != a" give false, and "a == a" gives true. Opposite operands: "a || !a"
     * gives true and "a && !a" gives false. Otherwise, a constant operand is handled through
     * simplifyWithKnownOperand. Operators not matched in a stage fall through to the next one, and
     * then to null.
     */
    @Nullable
    private OCExpression simplifyBinary(@Nullable OCExpression left, @Nullable OCExpression right, OCElementType op) {
      if (left == null || right == null) return null;

      // Real-typed operands are excluded; with floating values, x == x is false for NaN, so
      // equality of a value with itself is not always true.
      if (OCParenthesesUtils.areExpressionsEquivalent(left, right, false) &&
          !OCCodeInsightUtil.hasSideEffects(left) &&
          !(left.getResolvedType() instanceof OCRealType)) {
        if (op == OCTokenTypes.ANDAND || op == OCTokenTypes.OROR) {
          return toBooleanExpression(simplifyExpression(left));
        }
        else if (op == OCTokenTypes.AND || op == OCTokenTypes.OR) {
          return simplifyExpression(left);
        }
        else if (op == OCTokenTypes.XOR || op == OCTokenTypes.EXCLEQ) {
          return falseConstant(left);
        }
        else if (op == OCTokenTypes.EQEQ) {
          return trueConstant(left);
        }
      }
      if (OCParenthesesUtils.areExpressionsOpposite(left, right, false) &&
          !OCCodeInsightUtil.hasSideEffects(left)) {
        if (op == OCTokenTypes.OROR || op == OCTokenTypes.XOR || op == OCTokenTypes.EXCLEQ) {
          return trueConstant(left);
        }
        else if (op == OCTokenTypes.ANDAND || op == OCTokenTypes.EQEQ) {
          return falseConstant(left);
        }
      }

      OCExpression knownOperand;
      boolean conditionValue;

      Object leftValue = keepIfNoMacros(OCExpressionEvaluator.evaluateToIntOrBoolean(left), left);
      Object rightValue = keepIfNoMacros(OCExpressionEvaluator.evaluateToIntOrBoolean(right), right);
      // A Boolean constant on either side is used with any operator, and the left side is checked
      // first. An Integer constant is used only with operators in LOGIC_OPERATIONS and counts as
      // true when nonzero. For "flag == true", the right value is true, the kept operand is flag,
      // and the result is flag as a boolean.
      if (leftValue instanceof Boolean) {
        conditionValue = ((Boolean)leftValue).booleanValue();
        knownOperand = right;
      }
      else if (rightValue instanceof Boolean) {
        conditionValue = ((Boolean)rightValue).booleanValue();
        knownOperand = left;
      }
      // cond != 0
      else if ((leftValue instanceof Integer) && OCTokenTypes.LOGIC_OPERATIONS.contains(op)) {
        conditionValue = (Integer)leftValue != 0;
        knownOperand = right;
      }
      else if ((rightValue instanceof Integer) && OCTokenTypes.LOGIC_OPERATIONS.contains(op)) {
        conditionValue = (Integer)rightValue != 0;
        knownOperand = left;
      }
      else {
        return null;
      }

      // Only constant-operand comparisons set this flag; the equivalent and opposite stages return
      // before reaching it.
      if (op == OCTokenTypes.EQEQ || op == OCTokenTypes.EXCLEQ) {
        usesEquality = true;
      }

      return simplifyWithKnownOperand(conditionValue, left, knownOperand, op);
    }

    /**
     * Truth table for an operation with one constant side; unknownOperand is the other side, which
     * stays. When the constant is true: &&, & and == give the operand as a boolean; || and | give
     * true; ^ and != give its negation. When the constant is false: && and & give false; ||, ^ and
     * != give the operand; == gives its negation. Any other operator gives null.
     */
    private static OCExpression simplifyWithKnownOperand(boolean conditionValue,
                                                         OCExpression left,
                                                         OCExpression unknownOperand,
                                                         OCElementType op) {
      if (conditionValue) {
        if (op == OCTokenTypes.ANDAND || op == OCTokenTypes.AND || op == OCTokenTypes.EQEQ) {
          return toBooleanExpression(simplifyExpression(unknownOperand));
        }
        else if (op == OCTokenTypes.OROR || op == OCTokenTypes.OR) {
          // If the kept side is the left operand and has side effects, as in "f() || true",
          // dropping it would lose the call, so null is returned. In "true || f()", the call never
          // runs, so replacing with true is allowed.
          return unknownOperand != left || !OCCodeInsightUtil.hasSideEffects(left) ? trueConstant(left) : null;
        }
        else if (op == OCTokenTypes.XOR || op == OCTokenTypes.EXCLEQ) {
          return negate(toBooleanExpression(unknownOperand));
        }
        else {
          return null;
        }
      }
      else {
        if (op == OCTokenTypes.ANDAND || op == OCTokenTypes.AND) {
          // Same guard as above: "f() && false" is not reduced, but "false && f()" is.
          return unknownOperand != left || !OCCodeInsightUtil.hasSideEffects(left) ? falseConstant(left) : null;
        }
        else if (op == OCTokenTypes.OROR || op == OCTokenTypes.XOR || op == OCTokenTypes.EXCLEQ) {
          return toBooleanExpression(simplifyExpression(unknownOperand));
        }
        else if (op == OCTokenTypes.EQEQ) {
          return negate(toBooleanExpression(unknownOperand));
        }
        else {
          return null;
        }
      }
    }

    /*
     * mapping between a comparison operator and its inverse operator (LHS and RHS are invariant): !(a < b) == (a >= b)
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static Map<OCElementType, OCElementType> inverseOperators =
      ContainerUtil.newHashMap(new Pair<>(OCTokenTypes.EQEQ, OCTokenTypes.EXCLEQ),
                               new Pair<>(OCTokenTypes.EXCLEQ, OCTokenTypes.EQEQ),
                               new Pair<>(OCTokenTypes.LT, OCTokenTypes.GTEQ),
                               new Pair<>(OCTokenTypes.LTEQ, OCTokenTypes.GT),
                               new Pair<>(OCTokenTypes.GT, OCTokenTypes.LTEQ),
                               new Pair<>(OCTokenTypes.GTEQ, OCTokenTypes.LT));

    /**
     * Handles only '!'. A constant operand gives the opposite constant, so "!0" becomes true.
     * "!!x" becomes x as a boolean. "!(a < b)" becomes "a >= b" through inverseOperators when the
     * comparison is not an overloaded operator. An operand inside a macro substitution gives null.
     */
    @Nullable
    private static OCExpression simplifyNegation(@Nullable OCExpression operand, OCElementType op) {
      if (operand == null || op != OCTokenTypes.EXCL) {
        return null;
      }

      Integer value = keepIfNoMacros(OCExpressionEvaluator.evaluate(operand), operand);
      if (value != null) {
        return value != 0 ? falseConstant(operand) : trueConstant(operand);
      }

      // Parentheses are stripped so "!((a < b))" still matches the comparison rule.
      OCExpression expr = OCParenthesesUtils.diveIntoParentheses(operand);
      if (expr == null || OCElementUtil.isPartOfMacroSubstitution(expr)) {
        return null;
      }

      if (expr instanceof OCUnaryExpression && ((OCUnaryExpression)expr).getOperationSign() == OCTokenTypes.EXCL) {
        return simplifyExpression(toBooleanExpression(((OCUnaryExpression)expr).getOperand()));
      }
      else if (expr instanceof OCBinaryExpression && inverseOperators.containsKey(((OCBinaryExpression)expr).getOperationSign()) &&
               !isOverloadedOperatorUsage(expr)) {
        OCBinaryExpression binaryExpression = (OCBinaryExpression)expr;
        return createBinary(binaryExpression.getLeft(), binaryExpression.getRight(), inverseOperators.get(binaryExpression.getOperationSign()));
      }
      else {
        return null;
      }
    }

    /**
     * Simplifies the operand first, then wraps it in parentheses when its precedence value is
     * larger than the parent's. A larger value here means the operand binds more loosely, so, for
     * example, "a || b" under a unary '!' becomes "!(a || b)". Macro-substituted operands are
     * returned as they are.
     */
    @Nullable
    private static OCExpression parenthesizeIfNeeded(final OCExpression expr, final int parentPrecedence) {
      if (expr == null || OCElementUtil.isPartOfMacroSubstitution(expr)) {
        return expr;
      }
      else {
        final OCExpression sexpr = simplifyExpression(expr);
        if (sexpr != null && OCParenthesesUtils.getPrecedence(sexpr, false) > parentPrecedence) {
          return OCParenthesesUtils.appendParentheses(sexpr);
        }
        else {
          return sexpr;
        }
      }
    }

    /**
     * A null operand gives null. This happens, for example, when toBooleanExpression refuses a
     * struct, and the whole rewrite is then dropped. The new expression is simplified again, so "c
     * || false" collapses to "c".
     */
    @Nullable
    private static OCExpression createBinary(@Nullable OCExpression lhs, @Nullable OCExpression rhs, @Nullable OCElementType op) {
      if (lhs == null || rhs == null) return null;

      int precedence = OCParenthesesUtils.getPrecedence(op);
      OCExpression newExpression = OCElementFactory.binaryExpression(parenthesizeIfNeeded(lhs, precedence),
                                                                     parenthesizeIfNeeded(rhs, precedence), op);
      return simplifyExpression(newExpression);
    }

    /**
     * Wraps the operand in '!' with parentheses if needed, then simplifies, so "!(a < b)" turns
     * into "a >= b" and "!!x" collapses.
     */
    @Nullable
    private static OCExpression negate(@Nullable OCExpression expr) {
      if (expr == null) return null;

      OCElementType op = OCTokenTypes.EXCL;
      OCExpression exprToNegate = parenthesizeIfNeeded(expr, OCParenthesesUtils.getPrecedence(op));
      return simplifyExpression(OCElementFactory.unaryExpression(exprToNegate, op));
    }

    private static OCExpression trueConstant(OCElement context) {
      // The context element is used by the factory when it creates the constant.
      return OCElementFactory.booleanConstant(true, context);
    }

    private static OCExpression falseConstant(OCElement context) {
      return OCElementFactory.booleanConstant(false, context);
    }

    /**
     * Bool-typed expressions are returned unchanged. Struct, C++ reference and block pointer types
     * give null, which callers propagate, so the rewrite is abandoned. Any other type is compared
     * with its default value text using "!=".
     */
    @Nullable
    private static OCExpression toBooleanExpression(OCExpression expr) {
      if (expr == null) return null;
      OCType type = expr.getResolvedType();
      if (OCIntType.isBool(type)) {
        return expr;
      }
      else if (type instanceof OCStructType || type instanceof OCCppReferenceType || type instanceof OCBlockPointerType) {
        return null;
      }
      else {
        OCExpression defaultValue = OCElementFactory.expressionFromText(type.getDefaultValue(expr), expr, false);
        return createBinary(expr, defaultValue, OCTokenTypes.EXCLEQ);
      }
    }
  }

  /**
   * Macro calls whose text is one of these names count as ordinary boolean constants and do not
   * block simplification.
   */
  private static Set<String> macroBooleanNames = ContainerUtil.set("YES", "NO", "true", "false", "TRUE", "FALSE");

  /**
   * Searches children at any depth and stops at the first macro call whose text is not a boolean
   * name. Boolean-named macro calls are still searched inside.
   */
  private static boolean containsMacroCall(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof OCMacroCall &&
          !macroBooleanNames.contains(((OCMacroCall)child).getTextWithMacros()) ||
          containsMacroCall(child)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns result unless the element lies inside a non-boolean macro's substitution or contains
   * such a macro call; null then makes callers treat the value as unknown. The type is generic so
   * the same check serves Integer and Object results.
   */
  @Nullable
  private static <T> T keepIfNoMacros(T result, PsiElement element) {
    if (OCElementUtil.isPartOfMacroSubstitution(element)) {
      OCMacroRange range = OCElementUtil.getRangeInMacroCall(element);
      if (range != null &&
          range.getMacroCall() != null &&
          !macroBooleanNames.contains(range.getMacroCall().getTextWithMacros())) {
        return null;
      }
    }
    return containsMacroCall(element) ? null : result;
  }

  /**
   * True only when the expression's reference is an operator reference that resolves to at least
   * one symbol, meaning a user-defined operator is called.
   */
  private static boolean isOverloadedOperatorUsage(@NotNull OCExpression expr) {
    PsiReference reference = expr.getReference();
    return reference instanceof OCOperatorReference && !((OCOperatorReference)reference).resolveToSymbols().isEmpty();
  }
}
