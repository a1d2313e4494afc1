/*
 * Reports Swift error-handling and syntax problems as error annotations while visiting the PSI
 * elements of a Swift file. Call, operator and throw callbacks first decide whether the code can
 * throw, then go through checkCallErrorHandling into checkErrorHandling, which classifies the
 * enclosing context with ErrorHandlingKind and picks a message and quick fixes from that. Other
 * callbacks check where try may appear, parameter modifiers, availability conditions and platform
 * names, shebang comments, throws and rethrows clauses, and accessor blocks on declarations of
 * several variables. Every result goes to the one AnnotationHolder given to the constructor, which
 * is the only state the visitor keeps.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddAsteriskAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddDefaultCatchAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddThrowsAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddTryAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.ErrorHandlingAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.FixTryOperatorAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.RemoveOtherModifierAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SplitVariableAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SurroundWithDoCatchAction;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.completion.SwiftKeywordCompletionContributor;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityArgument;
import com.jetbrains.swift.psi.SwiftAvailabilityCondition;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionTypeElement;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftOperatorExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftPlatformName;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSuperExpression;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftParameterSymbol;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besides the holder the visitor keeps no state, so the order in which elements are visited does
 * not change what a single visit reports.
 */
public class SwiftSyntaxHighlightingVisitor extends SwiftVisitor {
  /**
   * Receives every annotation; quick fixes are attached to the Annotation objects that its
   * createErrorAnnotation calls return.
   */
  private final AnnotationHolder myHolder;

  public SwiftSyntaxHighlightingVisitor(@NotNull AnnotationHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitTryExpression(@NotNull SwiftTryExpression tryExpression) {
    // Only a try that is the right operand of a binary expression is checked, e.g. x + try f() is
    // an error but x = try f() is not, because the assignment operator's precedence reports
    // isAssignment; an unresolved operator gives no error.
    PsiElement parent = tryExpression.getParent();
    if (parent instanceof SwiftBinaryExpression && ((SwiftBinaryExpression)parent).getRight() == tryExpression) {
      final SwiftOperatorSymbol symbol = ((SwiftBinaryExpression)parent).getBinaryOperator().resolveOperator();
      if (symbol != null && !symbol.getPrecedence().isAssignment()) {
        myHolder.createErrorAnnotation(tryExpression.getTryOperator(), SwiftBundle.message("try.cannot.appear.to.the.right"))
          .registerFix(new FixTryOperatorAction());
      }
    }
  }

  @Override
  public void visitParameter(@NotNull SwiftParameter parameter) {
    super.visitParameter(parameter);

    // With two or more modifiers every one of them is flagged, not just the extras, and each fix
    // is told the total count, e.g. two modifiers give two annotations that each carry
    // RemoveOtherModifierAction(2).
    final List<PsiElement> modifiers = parameter.getModifiers();
    final int size = modifiers.size();
    if (size > 1) {
      for (PsiElement modifier : modifiers) {
        myHolder.createErrorAnnotation(modifier, SwiftBundle.message("only.one.modifier.is.allowed"))
          .registerFix(new RemoveOtherModifierAction(size));
      }
    }
  }

  @Override
  public void visitCallExpression(@NotNull SwiftCallExpression callExpression) {
    // The annotation is placed on the invoked expression rather than on the whole call, so only
    // the callee part is underlined.
    if (isThrowingCallExpression(callExpression)) {
      checkCallErrorHandling(callExpression, callExpression.getInvokedExpression());
    }
  }

  @Override
  public void visitOperatorExpression(@NotNull SwiftOperatorExpression operatorExpression) {
    SwiftOperatorSign sign = operatorExpression.getOperatorSign();
    // The sign is the element whose try and context are examined, while the whole operator
    // expression is the default error element; checkErrorHandling moves the error back to the sign
    // for the plain missing-try message.
    if (isThrowingOperatorCallExpression(sign, operatorExpression.getOperands())) {
      checkCallErrorHandling(sign, operatorExpression);
    }
  }

  @Override
  public void visitThrowStatement(@NotNull SwiftThrowStatement throwStatement) {
    // A throw statement is passed with no try element, so it never counts as needing try and only
    // the context checks apply; the error is placed on the statement's first child.
    checkErrorHandling(throwStatement, null, throwStatement.getFirstChild());
    checkThrownExpressionHasErrorType(throwStatement);
  }

  private void checkThrownExpressionHasErrorType(@NotNull SwiftThrowStatement throwStatement) {
    final SwiftExpression expression = throwStatement.getExpression();
    // A throw without an expression has nothing to type-check.
    if (expression == null) return;

    final SwiftType type = expression.getType();
    final String errorTypeQN = SwiftCommonClassNames.getInstance(throwStatement).getSwiftErrorType();
    final SwiftClassType errorType =
      SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(errorTypeQN, SwiftResolveUtil.getVirtualFile(throwStatement),
                                                              throwStatement.getProject());
    // If the error protocol cannot be resolved in this file's context, nothing is reported, so a
    // missing library does not flag every throw.
    if (errorType.resolveToSymbol() == null) return;

    // Example: throwing a String where the resolved error type is not assignable from String
    // reports the presentable type text together with the error type's qualified name.
    if (!errorType.isAssignableFrom(type, throwStatement)) {
      myHolder.createErrorAnnotation(expression,
                                     SwiftBundle.message("thrown.expression.type.0.does.not.conform.to.ErrorType",
                                                         type.getPresentableText(), errorTypeQN));
    }
  }

  @Override
  public void visitAvailabilityCondition(@NotNull SwiftAvailabilityCondition condition) {
    // The two checks are independent, so one condition can get both the missing-asterisk error and
    // duplicate-platform errors.
    checkAnyAvailabilityElement(condition);
    highlightDuplicatedAvailabilityArguments(condition);
  }

  private void checkAnyAvailabilityElement(@NotNull SwiftAvailabilityCondition condition) {
    final List<SwiftAvailabilityArgument> args = condition.getAvailabilityArgumentList();
    for (SwiftAvailabilityArgument arg : args) {
      // Finding any * argument ends the check; an empty argument list therefore also falls through
      // to the error.
      if (arg.isAny()) return;
    }
    // The error sits on the condition's last child, which is where AddAsteriskAction works from.
    myHolder.createErrorAnnotation(condition.getLastChild(), SwiftBundle.message("must.handle.potential.future.platforms.with.asterisk"))
      .registerFix(new AddAsteriskAction());
  }

  @Override
  public void visitImplicitGetterClause(@NotNull SwiftImplicitGetterClause getterClause) {
    super.visitImplicitGetterClause(getterClause);
    // The super call runs first, then the shared accessor check also used for modifier blocks.
    checkVariableGetterSetterModifiers(getterClause);
  }

  @Override
  public void visitModifierBlock(@NotNull SwiftModifierBlock modifierBlock) {
    checkVariableGetterSetterModifiers(modifierBlock);
  }

  private void checkVariableGetterSetterModifiers(@NotNull PsiElement modifier) {
    // Callers pass only these two element kinds, since the message choice below depends on telling
    // them apart.
    assert modifier instanceof SwiftModifierBlock || modifier instanceof SwiftImplicitGetterClause;
    final PsiElement parent = modifier.getParent();
    // Only a block sitting directly in a pattern initializer whose parent is a variable
    // declaration is checked, e.g. the getter in var a = 1, b: Int { return 2 }.
    if (parent instanceof SwiftPatternInitializer) {
      final PsiElement grandParent = parent.getParent();
      if (grandParent instanceof SwiftVariableDeclaration) {
        checkDeclarationWithModifiersMustHaveSingleVariable(modifier, (SwiftVariableDeclaration)grandParent);
      }
    }
  }

  private void checkDeclarationWithModifiersMustHaveSingleVariable(@NotNull PsiElement modifier, SwiftVariableDeclaration pparent) {
    final List<SwiftPatternInitializer> patternInitializers = pparent.getPatternInitializerList();
    // One pattern initializer means a single variable, which may carry accessors; two or more
    // trigger exactly one of the three messages below.
    if (patternInitializers.size() > 1) {
      final Annotation annotation;
      if (modifier instanceof SwiftImplicitGetterClause) {
        annotation = myHolder.createErrorAnnotation(modifier,
                                                    SwiftBundle
                                                      .message("variable.declaration.with.multiple.variables.cannot.have.implicit.getter.clause"));
      }
      else if (modifier instanceof SwiftModifierBlock && ((SwiftModifierBlock)modifier).isObserving()) {
        annotation = myHolder.createErrorAnnotation(modifier,
                                                    SwiftBundle
                                                      .message("variable.declaration.with.multiple.variables.cannot.have.willset.didset.clause"));
      }
      else {
        annotation = myHolder.createErrorAnnotation(modifier,
                                                    SwiftBundle
                                                      .message("variable.declaration.with.multiple.variables.cannot.have.explicit.getters.setters"));
      }
      // Every branch ends with the same fix, splitting the declaration into separate variables.
      annotation.registerFix(new SplitVariableAction());
    }
  }

  private void checkCallErrorHandling(@NotNull PsiElement element, @NotNull PsiElement errorElement) {
    // The search for a try operator starts at the call or operator element, so a try written
    // around the call is found.
    final SwiftTryOperator tryOperator = SwiftErrorHandlingUtils.findTryOperator(element);
    // A try operator whose isThrowing is false ends the check with nothing reported.
    if (tryOperator != null && !tryOperator.isThrowing()) return;

    // Property initializers and default arguments are tested before the general context walk and
    // return early, so these positions get one specific message with no quick fixes.
    if (inPropertyInitializer(element)) {
      myHolder.createErrorAnnotation(errorElement, SwiftBundle.message("call.can.throw.in.property.initializer"));
      return;
    }

    // Any enclosing parameter counts, which covers a throwing call inside a parameter's default
    // value.
    if (PsiTreeUtil.getContextOfType(element, SwiftParameter.class) != null) {
      myHolder.createErrorAnnotation(errorElement, SwiftBundle.message("call.can.throw.in.default.argument"));
      return;
    }

    checkErrorHandling(element, tryOperator, errorElement);
  }

  private static boolean isThrowingOperatorCallExpression(@NotNull SwiftOperatorSign sign,
                                                          List<SwiftExpression> operands) {
    // An unresolved sign or a non-callable symbol yields NONE through getThrowKind, so such
    // operators are never reported.
    final SwiftCallableSymbol.ThrowKind throwKind = getThrowKind((SwiftSymbol)sign.resolveToSymbol());
    if (throwKind == SwiftCallableSymbol.ThrowKind.NONE) return false;
    if (throwKind == SwiftCallableSymbol.ThrowKind.THROWS) return true;

    // Reached only for RETHROWS: the operator throws only when some operand is itself a throwing
    // function value.
    for (SwiftExpression each : operands) {
      if (isThrowingFunctionExpression(each)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isThrowingCallExpression(@NotNull SwiftCallExpression callExpression) {
    // The callee's own type must be a throwing function type before anything else is checked, so a
    // non-throwing callee is never reported.
    if (!isThrowingFunctionExpression(callExpression.getInvokedExpression())) {
      return false;
    }

    final SwiftSymbol callSymbol = callExpression.resolveToSymbol();
    if (callSymbol instanceof SwiftCallableSymbol) {
      final SwiftCallableSymbol.ThrowKind throwKind = getThrowKind(callSymbol);
      if (throwKind == SwiftCallableSymbol.ThrowKind.NONE) return false;
      // NONE and THROWS decide at once; only RETHROWS goes on to inspect the arguments.
      if (throwKind == SwiftCallableSymbol.ThrowKind.THROWS) return true;

      final SwiftParenthesizedArgumentList args = callExpression.getArgumentList();
      if (args != null) {
        // A rethrowing call throws only if one of its parenthesized arguments or its trailing
        // closure has a throwing function type, e.g. a rethrows function given a non-throwing
        // closure needs no try.
        for (SwiftArgument eachArgument : args.getArgumentList()) {
          if (isThrowingFunctionExpression(eachArgument.getExpression())) {
            return true;
          }
        }
      }

      if (isThrowingFunctionExpression(callExpression.getTailClosure())) {
        return true;
      }

      return false;
    }
    else {
      // When the call does not resolve to a callable symbol, the throwing callee type checked
      // above is enough to treat the call as throwing.
      return true;
    }
  }

  private static boolean isThrowingFunctionExpression(@Nullable SwiftExpression expression) {
    if (expression == null) {
      return false;
    }
    // The type is resolved before the check, so only a resolved function type with isThrows
    // counts; a null expression counts as non-throwing.
    SwiftType type = expression.getType().resolveType();
    return type instanceof SwiftFunctionType && ((SwiftFunctionType)type).isThrows();
  }

  @Nullable
  private Annotation checkErrorHandling(@NotNull PsiElement element, @Nullable PsiElement tryElement, @NotNull PsiElement errorElement) {
    ErrorHandlingKind handlingKind = ErrorHandlingKind.getErrorHandlingKind(element);
    // Only calls and operator signs can lack a try; a throw statement never needs one.
    final boolean needsTry =
      tryElement == null && (element instanceof SwiftCallExpression || element instanceof SwiftOperatorSign);

    // Checked before the missing-try case, so a rethrows violation reports one combined message
    // instead of two annotations.
    if (handlingKind == ErrorHandlingKind.RETHROW_NOT_ALLOWED) {
      String message;
      if (needsTry) {
        message = SwiftBundle.message("rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled");
      }
      else if (element instanceof SwiftThrowStatement) {
        message = SwiftBundle.message("rethrows.function.can.only.throw.parameter.call");
      }
      else {
        message = SwiftBundle.message("rethrows.function.can.only.throw.parameter.call.not.handled");
      }

      final Annotation result = myHolder.createErrorAnnotation(errorElement, message);
      // Here the try fix always suppresses, while the do-catch and default-catch fixes add a try
      // only when one is missing.
      addTryFix(result, true);
      addDoCatchFix(result, needsTry);
      addDefaultCatchFix(result, needsTry);
      return result;
    }

    if (needsTry) {
      final boolean isOperatorCall = element instanceof SwiftOperatorSign;
      String message;
      // Because RETHROW_NOT_ALLOWED has already returned, the default branch covers the HANDLED
      // context, where the only problem is the missing try.
      switch (handlingKind) {
        case UNHANDLED:
        case UNHANDLED_IN_CLOSURE:
          message = SwiftBundle.message("call.can.throw.not.marked.with.try.not.handled");
          break;
        case NOT_EXHAUSTIVE:
          message = SwiftBundle.message("call.can.throw.not.marked.with.try.not.exhaustive");
          break;
        case UNHANDLED_IN_AUTOCLOSURE_ARGUMENT:
          message = SwiftBundle.message("call.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure");
          break;
        default:
          message = isOperatorCall
                    ? SwiftBundle.message("operator.can.throw.not.marked.with.try")
                    : SwiftBundle.message("call.can.throw.not.marked.with.try");
          // For an operator the plain missing-try error moves from the whole expression to the
          // operator sign.
          if (isOperatorCall) errorElement = element;
          break;
      }

      final Annotation result = myHolder.createErrorAnnotation(errorElement, message);
      addTryFix(result, true);
      // An AddTryAction with suppress set to false is offered only where the context already
      // handles errors or the code sits in a non-throwing closure.
      if (handlingKind == ErrorHandlingKind.HANDLED || handlingKind == ErrorHandlingKind.UNHANDLED_IN_CLOSURE) {
        addTryFix(result, false);
      }
      // Marking the enclosing declaration throws or wrapping the call in do-catch is offered only
      // when no enclosing construct handles the error at all.
      if (handlingKind == ErrorHandlingKind.UNHANDLED) {
        addThrowsFix(result, true);
        addDoCatchFix(result, true);
      }

      // A default catch fix is offered for every missing-try case, whatever the context.
      addDefaultCatchFix(result, true);
      return result;
    }

    // Reaching here means a try is present or the element is a throw statement, and the context
    // still does not handle the error.
    if (handlingKind != ErrorHandlingKind.HANDLED) {
      // The error moves onto the try operator when there is one; for a throw statement it stays on
      // the statement's first child.
      if (tryElement != null) errorElement = tryElement;
      String message;
      switch (handlingKind) {
        case NOT_EXHAUSTIVE:
          // The plural message is used when a try is present and the singular one for a throw
          // statement.
          message = tryElement != null
                    ? SwiftBundle.message("errors.are.not.handled.not.exhaustive")
                    : SwiftBundle.message("error.is.not.handled.not.exhaustive");
          break;
        case UNHANDLED_IN_AUTOCLOSURE_ARGUMENT:
          message = SwiftBundle.message("call.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure");
          break;
        default:
          message = tryElement != null
                    ? SwiftBundle.message("errors.are.not.handled")
                    : SwiftBundle.message("error.is.not.handled");
          break;
      }

      final Annotation result = myHolder.createErrorAnnotation(errorElement, message);

      // Inside a non-throwing autoclosure argument no fix is offered, so that annotation carries
      // only its message.
      if (handlingKind != ErrorHandlingKind.UNHANDLED_IN_AUTOCLOSURE_ARGUMENT) {
        addThrowsFix(result, false);
        addDoCatchFix(result, false);
        addDefaultCatchFix(result, false);
      }
      return result;
    }
    return null;
  }

  /**
   * Result of walking outward from a throwing element: handled, a rethrows rule broken, unhandled
   * at top level, inside a non-throwing closure or a non-throwing autoclosure argument, or caught
   * only by non-exhaustive catch clauses.
   */
  private enum ErrorHandlingKind {
    HANDLED,
    RETHROW_NOT_ALLOWED,
    UNHANDLED,
    UNHANDLED_IN_CLOSURE,
    UNHANDLED_IN_AUTOCLOSURE_ARGUMENT,
    NOT_EXHAUSTIVE;

    @NotNull
    private static ErrorHandlingKind getErrorHandlingKind(@NotNull PsiElement element) {
      boolean hasNonExhaustiveCatch = false;
      // Each step moves to the next enclosing do-catch, closure, control-flow owner or argument
      // found by the action's helper, stopping when none is left.
      for (PsiElement parentFlow = ErrorHandlingAction.findContainingDoCatchOrControlFlow(element, true);
           parentFlow != null;
           parentFlow = ErrorHandlingAction.findContainingDoCatchOrControlFlow(parentFlow, true)) {
        if (parentFlow instanceof SwiftDoCatchStatement) {
          SwiftDoCatchStatement doCatch = (SwiftDoCatchStatement)parentFlow;
          // A default catch clause handles everything, so the walk stops here regardless of outer
          // scopes.
          if (doCatch.hasDefaultCatchClause()) {
            return HANDLED;
          }
          // The flag stays set once any enclosing do-catch has catch clauses; a do with no catch
          // clauses leaves it unchanged.
          hasNonExhaustiveCatch |= !doCatch.getCatchClauseList().isEmpty();
        }
        else if (parentFlow instanceof SwiftClosureExpression) {
          // A closure settles the result, and anything outside the closure does not matter.
          return isThrowingFunctionExpression((SwiftExpression)parentFlow) ? HANDLED : UNHANDLED_IN_CLOSURE;
        }
        else if (parentFlow instanceof SwiftControlFlowOwner) {
          SwiftCallableSymbol.ThrowKind kind = getThrowKind((SwiftControlFlowOwner)parentFlow);
          // A non-throwing owner ends the walk, and the result then depends only on whether catch
          // clauses were seen.
          if (kind == SwiftCallableSymbol.ThrowKind.NONE) {
            break;
          }
          // A rethrows owner handles the error only for calls allowed under rethrows; anything
          // else is RETHROW_NOT_ALLOWED.
          if (kind == SwiftCallableSymbol.ThrowKind.RETHROWS && !isRethrowingAllowed(element, (SwiftControlFlowOwner)parentFlow)) {
            return RETHROW_NOT_ALLOWED;
          }
          return HANDLED;
        }
        else if (parentFlow instanceof SwiftArgument) {
          // The expected type of the argument is asserted to be an autoclosure function type, and
          // whether that type throws decides the result.
          final SwiftType expectedType = ErrorHandlingAction
            .inferArgumentSingleExpectedType((SwiftArgument)parentFlow);
          OCLog.LOG.assertTrue(expectedType instanceof SwiftFunctionType &&
                               ((SwiftFunctionType)expectedType).isAutoclosure());
          return ((SwiftFunctionType)expectedType).isThrows() ? HANDLED : UNHANDLED_IN_AUTOCLOSURE_ARGUMENT;
        }
      }
      // Reached when no construct handles the error: NOT_EXHAUSTIVE if some catch clauses were
      // passed, UNHANDLED otherwise.
      return !hasNonExhaustiveCatch ? UNHANDLED : NOT_EXHAUSTIVE;
    }
  }


  /**
   * The flag tells the fix whether to insert a try at the call as well as adding throws.
   */
  private static void addThrowsFix(Annotation annotation, boolean addTry) {
    annotation.registerFix(new AddThrowsAction(addTry));
  }

  /**
   * The flag is passed to AddTryAction as is; checkErrorHandling passes true on every annotation
   * it creates and adds a second fix with false only for handled or closure contexts.
   */
  private static void addTryFix(@NotNull Annotation annotation, boolean suppress) {
    annotation.registerFix(new AddTryAction(suppress));
  }

  /**
   * The flag tells the fix whether to add a try along with the do-catch.
   */
  private static void addDoCatchFix(@NotNull Annotation annotation, boolean addTry) {
    annotation.registerFix(new SurroundWithDoCatchAction(addTry));
  }

  /**
   * The flag tells the fix whether to add a try along with the default catch clause.
   */
  private static void addDefaultCatchFix(@NotNull Annotation annotation, boolean addTry) {
    annotation.registerFix(new AddDefaultCatchAction(addTry));
  }

  private static boolean inPropertyInitializer(@Nullable PsiElement element) {
    // Stops at whichever comes first, a variable declaration or a control-flow owner, so a call
    // inside a function body is not treated as a property initializer.
    PsiElement result = PsiTreeUtil.getContextOfType(element, SwiftVariableDeclaration.class, SwiftControlFlowOwner.class);
    if (result instanceof SwiftVariableDeclaration) {
      // True only when the nearest variable declaration belongs directly to a type declaration,
      // i.e. a property initializer; a local variable inside a function has a different context
      // and gives false.
      return result.getContext() instanceof SwiftTypeDeclaration;
    }

    return false;
  }

  /**
   * Example: inside func r(_ f: () throws -> ()) rethrows, try f() is allowed because f is a
   * parameter, but try g() where g is a throws function is not; an unresolved callee is allowed.
   */
  private static boolean isRethrowingAllowed(@NotNull PsiElement element, @NotNull SwiftControlFlowOwner flowOwner) {
    if (!(element instanceof SwiftCallExpression)) return false;

    final SwiftExpression expression = ((SwiftCallExpression)element).getInvokedExpression();
    // Only a call whose callee is a plain reference can be proven allowed; calls through other
    // expressions are rejected.
    if (!(expression instanceof SwiftReferenceExpression)) return false;

    final SwiftSymbol symbol = ((SwiftReferenceExpression)expression).resolveToSymbol();
    if (symbol instanceof SwiftParameterSymbol) {
      return true;
    }
    else if (symbol instanceof SwiftCallableSymbol) {
      // A call whose callee contains a super expression, made from a function or initializer, is
      // allowed only if checkInheriting links the called symbol to the owner's symbol; otherwise
      // it is rejected.
      if ((flowOwner instanceof SwiftFunctionDeclaration || flowOwner instanceof SwiftInitializerDeclaration) &&
          PsiTreeUtil.getChildOfType(expression, SwiftSuperExpression.class) != null) {
        final SwiftSymbol ownerSymbol = ((SwiftSymbolDeclarator)flowOwner).getSwiftSymbol();
        if (ownerSymbol == null || !SwiftSearchUtil.checkInheriting((SwiftCallableSymbol)symbol, (SwiftCallableSymbol)ownerSymbol)) {
          return false;
        }
      }
      final SwiftCallableSymbol.ThrowKind throwing = ((SwiftCallableSymbol)symbol).getThrowKind();
      // Calling a throws function always breaks the rethrows rule.
      if (throwing == SwiftCallableSymbol.ThrowKind.THROWS) {
        return false;
      }
      else if (throwing == SwiftCallableSymbol.ThrowKind.RETHROWS) {
        final SwiftParenthesizedArgumentList argumentList = ((SwiftCallExpression)element).getArgumentList();
        if (argumentList != null) {
          for (SwiftArgument each : argumentList.getArgumentList()) {
            // A rethrowing callee is allowed unless it receives a reference argument that is a
            // throwing function and not one of the parameters.
            if (each.getExpression() instanceof SwiftReferenceExpression) {
              final SwiftReferenceExpression argExpression = (SwiftReferenceExpression)each.getExpression();
              final SwiftType argType = argExpression.getType().resolveType();
              if (argType instanceof SwiftFunctionType &&
                  ((SwiftFunctionType)argType).isThrows() &&
                  !(argExpression.resolveToSymbol() instanceof SwiftParameterSymbol)) {
                return false;
              }
            }
          }
        }
      }
    }
    else if (symbol != null) {
      // A symbol that is not a callable, such as a variable holding a closure, is rejected if its
      // resolved type is a throwing function.
      SwiftType type = symbol.getSwiftType();
      type = type == null ? null : type.resolveType();
      if (type != null && type instanceof SwiftFunctionType && ((SwiftFunctionType)type).isThrows()) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  private static SwiftCallableSymbol.ThrowKind getThrowKind(@Nullable SwiftSymbol symbol) {
    if (symbol instanceof SwiftCallableSymbol) {
      return ((SwiftCallableSymbol)symbol).getThrowKind();
    }
    else {
      return SwiftCallableSymbol.ThrowKind.NONE;
    }
  }

  @NotNull
  private static SwiftCallableSymbol.ThrowKind getThrowKind(@NotNull SwiftControlFlowOwner flowOwner) {
    if (flowOwner.isThrowing()) {
      final SwiftThrowsClause clause = flowOwner.getThrowsClause();
      return (clause != null && clause.isRethrows()) ? SwiftCallableSymbol.ThrowKind.RETHROWS : SwiftCallableSymbol.ThrowKind.THROWS;
    }
    return SwiftCallableSymbol.ThrowKind.NONE;
  }

  @Override
  public void visitComment(PsiComment comment) {
    super.visitComment(comment);
    final PsiFile containingFile = comment.getContainingFile();
    // Three cases: a shebang that is not at offset 0 in a non-main file gets the combined message,
    // one not at offset 0 otherwise gets the first-line message, and one at offset 0 in a non-main
    // file gets the main-file message.
    if (comment.getNode().getElementType() == SwiftParserTypes.SHEBANG_COMMENT) {
      if (comment.getTextOffset() != 0 &&
          containingFile != null &&
          !SwiftFile.isMain(containingFile)) {
        myHolder.createErrorAnnotation(comment, SwiftBundle.message("hashbang.line.is.allowed.only.in.the.first.line.of.the.main.file"));
      }
      else if (comment.getTextOffset() != 0) {
        myHolder.createErrorAnnotation(comment, SwiftBundle.message("hashbang.line.is.allowed.only.in.the.first.line.of.the.file"));
      }
      else if (containingFile != null &&
               !SwiftFile.isMain(containingFile)) {
        myHolder.createErrorAnnotation(comment, SwiftBundle.message("hashbang.line.is.allowed.only.in.the.main.file"));
      }
    }
  }

  @Override
  public void visitThrowsClause(@NotNull SwiftThrowsClause throwsClause) {
    final PsiElement parent = throwsClause.getParent();
    // rethrows is rejected in function type elements, subscripts and closures, and on functions
    // and initializers it requires a throwing parameter; under any other parent it is accepted.
    if (throwsClause.isRethrows()) {
      if (parent instanceof SwiftFunctionTypeElement) {
        myHolder.createErrorAnnotation(throwsClause, SwiftBundle.message("rethrows.is.not.allowed.in.function.type.elements"));
      }
      else if (parent instanceof SwiftSubscriptDeclaration) {
        myHolder.createErrorAnnotation(throwsClause, SwiftBundle.message("rethrows.is.not.allowed.in.subscripts"));
      }
      else if (parent instanceof SwiftClosureSignature) {
        myHolder.createErrorAnnotation(throwsClause, SwiftBundle.message("rethrows.is.not.allowed.in.closures"));
      }
      else if ((parent instanceof SwiftFunctionDeclaration || parent instanceof SwiftInitializerDeclaration) &&
               !SwiftPsiImplUtil.hasThrowingParameters((SwiftCallableDeclaration)parent))
      {
        myHolder.createErrorAnnotation(throwsClause, SwiftBundle.message("rethrows.function.must.take.a.throwing.function.argument"));
      }
    }
    else if (throwsClause.isThrows() && parent instanceof SwiftSubscriptDeclaration) {
      myHolder.createErrorAnnotation(throwsClause, SwiftBundle.message("throws.is.not.allowed.in.subscripts"));
    }
  }

  @Override
  public void visitPlatformName(@NotNull SwiftPlatformName platformName) {
    String text = platformName.getText();
    final Set<String> platforms = SwiftKeywordCompletionContributor.PLATFORMS_FOR_AVAILABILITY_CONDITION;
    // The name must match one of the completion contributor's availability platform names exactly;
    // unknown names get the unknown-symbol look instead of the usual error style.
    if (!platforms.contains(text)) {
      myHolder.createErrorAnnotation(platformName, SwiftBundle.message("unrecognized.platform.name.0", text))
        .setHighlightType(ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
    }
  }

  private void highlightDuplicatedAvailabilityArguments(@NotNull SwiftAvailabilityCondition condition) {
    final List<SwiftAvailabilityArgument> args = condition.getAvailabilityArgumentList();
    // Arguments are grouped by name, so each group holds every argument naming the same platform.
    MultiMap<String, SwiftAvailabilityArgument> map = ContainerUtil.groupBy(args, availabilityArgument -> availabilityArgument.getName());
    for (Map.Entry<String, Collection<SwiftAvailabilityArgument>> entry : map.entrySet()) {
      Collection<SwiftAvailabilityArgument> value = entry.getValue();
      if (value.size() > 1) {
        SwiftAvailabilityArgument first = value.iterator().next();
        final String key = entry.getKey();
        for (SwiftAvailabilityArgument argument : value) {
          // The first argument of each group stays unflagged and every later one is reported, e.g.
          // #available(iOS 9, iOS 10, *) flags only the second iOS.
          if (first == argument) continue;
          final SwiftPlatformName platformName = argument.getPlatformName();
          // Arguments that share a name here are expected to have a platform name to place the
          // error on.
          assert platformName != null;
          myHolder.createErrorAnnotation(platformName, SwiftBundle.message("version.for.0.already.specified", key));
        }
      }
    }
  }
}
