package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftErrorHandlingKind;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftErrorHandlingKindUtils;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftErrorUtils;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddDefaultCatchAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.AddTryAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.FixTryOperatorAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SurroundWithDoCatchAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftAddTryToForInAction;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftChangeAsyncThrowsIntention;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftReplaceRethrowsWithThrowsFix;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionAndPsiVisitor;
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftRecursiveLogicalExpressionVisitor;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionTypeElement;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftThrowStatement;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftThrowKind;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class SwiftErrorHandlingHighlightingVisitor extends SwiftVisitor {
  /**
   * Receives every annotation; each builder is finished with create() inside the method that
   * starts it, so nothing is held between visits.
   */
  private final @NotNull AnnotationHolder myHolder;

  public SwiftErrorHandlingHighlightingVisitor(@NotNull AnnotationHolder holder) {
    super();
    myHolder = holder;
  }

  @Override
  public void visitTryExpression(@NotNull SwiftTryExpression o) {
    // When the try is an operand inside an unparsed operator chain, the chain is resolved into a
    // logical expression tree so the try's position relative to binary operators can be checked.
    final PsiElement parent = o.getParent();
    if (parent instanceof SwiftComplexOperatorExpression)
    {
      final SwiftLogicalExpression root = ((SwiftComplexOperatorExpression)parent).resolveLogicalExpression();
      final SwiftLogicalExpression logicalExpression = root.findParentLogicalExpression(o);
      if (logicalExpression != null)
      {
        final SwiftLogicalExpression parentLogicalExpression = logicalExpression.getParent();
        // A try may be the right operand only of an assignment-precedence operator: `x = try f()`
        // passes, while in `a + try f()` the try's node is the right child of the + node, so the
        // try operator is marked and FixTryOperatorAction is offered.
        if (parentLogicalExpression instanceof SwiftLogicalBinaryExpression  &&
            ((SwiftLogicalBinaryExpression)parentLogicalExpression).getRight() == logicalExpression &&
            !(((SwiftLogicalBinaryExpression)parentLogicalExpression).getPrecedence().isAssignment()))
        {
          myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.try.cannot.appear.to.the.right"))
            .range(o.getTryOperator())
            .withFix(new FixTryOperatorAction())
            .create();
        }
      }
    }
    // The placement check above runs for every try form; only a throwing try goes on to have the
    // throwing constructs beneath it checked.
    final SwiftTryOperator tryOperator = o.getTryOperator();
    if (!tryOperator.isThrowing()) return;
    final SwiftExpression expression = o.getExpression();
    if (expression == null) return;

    // The outer visit methods return early for anything a try surrounds, so the throwing
    // constructs under this try are found and checked here instead; a throwing node is handed over
    // without calling super, while a non-throwing one falls back to the base walker.
    expression.accept(new SwiftRecursiveLogicalExpressionAndPsiVisitor() {
      @Override
      public void visitClosureExpression(@NotNull SwiftClosureExpression closure) {
        // a closure's body is its own context, which a try outside does not cover: checked when it is visited
      }

      @Override
      public void visitCallExpression(@NotNull SwiftCallExpression callExpression) {
        if (SwiftErrorUtils.isThrowingCall(callExpression)) {
          // The range is the invoked expression, so for `obj.load(x)` the error marks `obj.load`,
          // not the argument list.
          checkCallErrorHandling(callExpression, callExpression.getInvokedExpression());
        }
        else {
          super.visitCallExpression(callExpression);
        }
      }

      @Override
      public void visitSubscriptExpression(@NotNull SwiftSubscriptExpression o) {
        if (SwiftErrorUtils.isThrowingCall(o)) {
          checkCallErrorHandling(o, o);
        }
        else {
          super.visitSubscriptExpression(o);
        }
      }

      @Override
      public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
        if (SwiftErrorUtils.isThrowing(o)) {
          checkCallErrorHandling(o, o);
        }
        else {
          super.visitReferenceExpression(o);
        }
      }

      @Override
      public void visitInterpolationExpression(@NotNull SwiftInterpolationExpression interpolationExpression) {
        if (SwiftErrorUtils.isThrowingCall(interpolationExpression)) {
          checkCallErrorHandling(interpolationExpression, interpolationExpression);
        }
        else {
          super.visitInterpolationExpression(interpolationExpression);
        }
      }

      @Override
      public void visitBinaryExpression(@NotNull SwiftLogicalBinaryExpression expression) {
        if (SwiftErrorUtils.isThrowing(expression)) {
          SwiftOperatorSign sign = expression.getOperator().getOperatorSign();
          // For a throwing binary operator the sign is the element that gets classified, while the
          // whole try expression is the initial range.
          checkCallErrorHandling(sign, o);
        }
        else {
          super.visitBinaryExpression(expression);
        }
      }
    });
  }

  @Override
  public void visitCallExpression(@NotNull SwiftCallExpression callExpression) {
    // Skipped because visitTryExpression already walks expressions under a try; checking them here
    // as well would annotate them twice.
    if (SwiftAsyncThrowsUtils.hasSurroundingTry(callExpression)) return;

    if (SwiftErrorUtils.isThrowingCall(callExpression)) {
      checkCallErrorHandling(callExpression, callExpression.getInvokedExpression());
    }
    else {
      super.visitCallExpression(callExpression);
    }
  }

  @Override
  public void visitSubscriptExpression(@NotNull SwiftSubscriptExpression o) {
    if (SwiftAsyncThrowsUtils.hasSurroundingTry(o)) return;

    if (SwiftErrorUtils.isThrowingCall(o)) {
      checkCallErrorHandling(o, o);
    }
    else {
      super.visitSubscriptExpression(o);
    }
  }

  @Override
  public void visitReferenceExpression(@NotNull SwiftReferenceExpression o) {
    if (SwiftAsyncThrowsUtils.hasSurroundingTry(o)) return;

    if (SwiftErrorUtils.isThrowing(o)) {
      checkCallErrorHandling(o, o);
    }
    else {
      super.visitReferenceExpression(o);
    }
  }

  @Override
  public void visitUnaryOperatorExpression(@NotNull SwiftUnaryOperatorExpression o) {
    // No surrounding-try test comes first here; checkCallErrorHandling finds any enclosing try
    // itself, and the initial range is the whole unary expression.
    if (SwiftErrorUtils.isThrowing(o)) {
      checkCallErrorHandling(o.getOperatorSign(), o);
    }
    else {
      super.visitUnaryOperatorExpression(o);
    }
  }

  @Override
  public void visitComplexOperatorExpression(@NotNull SwiftComplexOperatorExpression o) {
    if (SwiftAsyncThrowsUtils.hasSurroundingTry(o)) return;

    // The operator chain has no operator tree in the PSI, so it is resolved into a logical
    // expression tree and each binary node is tested.
    SwiftLogicalExpression logicalExpression = o.resolveLogicalExpression();
    logicalExpression.accept(new SwiftRecursiveLogicalExpressionVisitor() {
      @Override
      public void visitLeaf(@NotNull SwiftLogicalExpressionLeaf leaf) {
      }

      @Override
      public void visitBinaryExpression(@NotNull SwiftLogicalBinaryExpression expression) {
        // Children are visited first, so nested binary operators are reported before the node that
        // contains them; each report classifies that node's operator sign with the whole chain as
        // initial range.
        super.visitBinaryExpression(expression);

        if (SwiftErrorUtils.isThrowing(expression)) {
          checkCallErrorHandling(expression.getOperator().getOperatorSign(), o);
        }
      }
    });
  }

  @Override
  public void visitInterpolationExpression(@NotNull SwiftInterpolationExpression interpolationExpression) {
    if (SwiftAsyncThrowsUtils.hasSurroundingTry(interpolationExpression)) return;

    // Only the interpolation itself is checked; no call to the superclass follows in either case.
    if (SwiftErrorUtils.isThrowingCall(interpolationExpression)) {
      checkCallErrorHandling(interpolationExpression, interpolationExpression);
    }
  }

  @Override
  public void visitThrowStatement(@NotNull SwiftThrowStatement o) {
    // A throw statement has no try of its own, so null is passed and its first child is the range;
    // in checkErrorHandling needsTry is then false, so it ends in the rethrows branch, as a silent
    // HANDLED annotation or as an unhandled-error report.
    checkErrorHandling(o, null, o.getFirstChild());
    checkThrownExpressionHasErrorType(o);
  }

  private void checkThrownExpressionHasErrorType(@NotNull SwiftThrowStatement o) {
    SwiftExpression expression = o.getExpression();
    // Each early return avoids a false report: no expression, an ambiguous call, a type that does
    // not resolve to a valid class, or an error type that cannot be resolved from this context.
    if (expression == null) return;

    if (expression instanceof SwiftCall && ((SwiftCall)expression).isAmbiguous()) return;

    SwiftType type = expression.getType();
    if (!SwiftTypeUtil.hasValidClassResolve(type)) return;

    QualifiedName errorTypeQN = SwiftCommonClassNames.swiftErrorType;
    SwiftClassType errorType = SwiftTypeFactory.getInstance().createClassType(errorTypeQN, SwiftContext.of(o));
    if (errorType.resolveToSymbol() == null) return;

    // For `throw 42` the expression's type, Int, is not assignable to the error type, so the
    // expression is marked with both type names in the message.
    if (!errorType.isAssignableFrom(type, SwiftContext.of(o))) {
      myHolder
        .newAnnotation(HighlightSeverity.ERROR,
                       SwiftBundle.message("syntax.error.thrown.expression.type.0.does.not.conform.to.ErrorType",
                                           type.getPresentableText(),
                                           errorTypeQN)
        )
        .range(expression)
        .create();
    }
  }

  @Override
  public void visitForInStatement(@NotNull SwiftForInStatement o) {
    // Only a throwing iteration is checked, against the try written on the for-in itself; the
    // superclass visit runs in every case.
    if (SwiftErrorUtils.isThrowingIteration(o))
    {
      checkErrorHandling(o, o.getTry(), o);
    }
    super.visitForInStatement(o);
  }

  private void checkCallErrorHandling(@NotNull PsiElement element, @NotNull PsiElement errorElement) {
    // The innermost enclosing try is kept and later passed on to checkErrorHandling; it may be
    // null.
    SwiftTryOperator tryOperator = SwiftAsyncThrowsUtils.findSurroundingTryOperator(element);
    // Walks outward through nested trys: from an operator, getParent().getParent() steps past its
    // try expression so the next search starts above it. If any enclosing try is non-throwing the
    // error is absorbed and nothing is reported, so a throwing try nested in a non-throwing one
    // gives no annotation.
    for (SwiftTryOperator curTryOperator = tryOperator; curTryOperator != null; curTryOperator = SwiftAsyncThrowsUtils.findSurroundingTryOperator(curTryOperator.getParent().getParent())) {
      if (!curTryOperator.isThrowing()) return;
    }
    // A throwing construct inside a parameter's default value is an error even when marked with
    // try, so it is reported here and the general check is skipped.
    final PsiElement parameter = PsiTreeUtil.getContextOfType(element, SwiftParameter.class);
    if (parameter != null) {
      myHolder.newAnnotation(
        HighlightSeverity.ERROR,
        getMessage(element,
                   "syntax.error.call.can.throw.in.default.argument",
                   "syntax.error.subscript.can.throw.in.default.argument",
                   "syntax.error.property.can.throw.in.default.argument",
                   "syntax.error.interpolation.can.throw.in.default.argument")
      ).range(errorElement).create();
      return;
    }
    checkErrorHandling(element, tryOperator, errorElement);
  }

  private void checkErrorHandling(@NotNull PsiElement element, @Nullable SwiftTryOperator tryOperator, @NotNull PsiElement errorElement) {
    // The kind is computed from the element's surroundings and decides both the message and the
    // fixes below.
    SwiftErrorHandlingKind handlingKind = SwiftErrorHandlingKindUtils.getErrorHandlingKind(element);
    // Only calls, operator signs and property references can be wrapped by the add-try fix;
    // interpolations and throw statements cannot, and a for-in carries its own try.
    boolean canBeWrappedInTryExpression = element instanceof SwiftCall || element instanceof SwiftOperatorSign || element instanceof SwiftReferenceExpression;
    // A try is demanded only when none was found and the element is one a try can mark, a for-in
    // included.
    boolean needsTry = tryOperator == null && (canBeWrappedInTryExpression || element instanceof SwiftForInStatement);
    // && binds tighter than ||: the default-catch fix is offered when the error is unhandled
    // inside a do-catch reached without crossing a control flow owner, or when the kind is
    // NOT_EXHAUSTIVE.
    boolean canAddDefaultCatch = handlingKind == SwiftErrorHandlingKind.UNHANDLED && PsiTreeUtil
      .getParentOfType(element, SwiftDoCatchStatement.class, true, SwiftControlFlowOwner.class) !=
                                 null || handlingKind == SwiftErrorHandlingKind.NOT_EXHAUSTIVE;
    // In an autoclosure argument a second search with its flag set to false may still find a try;
    // if it does, no try is demanded.
    if (handlingKind == SwiftErrorHandlingKind.UNHANDLED_IN_AUTOCLOSURE_ARGUMENT && needsTry){
      needsTry = !SwiftAsyncThrowsUtils.hasSurroundingTry(element, false);
    }

    // Inside a rethrows function this construct may not throw; the message depends on whether a
    // try is missing and on whether a throw statement is the source.
    if (handlingKind == SwiftErrorHandlingKind.RETHROW_NOT_ALLOWED) {
      @Nls String message;

      if (needsTry) {
        message = getMessage(element,
                             "syntax.error.call.rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled",
                             "syntax.error.subscript.rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled",
                             "syntax.error.property.rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled",
                             "syntax.error.interpolation.rethrows.function.can.only.throw.parameter.call.not.marked.with.try.not.handled");
      }
      else if (element instanceof SwiftThrowStatement){
        message = SwiftBundle.message("syntax.error.rethrows.function.can.only.throw.parameter.call");
      }
      else {
        message = getMessage(element,
                             "syntax.error.call.rethrows.function.can.only.throw.parameter.call.not.handled",
                             "syntax.error.subscript.rethrows.function.can.only.throw.parameter.call.not.handled",
                             "syntax.error.property.rethrows.function.can.only.throw.parameter.call.not.handled",
                             "syntax.error.interpolation.rethrows.function.can.only.throw.parameter.call.not.handled");
      }

      AnnotationBuilder annotation = myHolder.newAnnotation(HighlightSeverity.ERROR, message).range(errorElement);
      // Every rethrows report offers the add-try fix, do-catch and default-catch fixes whose
      // addTry flag is true only when a try is missing, and replacing rethrows with throws.
      annotation = addTryFix(annotation, true);
      annotation = addDoCatchFix(annotation, needsTry);
      annotation = addDefaultCatchFix(annotation, needsTry);
      annotation = annotation.withFix(new SwiftReplaceRethrowsWithThrowsFix());
      annotation.create();
    }
    else if (needsTry) {
      boolean isOperatorCall = element instanceof SwiftOperatorSign;
      @Nls String message;

      // Missing-try branch: the message is picked by kind, then by element type through
      // getMessage.
      switch (handlingKind) {
        case UNHANDLED:
        case UNHANDLED_IN_CLOSURE:
          message = getMessage(element,
                               "syntax.error.call.can.throw.not.marked.with.try.not.handled",
                               "syntax.error.subscript.can.throw.not.marked.with.try.not.handled",
                               "syntax.error.property.can.throw.not.marked.with.try.not.handled",
                               "syntax.error.interpolation.can.throw.not.marked.with.try.not.handled",
                               "syntax.error.iteration.can.throw.not.marked.with.try.not.handled");
          break;
        case UNHANDLED_IN_PROPERTY_INITIALIZER:
          message = getMessage(element,
                               "syntax.error.call.can.throw.in.property.initializer",
                               "syntax.error.subscript.can.throw.in.property.initializer",
                               "syntax.error.property.can.throw.in.property.initializer",
                               "syntax.error.interpolation.can.throw.in.property.initializer");
          break;
        case NOT_EXHAUSTIVE:
          message = getMessage(element,
                               "syntax.error.call.can.throw.not.marked.with.try.not.exhaustive",
                               "syntax.error.subscript.can.throw.not.marked.with.try.not.exhaustive",
                               "syntax.error.property.can.throw.not.marked.with.try.not.exhaustive",
                               "syntax.error.interpolation.can.throw.not.marked.with.try.not.exhaustive",
                               "syntax.error.iteration.can.throw.not.marked.with.try.not.exhaustive");
          break;
        case UNHANDLED_IN_AUTOCLOSURE_ARGUMENT:
          message = getMessage(element,
                               "syntax.error.call.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.subscript.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.property.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.interpolation.can.throw.but.it.is.not.marked.with.try.and.it.is.executed.in.a.non.throwing.autoclosure");
          break;
        // The default covers HANDLED and any other kind not listed; an operator gets its own
        // message, and its range narrows from the whole expression to the sign, since element is
        // the sign here.
        default:
          if (isOperatorCall) {
            message = SwiftBundle.message("syntax.error.operator.can.throw.not.marked.with.try");
          }
          else {
            message = getMessage(element,
                                 "syntax.error.call.can.throw.not.marked.with.try",
                                 "syntax.error.subscript.can.throw.not.marked.with.try",
                                 "syntax.error.property.can.throw.not.marked.with.try",
                                 "syntax.error.interpolation.can.throw.not.marked.with.try",
                                 "syntax.error.iteration.can.throw.not.marked.with.try");
          }
          if (isOperatorCall) {
            errorElement = element;
          }
          break;
      }

      AnnotationBuilder annotation = myHolder.newAnnotation(HighlightSeverity.ERROR, message).range(errorElement);
      // The suppress-style try fix comes first and only for elements a try can wrap; the fixes
      // below depend on the kind.
      if (canBeWrappedInTryExpression) {
        annotation = addTryFix(annotation, true);
      }
      // For HANDLED and UNHANDLED_IN_CLOSURE a for-in gets the fix that adds try to the loop,
      // while other elements get a second try fix with suppress false and a do-catch fix with
      // addTry true.
      if (handlingKind == SwiftErrorHandlingKind.HANDLED || handlingKind == SwiftErrorHandlingKind.UNHANDLED_IN_CLOSURE) {
        if (element instanceof SwiftForInStatement) {
          annotation = annotation.withFix(new SwiftAddTryToForInAction());
        }
        else {
          annotation = addTryFix(annotation, false);
          annotation = addDoCatchFix(annotation, true);
        }
      }
      // For an unhandled error the enclosing function can be marked throws or the code wrapped in
      // do-catch; both pass addTry only for wrappable elements, so a for-in gets them with false.
      if (handlingKind == SwiftErrorHandlingKind.UNHANDLED) {
        annotation = addThrowsFix(annotation, canBeWrappedInTryExpression);

        annotation = addDoCatchFix(annotation, canBeWrappedInTryExpression);
      }
      if (canAddDefaultCatch){
        annotation = addDefaultCatchFix(annotation, true);
      }
      annotation.create();
    }
    else if (handlingKind == SwiftErrorHandlingKind.HANDLED) {
      // The error is handled and no try is demanded, so no visible problem is shown; the silent
      // annotation only makes the do-catch fix available on this range.
      AnnotationBuilder annotation = myHolder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(errorElement);
      annotation = addDoCatchFix(annotation, false);

      annotation.create();
    }
    else {
      @Nls String message;
      // Here a try exists or is not demanded, yet the error is not handled; with a try present the
      // range moves to its operator, so for an unhandled `try load()` the `try` is marked instead
      // of the call.
      if (tryOperator != null) errorElement = tryOperator;

      switch (handlingKind) {
        case UNHANDLED_IN_PROPERTY_INITIALIZER:
          message = getMessage(element,
                               "syntax.error.call.can.throw.in.property.initializer",
                               "syntax.error.subscript.can.throw.in.property.initializer",
                               "syntax.error.property.can.throw.in.property.initializer",
                               "syntax.error.interpolation.can.throw.in.property.initializer");
          break;
        case NOT_EXHAUSTIVE:
          // The key depends only on whether a try was found.
          message = tryOperator != null
                    ? SwiftBundle.message("syntax.error.errors.are.not.handled.not.exhaustive")
                    : SwiftBundle.message("syntax.error.error.is.not.handled.not.exhaustive");
          break;
        case UNHANDLED_IN_AUTOCLOSURE_ARGUMENT:
          message = getMessage(element,
                               "syntax.error.call.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.subscript.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.property.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure",
                               "syntax.error.interpolation.can.throw.but.it.is.executed.in.a.non.throwing.autoclosure");
          break;
        default:
          message = tryOperator != null
                    ? SwiftBundle.message("syntax.error.errors.are.not.handled")
                    : SwiftBundle.message("syntax.error.error.is.not.handled");
          break;
      }
      AnnotationBuilder annotation = myHolder.newAnnotation(HighlightSeverity.ERROR, message).range(errorElement);
      annotation = addTryFix(annotation, true);
      // For a property initializer only the try fix is offered; other kinds also get throws,
      // do-catch and, when allowed, default-catch fixes, all with addTry false.
      if (handlingKind != SwiftErrorHandlingKind.UNHANDLED_IN_PROPERTY_INITIALIZER) {
        annotation = addThrowsFix(annotation, false);
        annotation = addDoCatchFix(annotation, false);
        if (canAddDefaultCatch) {
          annotation = addDefaultCatchFix(annotation, false);
        }
      }

      annotation.create();
    }
  }

  @NotNull
  @Nls
  private static String getMessage(@NotNull PsiElement element,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keyCall,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keySubscript,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keyProperty,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @Nullable final String keyInterpolation) {
    // Overload for messages that have no iteration variant; it passes null for that key.
    return getMessage(element, keyCall, keySubscript, keyProperty, keyInterpolation, null);
  }

  @NotNull
  @Nls
  private static String getMessage(@NotNull PsiElement element,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keyCall,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keySubscript,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @NotNull final String keyProperty,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @Nullable final String keyInterpolation,
                                   @PropertyKey(resourceBundle = "messages.SwiftBundle") @Nullable final String keyIteration) {
    // Checks run in this order and the first matching element type wins: for-in (only when an
    // iteration key is given), subscript, property reference, interpolation (falling back to the
    // call key when its key is null), then call.
    if (element instanceof SwiftForInStatement && keyIteration != null) {
        return SwiftBundle.message(keyIteration);
    }
    if (element instanceof SwiftSubscriptExpression) {
      return SwiftBundle.message(keySubscript);
    }
    if (element instanceof SwiftReferenceExpression) {
      return SwiftBundle.message(keyProperty);
    }
    if (element instanceof SwiftInterpolationExpression) {
      //noinspection ConstantConditions
      return SwiftBundle.message(ObjectUtils.coalesce(keyInterpolation, keyCall));
    }
    // Any other element type is logged through the assertion but still gets the call message; an
    // operator sign is expected to land here and gets the call key.
    OCLog.LOG.assertTrue(element instanceof SwiftCallExpression || element instanceof SwiftOperatorSign ,element);
    return SwiftBundle.message(keyCall);
  }

  @NotNull
  @Contract(pure = true)
  private static AnnotationBuilder addThrowsFix(AnnotationBuilder annotation, boolean addTry) {
    return annotation.withFix(
      new SwiftChangeAsyncThrowsIntention(
        "intention.mark.the.enclosing.function.as.throws",
        SwiftThrowKind.THROWS,
        addTry
      )
    );
  }

  @NotNull
  @Contract(pure = true)
  private static AnnotationBuilder addTryFix(@NotNull AnnotationBuilder annotation, boolean suppress) {
    return annotation.withFix(new AddTryAction(suppress));
  }

  @NotNull
  @Contract(pure = true)
  private static AnnotationBuilder addDoCatchFix(@NotNull AnnotationBuilder annotation, boolean addTry) {
    return annotation.withFix(new SurroundWithDoCatchAction(addTry));
  }

  @NotNull
  @Contract(pure = true)
  private static AnnotationBuilder addDefaultCatchFix(@NotNull AnnotationBuilder annotation, boolean addTry) {
    return annotation.withFix(new AddDefaultCatchAction(addTry));
  }

  @Override
  public void visitAsyncThrowsClause(@NotNull SwiftAsyncThrowsClause o) {
    // Decides whether a throws or rethrows clause is allowed by the node that owns the clause.
    PsiElement parent = o.getParent();

    // rethrows is rejected in function types, subscripts and closures, and on a function or
    // initializer that has no throwing parameter; each such report offers to replace it with
    // throws.
    if (o.isRethrows()) {
      AnnotationBuilder result = null;

      if (parent instanceof SwiftFunctionTypeElement) {
        result = myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.rethrows.is.not.allowed.in.function.type.elements"));
      }
      else if (parent instanceof SwiftSubscriptDeclaration) {
        result = myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.rethrows.is.not.allowed.in.subscripts"));
      }
      else if (parent instanceof SwiftClosureSignature) {
        result = myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.rethrows.is.not.allowed.in.closures"));
      }
      else if ((parent instanceof SwiftFunctionDeclaration || parent instanceof SwiftInitializerDeclaration) &&
               !SwiftPsiUtil.hasThrowingParameters((SwiftCallableDeclaration)parent)) {
        result = myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.rethrows.function.must.take.a.throwing.function.argument"));
      }

      // result stays null when rethrows is in an allowed place, so nothing is created.
      if (result != null) {
        result.withFix(new SwiftReplaceRethrowsWithThrowsFix()).create();
      }
    }
    else if (o.isThrows() && parent instanceof SwiftSubscriptDeclaration) {
      // throws on a subscript is reported with no explicit range and no fix.
      myHolder.newAnnotation(HighlightSeverity.ERROR, SwiftBundle.message("syntax.error.throws.is.not.allowed.in.subscripts")).create();
    }
  }
}
