/*
 * Reports type and usage errors in C, C++ and Objective-C code as editor annotations, most of them
 * with quick-fix intentions attached. Each public check method handles one syntax kind: binary and
 * unary operators, casts, calls, message sends, macro calls, for-in loops, member access, return
 * statements and switches. These methods share helpers. isAssignable decides lvalue-ness and
 * reports why not, the inherited checkAssignment compares types, checkFormatSpecifiers validates
 * printf-style arguments and checkFieldVisibility enforces access levels. Most checks strip C++
 * reference types first and return silently on unknown types, so unresolved code does not produce
 * cascading errors.
 */
package com.jetbrains.objc.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.intentions.OCCreateMissingSwitchCasesIntentionAction;
import com.jetbrains.objc.lang.colors.OCHighlightingKeys;
import com.jetbrains.objc.parser.OCElementType;
import com.jetbrains.objc.parser.OCElementTypes;
import com.jetbrains.objc.parser.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentList;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCForeachStatement;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCReturnStatement;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCSwitchStatement;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.visitors.OCRecursiveVisitor;
import com.jetbrains.objc.quickfixes.OCAddSuperProtocolIntentionAction;
import com.jetbrains.objc.quickfixes.OCAddTypeModifierIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeARCAttributeIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeElementIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeFunctionSignatureIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeMethodStaticnessIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangePropertyAttributeIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.objc.quickfixes.OCChangeVisibilityIntentionAction;
import com.jetbrains.objc.quickfixes.OCConvertLiteralIntentionAction;
import com.jetbrains.objc.quickfixes.OCConvertTypeIntentionAction;
import com.jetbrains.objc.quickfixes.OCCreateMissingSwitchCasesFix;
import com.jetbrains.objc.quickfixes.OCCreateNewDefinitionIntentionAction;
import com.jetbrains.objc.quickfixes.OCExtractAssignmentIntentionAction;
import com.jetbrains.objc.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.quickfixes.OCInsertCastIntentionAction;
import com.jetbrains.objc.quickfixes.OCMoveDefinitionIntentionAction;
import com.jetbrains.objc.quickfixes.OCQuickFix;
import com.jetbrains.objc.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.objc.quickfixes.OCRemoveTypeModifierIntentionAction;
import com.jetbrains.objc.quickfixes.OCSafeDeleteIntentionAction;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.resolve.references.OCOperatorReference;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFileSymbols;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCMemorization;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCNonStaticOperatorType;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCVisibility;
import com.jetbrains.objc.types.ARCAttribute;
import com.jetbrains.objc.types.OCArrayType;
import com.jetbrains.objc.types.OCCppReferenceType;
import com.jetbrains.objc.types.OCFunctionType;
import com.jetbrains.objc.types.OCIdType;
import com.jetbrains.objc.types.OCIntType;
import com.jetbrains.objc.types.OCMagicType;
import com.jetbrains.objc.types.OCObjectType;
import com.jetbrains.objc.types.OCPointerType;
import com.jetbrains.objc.types.OCRealType;
import com.jetbrains.objc.types.OCStructType;
import com.jetbrains.objc.types.OCTollFreeBridges;
import com.jetbrains.objc.types.OCType;
import com.jetbrains.objc.types.OCUnknownType;
import com.jetbrains.objc.types.OCVoidType;
import com.jetbrains.objc.types.visitors.OCArrayToPointerChanger;
import com.jetbrains.objc.types.visitors.OCTypeEqualityAfterResolvingVisitor;
import com.jetbrains.objc.util.OCCodeInsightUtil;
import com.jetbrains.objc.util.OCElementUtil;
import com.jetbrains.objc.util.OCExpectedTypeUtil;
import com.jetbrains.objc.util.OCExpressionEvaluator;
import com.jetbrains.objc.util.OCFormatSpecifiersUtil;
import com.jetbrains.objc.util.OCParenthesesUtils;
import com.jetbrains.objc.workspace.compiler.OCCompilerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state of its own. It relies on the inherited annotation helpers and on the inherited
 * checker fields myCppChecker and myOperatorsChecker, which C++ call, cast and operator checks
 * delegate to.
 */
public class OCOperatorsChecker extends OCAnnotator
{

  /**
   * Validates one binary expression. The assignment '=' gets its own path: a
   * conditional-assignment warning, assignment type compatibility and self-assignment. Every other
   * operator goes through nested applicability tests; an operator is accepted as soon as one test
   * matches, and a generic error is reported only when none does. element is the whole binary
   * expression and is where annotations are placed.
   */
  public void checkBinaryOperatorApplicable(OCExpression cLeft,
                                            OCExpression cRight,
                                            OCElementType sign,
                                            OCExpression element)
  {
    // Partially parsed expressions can lack an operand or a sign, so nothing is reported for them.
    if(cLeft == null || cRight == null || sign == null || element == null)
    {
      return;
    }
    // For '=' and compound assignments, the left side must be an lvalue first. isAssignable has
    // already annotated the failure, so returning here avoids stacking a type error on top of it.
    if(OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(sign))
    {
      if(!isAssignable(cLeft))
      {
        return;
      }
    }
    // Guessed types are compared, and C++ references are unwrapped to their referenced type. An
    // 'int&' operand is therefore checked as 'int'.
    OCType left = cLeft.getResolvedType().getGuessedType();
    if(left instanceof OCCppReferenceType)
    {
      left = ((OCCppReferenceType)left).getRefType(element);
    }
    OCType right = cRight.getResolvedType().getGuessedType();
    if(right instanceof OCCppReferenceType)
    {
      right = ((OCCppReferenceType)right).getRefType(element);
    }
    OCFile ocFile = element.getContainingOCFile();
    // An unresolved operand type gives no usable answer, so nothing is flagged rather than
    // reporting a false mismatch.
    if(left.isUnknown() || right.isUnknown())
    {
      return;
    }
    // Plain assignment. It is fully handled in this branch, which always returns, so later
    // arithmetic rules never see '='.
    if(sign == OCTokenTypes.EQ)
    {
      PsiElement parent = element.getParent();
      // Warns on assignments used where a boolean is expected, such as 'if (x = 5)'. Wrapping the
      // assignment in extra parentheses, or chaining it into another assignment or a declarator
      // initializer, suppresses the warning.
      if(OCIntType.isBool(OCExpectedTypeUtil.getExpectedType(element))
         && !(parent instanceof OCParenthesizedExpression)
         && !(parent instanceof OCAssignmentExpression)
         && !(parent instanceof OCDeclarator))
      {
        Class clazz = OCInspections.EqualityInConditionalOperator.class;
        String msg = "Using '=' in conditional expression";

        // The idiom 'if (self = [super init])' is reported under a separate inspection class, so
        // it can be configured independently of other assignments in conditions.
        if("self".equals(cLeft.getText()))
        {
          clazz = OCInspections.EqualityInConditionalOperatorWithSelf.class;
          msg += " with \"self\"";
        }
        Annotation ann =
          addWarningAnnotation(element, clazz, "warn_condition_is_assignment", msg);
        String exprText = element.getTextWithMacros();
        // One quick fix wraps the assignment text in parentheses, using its offset and the length
        // of its macro-expanded text. A second quick fix extracts the assignment out of the
        // condition.
        registerQuickFix(ann, new OCChangeTextIntentionAction(
          ocFile, element.getTextOffset(), exprText.length(), "(" + exprText + ")",
          "Place parentheses around"));
        registerQuickFix(ann, new OCExtractAssignmentIntentionAction(element, cLeft));
      }
      // Inside a method whose selector starts with "init", 'self = expr' with a compatible right
      // type is accepted without the general assignment check. That covers the usual initializer
      // pattern.
      if(cLeft instanceof OCReferenceExpression &&
         ((OCReferenceExpression)cLeft).getSelfSuperToken() == OCElementTypes.SelfSuperToken.SELF)
      {
        OCMethod method = PsiTreeUtil.getParentOfType(element, OCMethod.class);
        if(method != null && OCElementUtil.startsWithWord(method.getSelector(), "init")
           && right.isCompatible(left, cLeft))
        {
          return;
        }
      }
      // The lvalue visitor records the number of dereferences applied to the left side and the
      // symbol being written. Arrays on the right decay to pointers, and the result is wrapped in
      // that many pointer levels before being handed to checkAssignment together with the symbol.
      OCLValueVisitor visitor = new OCLValueVisitor();
      cLeft.accept(visitor);
      OCType dereferencedRight = OCPointerType.to(right.transformType(OCArrayToPointerChanger.INSTANCE),
                                                  visitor.getNumOfDereferences());
      checkAssignment(cRight, element, left, right, visitor.getSymbol(), dereferencedRight);
      // Detects 'x = x': both sides are plain references that resolve to the same symbol. The
      // warning is highlighted like an unused symbol.
      if(cLeft instanceof OCReferenceExpression &&
         cRight instanceof OCReferenceExpression)
      {
        OCReferenceElement leftReference = ((OCReferenceExpression)cLeft).getReferenceElement();
        OCReferenceElement rightReference = ((OCReferenceExpression)cRight).getReferenceElement();
        final OCSymbol leftResolved = leftReference != null ? leftReference.resolveToSymbol() : null;
        final OCSymbol rightResolved = rightReference != null ? rightReference.resolveToSymbol() : null;
        if(leftResolved != null && rightResolved != null && leftResolved.equals(rightResolved))
        {
          String message = leftResolved.getNameWithKindUppercase() + " is assigned to itself";
          addWarningAnnotation(element, OCInspections.UnusedValue.class,
                               "warn_self_assignment", message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        }
      }
      return;
    }
    // Computes the operand traits once for the cascade below. A value counts as pointer-like when
    // its type says so or when the expression evaluator can derive a pointer type for it.
    boolean leftInteger = left.isIntegerCompatible(element);
    boolean rightInteger = right.isIntegerCompatible(element);
    boolean leftPointer = left.isPointerCompatible(element) || OCExpressionEvaluator.getPointerType(cLeft) != null;
    boolean rightPointer = right.isPointerCompatible(element) || OCExpressionEvaluator.getPointerType(cRight) != null;

    // The first accepting case is an arithmetic or logical operator (other than integer-only
    // arithmetic) whose two operands are both numbers. The condition is true, and checking
    // continues, only when that case does not apply.
    if(!OCTokenTypes.ARITHMETIC_OPERATIONS.contains(sign) &&
       !OCTokenTypes.LOGIC_OPERATIONS.contains(sign) ||
       OCTokenTypes.ONLY_INTEGER_ARITHMETIC_OPERATIONS.contains(sign) ||
       (!left.isNumberCompatible(element) || !right.isNumberCompatible(element)))
    {
      // The second accepting case is a logical operator, such as '&&', whose two operands are
      // scalar or convertible to scalar.
      if(!OCTokenTypes.LOGIC_OPERATIONS.contains(sign) ||
         (!left.isScalarOrConvertibleToScalar(element) ||
          !right.isScalarOrConvertibleToScalar(element)))
      {
        // The third accepting case is a bit-logic or integer-only operator, such as '%' or '&',
        // whose two operands are integer-compatible. Past this point the operator has not matched
        // any generic rule.
        if(!OCTokenTypes.BITLOGIC_OPERATIONS.contains(sign) &&
           !OCTokenTypes.ONLY_INTEGER_ARITHMETIC_OPERATIONS.contains(sign) ||
           !leftInteger ||
           !rightInteger)
        {
          // Comparing two values of the same C++ enum class is allowed even though enum classes
          // are neither integer nor number compatible here.
          if(OCTokenTypes.COMPARISON_OPERATIONS.contains(sign) && left instanceof OCStructType &&
             ((OCStructType)left).isEnumClass() && right.equals(left))
          {
            return;
          }
          String errorMessage = null;
          // A comparison where both sides are pointer-like is an error only if one side is also an
          // integer, or if both are real pointer types. Other mixes, such as object types that
          // merely convert to pointers, are accepted. The message is still checked against type
          // compatibility below.
          if(OCTokenTypes.COMPARISON_OPERATIONS.contains(sign) && leftPointer && rightPointer)
          {
            if(leftInteger || rightInteger)
            {
              errorMessage =  "Comparison between pointer and integer";
            }
            else if(left instanceof OCPointerType &&
                    right instanceof OCPointerType)
            {
              errorMessage =  "Comparison between distinct pointer types";
            }
            else
            {
              return;
            }
          }
          else if(sign == OCTokenTypes.EQEQ || sign == OCTokenTypes.EXCLEQ)
          {
            // '==' and '!=' on a structure that cannot be converted to a scalar is a hard error,
            // reported immediately without the compatibility check.
            if (left instanceof OCStructType && !left.isScalarOrConvertibleToScalar(element) ||
                right instanceof OCStructType && !right.isScalarOrConvertibleToScalar(element)) {
              addErrorAnnotation(element, "err_typecheck_invalid_operands", "Can't compare structures");
              return;
            }
            errorMessage = "Types '" + left.getName(cLeft) + "' and '" + right.getName(cRight) +
              "' are not compatible";
          }
          // A candidate message is reported only if the types really are incompatible.
          // checkTypesEquivalence decides that after array decay, so 'int a[3]; a == p' with 'int
          // *p' is not flagged.
          if(errorMessage != null)
          {
            checkTypesEquivalence(left, right, cLeft, cRight, element, errorMessage);
            return;
          }
          // Pointer arithmetic cases. pointer+int and int+pointer are accepted for '+'. '-' is
          // accepted between two pointers whose target types are equal after resolving typedefs,
          // and '-', '+=' and '-=' are accepted for pointer minus integer. For example, 'p + 1'
          // with 'int *p' ends here.
          boolean plusLP = leftPointer && rightInteger;
          boolean plusRP = leftInteger && rightPointer;
          if(sign == OCTokenTypes.PLUS && (plusLP || plusRP) ||
             sign == OCTokenTypes.MINUS &&
             left instanceof OCPointerType && right instanceof OCPointerType &&
             new OCTypeEqualityAfterResolvingVisitor(((OCPointerType)right).getRefType(),
                                                     false, false, true, true, true,
                                                     element.getContainingFile()).equal(
               ((OCPointerType)left).getRefType()) ||
             (sign == OCTokenTypes.MINUS ||
              sign == OCTokenTypes.PLUSEQ ||
              sign == OCTokenTypes.MINUSEQ) && plusLP)
          {
            // Under ARC, any of those arithmetic forms on Objective-C object pointers is still
            // reported as an error. In every case checking ends here.
            if(OCCompilerHelper.isArcEnabled(ocFile) &&
               (left.isPointerToObjectCompatible() ||
                right.isPointerToObjectCompatible()))
            {
              addErrorAnnotation(
                element, OCInspections.ARCIssues.class,
                "err_arithmetic_nonfragile_interface",
                "Object pointer arithmetic is forbidden in ARC");
            }
            return;
          }
          // C++ pointer-to-member operators are accepted when the left side is a struct for '.*',
          // or a pointer to a struct or magic type with a pointer right side for '->*'.
          if(sign == OCTokenTypes.DOT_MUL && left instanceof OCStructType ||
             sign == OCTokenTypes.DEREF_MUL && left instanceof OCPointerType &&
             right.isPointer() && (((OCPointerType)left).getRefType() instanceof OCStructType
                                   || ((OCPointerType)left).getRefType() instanceof OCMagicType))
          {
            return;
          }
          // No rule matched, so a generic error names the operator and both operand types.
          addErrorAnnotation(element, "err_typecheck_invalid_operands",
                             "Binary operator '" + sign.getName() + "' can't be applied to the expressions of type '"
                             + left.getName(cLeft) + "' and '" + right.getName(cRight) + "'");
        }
      }
    }
  }

  /**
   * Lets arrays decay to pointers, keeping their ARC attribute, before testing compatibility. The
   * caller's message is reported through checkAssignment only when the right type is not
   * compatible with the left. Compatible operands produce no annotation.
   */
  protected void checkTypesEquivalence(OCType leftType, OCType rightType,
                                       OCExpression left, OCExpression right,
                                       OCExpression element, String errorMessage)
  {
    if(leftType instanceof OCArrayType)
    {
      leftType = OCPointerType.to(((OCArrayType)leftType).getRefType(), ((OCArrayType)leftType).getARCAttribute());
    }
    if(rightType instanceof OCArrayType)
    {
      rightType = OCPointerType.to(((OCArrayType)rightType).getRefType(), ((OCArrayType)rightType).getARCAttribute());
    }
    if(!rightType.isCompatible(leftType, left, element))
    {
      checkAssignment(right, element, leftType, rightType, errorMessage);
    }
  }

  /**
   * Validates a unary operator against its operand type. '*' is checked even when the type is
   * unknown. Each other operator is matched to the type category it needs, and an unmatched
   * combination gets a generic error. Increment and decrement also require an assignable operand.
   */
  public void checkUnaryOperatorApplicable(OCExpression cOperand, OCElementType sign, PsiElement element)
  {
    if (cOperand != null && sign != null && element != null){
      OCType type = cOperand.getResolvedType();
      if (type instanceof OCCppReferenceType) {
        type = ((OCCppReferenceType) type).getRefType();
      }
      OCFile ocFile = cOperand.getContainingOCFile();
      // Dereference. A pointer to an unresolved type, other than a magic type, is reported as
      // unresolvable, and 'void *' cannot be dereferenced. A known non-pointer type needs a
      // pointer. After '*' the method always returns.
      if (sign == OCTokenTypes.MUL) {
        if (type instanceof OCPointerType) {
          OCType refType = ((OCPointerType)type).getRefType();
          if(refType.isUnknown() && !(refType instanceof OCMagicType))
          {
            addErrorAnnotation(cOperand, OCInspections.CannotResolve.class, "err_incomplete_type", "Dereferencing pointer to unknown type");
          }
          else if (refType instanceof OCVoidType) {
            addErrorAnnotation(element, "CIDR", "Dereferencing 'void *' pointer");
          }
        }
        else if(!type.isUnknown())
        {
          addErrorAnnotation(element, OCInspections.PointerTypeRequired.class,
                             "err_typecheck_indirection_requires_pointer", "Pointer type is required");
        }
        return;
      }
      // For every operator except '*', an unknown operand type ends the check silently.
      if (type.isUnknown())
      {
        return;
      }
      // For '++' and '--', isAssignable reports non-lvalues itself. Under ARC, object pointers may
      // not be stepped. Without ARC, anything numeric or any pointer type is accepted.
      if (sign == OCTokenTypes.PLUSPLUS || sign == OCTokenTypes.MINUSMINUS)
      {
        if(!isAssignable(cOperand))
        {
          return;
        }
        if(OCCompilerHelper.isArcEnabled(ocFile) &&
           type.isPointerToObjectCompatible())
        {
          addErrorAnnotation(
            cOperand,
            OCInspections.ARCIssues.class,
            "err_arithmetic_nonfragile_interface",
            "Object pointer arithmetic is forbidden in ARC");
        }
        else if (!type.isNumberCompatible(element) && !(type instanceof OCPointerType)) {
          addErrorAnnotation(cOperand, OCInspections.IntegerTypeRequired.class, "err_typecheck_illegal_increment_decrement",
            "Expression of type '" + type.getName(cOperand) + "' is neither numeric nor a pointer");
        }
      }
      else if (sign == OCTokenTypes.PLUS || sign == OCTokenTypes.MINUS) {
        if (!type.isNumberCompatible(element)) {
          addErrorAnnotation(cOperand, OCInspections.IntegerTypeRequired.class, "err_typecheck_unary_expr",
            "Expression of type '" + type.getName(cOperand) + "' is not numeric");
        }
      }
      else if (sign == OCTokenTypes.AND) {
        if(!OCLValueVisitor.isLvalue(cOperand))
        {
          addErrorAnnotation(cOperand, OCInspections.NotAssignable.class,
                             "err_typecheck_invalid_lvalue_addrof", "Address expression must be lvalue");
        }
      }
      else if (sign == OCTokenTypes.EXCL && type.isScalarOrConvertibleToScalar(cOperand)) {
        // applicable
      }
      else if (sign == OCTokenTypes.TILDE && type.isIntegerCompatible(element)) {
        // applicable
      }
      else if ((sign == OCTokenTypes.__IMAG__KEYWORD || sign == OCTokenTypes.__REAL__KEYWORD) && type instanceof OCRealType) {
        // applicable
      }
      else {
        addErrorAnnotation(element, "err_typecheck_unary_expr", "Unary operator '" + sign.getName() +
                                                                "' can't be applied to the expression of type '" + type.getName(cOperand) + "'");
      }
    }
  }

  /**
   * Checks an explicit cast. A functional-style C++ cast uses an argument list: with none nothing
   * is checked, and with more than one argument it is treated as type initialization by the C++
   * checker. Exactly one argument becomes the cast operand. ARC bridge casts get their own rules,
   * and every other cast goes to checkTypeCast.
   */
  public void checkCastExperssion(OCCastExpression expression)
  {
    OCType type = expression.getCastType().resolve(expression.getContainingFile());
    OCExpression castee = expression.getOperand();
    if(castee == null)
    {
      OCArgumentList list = expression.getArgumentList();
      if(list == null)
      {
        return;
      }
      else if(list.getArguments().size() != 1)
      {
        myCppChecker.checkTypeInitialization(expression, expression.getTypeElement(),
                                             list.getArguments(),
                                             list.getArgumentTypes(OCMemorization.create(expression)),
                                             null, type, true, expression);
        return;
      }
      castee = list.getArguments().get(0);
    }
    // The four flags split both types into Objective-C object pointers and other pointers, called
    // CF pointers here. A type counts as a CF pointer only when it is a pointer but not an object
    // pointer, so non-pointer types are neither.
    PsiElement attribute = expression.getBridgeCastModifier();
    OCType sourceType = castee.getResolvedType().getGuessedType();
    if(attribute != null)
    {
      OCElementType cast = (OCElementType)OCElementUtil.getElementType(attribute);
      String castName = cast.getName();
      String sourceName = sourceType.getName(castee);
      boolean isObjCPtr = type.isPointerToObjectCompatible();
      boolean isCFPtr = !isObjCPtr && type instanceof OCPointerType;
      boolean sourceIsObjCPtr = sourceType.isPointerToObjectCompatible();
      boolean sourceIsCFPtr = !sourceIsObjCPtr && sourceType instanceof OCPointerType;
      // __bridge_retained converts an object pointer into a CF pointer. The target and the source
      // are checked separately and may both be annotated.
      if(cast == OCTokenTypes.BRIDGE_RETAINED_KEYWORD)
      {
        if (!isCFPtr)
        {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class, "CIDR",
                             castName + " requires CF pointer type");
        }
        if(!sourceIsObjCPtr)
        {
          addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class, "CIDR",
                             castName + " requires object pointer type instead of '" +
                             sourceName + "'");
        }
      }
      else if(cast == OCTokenTypes.BRIDGE_TRANSFER_KEYWORD)
      {
        if (!isObjCPtr)
        {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class, "CIDR",
                             castName + " requires object pointer type");
        }
        if(!sourceIsCFPtr)
        {
          addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class, "CIDR",
                             castName + " requires CF pointer type instead of '" +
                             sourceName + "'");
        }
      }
      else if(cast == OCTokenTypes.BRIDGE_KEYWORD)
      {
        if(!isObjCPtr && !isCFPtr)
        {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class, "CIDR",
                             castName + " requires object or CF pointer type");
        }
        String message;
        // A valid pairing ends the check. Otherwise the source is reported with the kind the
        // target requires: CF when the target is an object pointer, and object in every other
        // case.
        if(isCFPtr && sourceIsObjCPtr || isObjCPtr && sourceIsCFPtr) {
          return;
        }
        message =
          castName + " requires " + (isObjCPtr ? "CF" : "object") + " pointer type instead of '" + sourceName + "'";
        addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class, "CIDR", message);
      }
      return;
    }
    checkTypeCast(type, sourceType, expression.getTypeElement(), castee, expression);
  }


  /**
   * Classifies a non-bridge cast. ARC ownership problems stop the check first. If the conversion
   * is legal, it then looks for unrelated object classes, which give a warning, and for redundant
   * casts, which get a removal quick fix. If the conversion is illegal, it reports an error
   * carrying the compatibility result's message and quick fixes.
   */
  public void checkTypeCast(OCType castType, OCType exprType, PsiElement castTypeElement,
                            OCExpression sourceExpr, PsiElement castExpr)
  {
    String sourceTypeName = exprType.getName(castExpr);
    String castTypeName = castType.getName(castExpr);
    if(!checkARCPointerTypes(castType, castTypeElement, null))
    {
      return;
    }
    // A result flagged as a bridge-cast issue is not treated as castable even when canBeCasted
    // agrees, so it falls through to the error branch.
    OCType.TypeCheckResult checkRes = castType.checkCompatible(exprType, sourceExpr, castExpr);
    if(checkRes.canBeCasted(castType, exprType, castExpr) &&
       checkRes.getInspectionClass() != OCInspections.BridgeCastIssues.class)
    {
      // Casting between object pointers whose classes are unrelated in both directions, such as
      // NSString* to NSArray*, gives a warning. Up- and down-casts pass.
      if(castType.isPointerToObject() && exprType.isPointerToObject())
      {
        OCObjectType to = ((OCObjectType)castType.getTerminalType());
        OCObjectType from = ((OCObjectType)exprType.getTerminalType());
        if(!to.isAncestorOf(from) && !from.isAncestorOf(to))
        {
          String message =
            "Casting expression of type '" + sourceTypeName + "' to incompatible type '" + castTypeName + "'";
          addWarningAnnotation(castTypeElement, OCInspections.IncompatiblePointers.class,
                               "CIDRobjc_incompatible_pointers", message);
          return;
        }
      }
      // Typedef aliases, literals and 'id' sources cast to a concrete or protocol-qualified type
      // are not considered redundant. Each of these returns before the redundancy tests.
      if(castType.getAliasName() != null || exprType.getAliasName() != null)
      {
        return;
      }
      if(sourceExpr instanceof OCLiteralExpression)
      {
        return;
      }
      // The redundancy tests use the expression's own resolved type, not the guessed type in
      // exprType.
      OCType currentType = sourceExpr.getResolvedType();
      if(currentType.isPointerToID() &&
         (!castType.isPointerToID() || !((OCObjectType)castType.getTerminalType()).getAllProtocols().isEmpty()))
      {
        return;
      }
      Annotation ann = null;
      // A cast to a concrete object pointer that checks out as OK is redundant, except when the
      // source is 'void *'. Otherwise the cast is redundant only when the resolved source type
      // equals the cast type.
      if(castType.isPointerToObject() && !castType.isPointerToID() &&
         checkRes.getState() == OCType.TypeCheckState.OK &&
         (!(currentType instanceof OCPointerType) ||
          !(((OCPointerType)currentType).getRefType() instanceof OCVoidType)))
      {
        String message = "Casting expression of type '" + sourceTypeName + "' to '" + castTypeName + "' is redundant";
        ann = addWarningAnnotation(castTypeElement, OCInspections.RedundantCast.class, "CIDR",
                                   message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
      }
      else if(castType.equals(currentType, false))
      {
        String message = "Casting expression to '" + castTypeName + "' is redundant";
        ann = addWarningAnnotation(castTypeElement, OCInspections.RedundantCast.class, "CIDR",
                                   message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
      }
      if(ann != null)
      {
        // The quick fix replaces the outermost parentheses around the cast with the operand
        // stripped of its own parentheses. '((Foo *)(x))' becomes 'x'.
        OCExpression cast = OCParenthesesUtils.topmostParenthesized((OCExpression)castExpr);
        OCExpression sourceExpression = OCParenthesesUtils.diveIntoParentheses(sourceExpr);
        registerQuickFix(ann, new OCChangeElementIntentionAction(cast, sourceExpression,
                                                                 "Remove redundant cast"));
      }
      return;
    }
    String message =
      "Expression of type '" + sourceTypeName + "' can't be cast to type '" + castTypeName + "': " + checkRes.getMessage();
    Annotation annotation =
      addErrorAnnotation(castTypeElement, checkRes.getInspectionClass(), "err_typecheck_expect_scalar_operand", message);
    // A change-type action is always offered for the source expression, followed by any quick
    // fixes supplied by the compatibility check.
    registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(sourceExpr, castType));
    IntentionAction[] actions = checkRes.getQuickFixes();
    if(actions != null)
    {
      for(IntentionAction action : actions)
      {
        registerQuickFix(annotation, action);
      }
    }
  }

  /**
   * Under ARC, rejects a pointer to a pointer to an object when the inner pointer has no explicit
   * ownership attribute, unless the outer pointer points to const, the symbol is a parameter, or
   * the type is a single array level. Returns false after reporting, and true when the type passes
   * or ARC is off for the element's file.
   */
  public boolean checkARCPointerTypes(@Nullable OCType type, @Nullable PsiElement element, @Nullable OCSymbol symbol)
  {
    if(element == null || !OCCompilerHelper.isArcEnabled(element.getContainingFile()))
    {
      return true;
    }
    if(type instanceof OCPointerType &&
       type.getTerminalType() instanceof OCObjectType)
    {
      OCPointerType pointerType = (OCPointerType)type;
      int count = 0;
      boolean nonArrayFound = false;
      // Walks down while at least two more pointer levels remain, so the loop stops at the level
      // just above the object pointer. For 'NSObject ***' it makes one step and count becomes 1.
      // nonArrayFound records whether any skipped level was a plain pointer rather than an array.
      while(pointerType.getRefType() instanceof OCPointerType &&
            ((OCPointerType)pointerType.getRefType()).getRefType() instanceof OCPointerType)
      {
        if(!(pointerType instanceof OCArrayType))
        {
          nonArrayFound = true;
        }
        pointerType = (OCPointerType)pointerType.getRefType();
        count++;
      }
      if((!(pointerType instanceof OCArrayType) ||
          nonArrayFound) &&
         pointerType.getRefType() instanceof OCPointerType &&
         !pointerType.isPointerToConst() &&
         (((OCPointerType)pointerType.getRefType()).getARCAttribute() == null &&
          (symbol == null || symbol.getKind() != OCSymbolKind.PARAMETER)))
      {
        Annotation annotation = addErrorAnnotation(
          element, OCInspections.ARCIssues.class,
          "err_arc_indirect_no_ownership",
          "Pointer to non-const type '" + type.getName(element) + "' with no explicit lifetime");
        // The quick fixes need a symbol to edit. One makes the inner level point to const, passing
        // count for the skipped outer levels. The others set each ARCAttribute value in turn on
        // the symbol.
        if(symbol != null)
        {
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(
            symbol, OCPointerType.to(
            OCPointerType.to(
              pointerType.getRefType().cloneWithConstModifier(), null),
            count)));
          for(ARCAttribute attribute : ARCAttribute.values())
          {

            registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, attribute));
          }
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Decides whether an expression can be written to and annotates it when it cannot, so callers
   * only need the boolean result. Null, or an expression that is only parentheses and casts,
   * counts as assignable. The symbol found by the lvalue visitor selects the rule, and a write
   * through a pointer to const overrides every rule.
   */
  private boolean isAssignable(@Nullable OCExpression expression)
  {
    if(expression == null)
    {
      return true;
    }
    // The type is taken before parentheses and casts are stripped, so it reflects the written
    // expression, cast included.
    OCType type = expression.getResolvedType();
    expression = OCParenthesesUtils.diveIntoParenthesesAndCasts(expression);
    if(expression == null)
    {
      return true;
    }
    // Magic-typed expressions are rejected without an annotation.
    if(type instanceof OCMagicType)
    {
      return false;
    }
    // In C++ a conditional expression is an lvalue only if both branches are, so each branch is
    // checked in turn. Non-assignable branches are annotated as they are found.
    if(expression instanceof OCConditionalExpression && expression.getContainingOCFile().isCpp())
    {
      return isAssignable(((OCConditionalExpression)expression).getPositiveExpression(true)) &&
             isAssignable(((OCConditionalExpression)expression).getNegativeExpression());
    }
    OCLValueVisitor visitor = new OCLValueVisitor();
    expression.accept(visitor);
    OCSymbol symbol = visitor.getSymbol();
    // For a non-mutable struct field accessed through '.', the object it belongs to must itself be
    // assignable. Accessed through '->', the qualifier must not be a pointer to const; C++ 'this'
    // is exempt.
    if(symbol != null && symbol instanceof OCDeclaratorSymbol &&
       symbol.getKind() == OCSymbolKind.STRUCT_FIELD &&
       expression instanceof OCQualifiedExpression &&
       !((OCDeclaratorSymbol)symbol).isMutable())
    {
      OCQualifiedExpression qualExpr = (OCQualifiedExpression)expression;
      OCExpression qualifier = qualExpr.getQualifier();
      if(qualExpr.getQualifyingTokenKind() == OCTokenTypes.DOT)
      {
        if(!isAssignable(qualifier))
        {
          return false;
        }
      }
      else
      {
        OCType qt = qualifier.getResolvedType();
        if(qt instanceof OCPointerType && ((OCPointerType)qt).isPointerToConst() &&
           (!(qualifier instanceof OCReferenceExpression) || !((OCReferenceExpression)qualifier).isCppThis()))
        {
          addErrorAnnotation(qualifier, OCInspections.NotAssignable.class, "CIDR",
                             "Expression is not assignable");
          return false;
        }
      }
    }
    boolean assignable = false;
    List<IntentionAction> quickFixes = null;
    String message = "Expression is not assignable";
    // Any dereference, such as '*p' or 'a[i]', makes the expression assignable at this step. The
    // const-pointer test below may still reverse that.
    if(visitor.getNumOfDereferences() > 0)
    {
      assignable = true;
    }
    else if(symbol instanceof OCPropertySymbol)
    {
      assignable = !((OCPropertySymbol)symbol).isReadonly();
      quickFixes = new ArrayList<IntentionAction>(2);
      quickFixes.add(new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)symbol, OCPropertySymbol.PropertyAttribute.READONLY,
                                                                  null, null));
      OCClassDeclaration decl = (OCClassDeclaration)PsiTreeUtil.getContextOfType(expression, OCImplementation.class);
      if(decl != null)
      {
        OCClassSymbol classSymbol = decl.getSymbol();
        if(classSymbol != null && ((OCPropertySymbol)symbol).getParent().equals(classSymbol.getInterface()))
        {
          quickFixes.add(new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)symbol, OCPropertySymbol.PropertyAttribute.READWRITE,
                                                                      OCPropertySymbol.PropertyAttribute.RETAIN, symbol.getResolvedType())
          {
            // After the attribute change is applied, the setter's block variables are queried when
            // the setter's file uses ARC.
            @Override
            protected void applyInternal()
            {
              super.applyInternal();
              OCMethodSymbol setterSymbol = ((OCPropertySymbol)symbol).getSetter();
              if(setterSymbol != null &&
                 OCCompilerHelper.isArcEnabled(setterSymbol.getContainingOCFile()))
              {
                setterSymbol.getBlockVariables();
              }
            }
          });
        }
      }
    }
    else if(symbol instanceof OCMethodSymbol)
    {
      assignable = OCNameSuggester.isObjCSetter(symbol.getName());
      if(!checkReadonlyAccess(Collections.singletonList(expression), (OCMethodSymbol)symbol, "Calling"))
      {
        return false;
      }
    }
    else if(symbol instanceof OCInstanceVariableSymbol)
    {
      assignable = true;
    }
    else if(symbol instanceof OCFunctionSymbol)
    {
      OCType functionType = symbol.getEffectiveResolvedType();
      if(functionType.isUnknown() || functionType instanceof OCCppReferenceType)
      {
        assignable = true;
      }
      else if(functionType instanceof OCStructType)
      {
        assignable = OCNonStaticOperatorType.resolveAssignmentOperator(expression, (OCStructType)functionType, null) != null;
      }
    }
    else if(symbol instanceof OCDeclaratorSymbol)
    {
      // Declared variables start assignable and are then excluded in this order: sized arrays
      // (length other than -1), typedefs, const, constexpr or enum constants, references to const,
      // locals captured by a block without __block, and fields written inside a const member
      // function.
      OCDeclaratorSymbol decl = (OCDeclaratorSymbol)symbol;
      Ref<OCFunctionSymbol> function = new Ref<OCFunctionSymbol>();
      assignable = true;
      if(type instanceof OCArrayType && ((OCArrayType)type).getLength() != -1)
      {
        assignable = false;
        message = "Array is not assignable";
      }
      if(assignable)
      {
        if(decl.getKind() == OCSymbolKind.TYPEDEF)
        {
          assignable = false;
        }
        else if(type.isConst() || decl.isConstexpr() || decl.getKind() == OCSymbolKind.ENUM_CONST)
        {
          assignable = false;
          message = "Variable is declared constant and is not assignable";
          quickFixes = Collections.<IntentionAction>singletonList(
            new OCRemoveTypeModifierIntentionAction(decl, OCTokenTypes.CONST_KEYWORD));
        }
        else if(type instanceof OCCppReferenceType && ((OCCppReferenceType)type).isReferenceToConst())
        {
          assignable = false;
          message = "'" + type.getName(expression) + "' is read-only reference";
          OCCppReferenceType from = OCCppReferenceType.to(((OCCppReferenceType)type).getRefType().cloneWithoutConstModifier());
          quickFixes = Collections.<IntentionAction>singletonList(new OCChangeTypeIntentionAction(symbol, from));
        }
        else if(decl.getKind().isLocal() && !decl.isBlockModifiable() && !decl.isStatic())
        {
          OCBlockExpression block = (OCBlockExpression)PsiTreeUtil.getContextOfType(expression, OCBlockExpression.class);
          if(block != null)
          {
            TextRange range = decl.getScope();
            if(range == null || !block.getTextRange().contains(range))
            {
              assignable = false;
              message = "Variable is declared outside the block and is not assignable";
              quickFixes = Collections.<IntentionAction>singletonList(
                new OCAddTypeModifierIntentionAction(decl, OCTokenTypes.BLOCK_KEYWORD));
            }
          }
        }
        else if(OCCodeInsightUtil.isFieldAccessInConstFunction(decl, expression, function))
        {
          assignable = false;
          message = decl.getNameWithKindUppercase() + " is assigned inside a const function";
          quickFixes = Collections.<IntentionAction>singletonList(changeFunctionConstQuickFix(function.get(), false));
        }
      }
    }
    else if(type instanceof OCStructType)
    {
      assignable = !type.isConst() &&
                   OCNonStaticOperatorType.resolveAssignmentOperator(expression, (OCStructType)type, null) != null;
    }
    else if(visitor.wasUnresolvedSymbol())
    {
      assignable = true;
    }
    OCExpression dereferenced = null;
    // For '*p' and 'a[i]' the pointer being dereferenced is inspected. If it points to const, the
    // write is rejected. The quick fix rebuilds the pointer type without const on its target and
    // keeps any const on the pointer itself.
    if(expression instanceof OCUnaryExpression && ((OCUnaryExpression)expression).getOperationSign() == OCTokenTypes.MUL)
    {
      dereferenced = ((OCUnaryExpression)expression).getOperand();
    }
    else if(expression instanceof OCArraySelectionExpression)
    {
      dereferenced = ((OCArraySelectionExpression)expression).getArrayExpression();
    }
    if(dereferenced != null)
    {
      OCType pointer = dereferenced.getResolvedType();
      if(pointer instanceof OCPointerType && ((OCPointerType)pointer).isPointerToConst())
      {
        assignable = false;
        message = "'" + pointer.getName(dereferenced) + "' is read-only pointer";
        if(symbol != null)
        {
          boolean isConst = pointer.isConst();
          OCType type1 = OCPointerType.to(((OCPointerType)pointer).getRefType().cloneWithoutConstModifier(),
                                          visitor.getNumOfDereferences() - 1).cloneWithoutConstModifier();
          type1 = OCPointerType.to(type1, null, null, isConst);
          quickFixes = Collections.<IntentionAction>singletonList(new OCChangeTypeIntentionAction(symbol, type1));
        }
      }
    }

    // The annotation is created only on failure, and every collected quick fix is attached to it.
    if(!assignable)
    {
      Annotation annotation = addErrorAnnotation(expression, OCInspections.NotAssignable.class, "CIDR",
                                                 message);
      if(quickFixes != null)
      {
        for(IntentionAction quickFix : quickFixes)
        {
          registerQuickFix(annotation, quickFix);
        }
      }
    }
    return assignable;
  }

  /**
   * Builds an action that adds or removes the const qualifier of a C++ member function. It keeps
   * the parameter types and names, drops const from the return type and passes add as the const
   * flag. Its text reads "Make <kind> <name> const" or "... non const".
   */
  public OCChangeTypeIntentionAction changeFunctionConstQuickFix(final OCFunctionSymbol symbol, final boolean add)
  {
    OCFunctionType functionType = symbol.getType();
    OCType returnType = functionType.getReturnType().cloneWithoutConstModifier();
    OCFunctionType type1 = new OCFunctionType(returnType, functionType.getParameterTypes(), functionType.getParameterNames(), add);
    return new OCChangeTypeIntentionAction(symbol, type1)
    {
      @Override
      protected String getTextInternal()
      {
        return "Make " + symbol.getNameWithKindLowercase() + (add ? " const" : " non const");
      }

      @NotNull
      @Override
      public String getFamilyName()
      {
        return "Change const attribute";
      }
    };
  }


  /**
   * Warns when a setter is called for a property declared readonly, unless the call sits inside
   * the implementation of the very interface that declares the property. Returns false when it
   * warns. message is the verb that starts the warning, such as "Calling", and every element
   * passed in gets the warning.
   */
  public boolean checkReadonlyAccess(List<? extends PsiElement> elements, OCMethodSymbol symbol, String message)
  {
    OCClassSymbol classSymbol = symbol.getParent().getInterfaceOrProtocol();
    if(classSymbol == null)
    {
      return true;
    }
    CommonProcessors.FindFirstProcessor<OCPropertySymbol> processor = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
    // Only setters are looked up. The getter name derived from the setter's name is searched among
    // the interface's property members, and the first match is used.
    if(symbol.isSetter())
    {
      String getter = OCNameSuggester.getObjCGetterFromSetter(symbol.getName());
      if(getter != null)
      {
        classSymbol.processMembers(getter, OCPropertySymbol.class, processor);
      }
    }
    if(processor.isFound() && processor.getFoundValue().isReadonly())
    {
      OCClassDeclaration decl = (OCClassDeclaration)PsiTreeUtil.getContextOfType(elements.get(0), OCImplementation.class);
      if(decl != null)
      {
        OCClassSymbol classSymbol1 = decl.getSymbol();
        if(classSymbol1 != null && classSymbol.equals(classSymbol1.getInterface()))
        {
          return true;
        }
      }
      message += " the setter method for readonly " + processor.getFoundValue().getNameWithKindLowercase();
      List<Annotation> annotations =
        addWarningAnnotations(elements, OCInspections.SetterForReadonlyProperty.class, "CIDR", message);
      registerQuickFixes(annotations, new OCChangePropertyAttributeIntentionAction(processor.getFoundValue(),
                                                                                   OCPropertySymbol.PropertyAttribute.READONLY,
                                                                                   null, null));
      return false;
    }
    return true;
  }


  /**
   * Checks an ordinary call. In C++, calls naming constructors, structs or types are handed to the
   * C++ checker as constructor calls or type initialization. Otherwise the callee type is
   * unwrapped from references and pointers and must be a function type. The arguments are then
   * checked, and C++ member functions also get the const-correctness check.
   */
  public void checkCallExpression(OCCallExpression expression)
  {
    OCExpression f = OCParenthesesUtils.diveIntoParentheses(expression.getFunctionReferenceExpression());
    if(f == null)
    {
      return;
    }
    OCType t = f.getResolvedType();
    if(t instanceof OCCppReferenceType)
    {
      t = ((OCCppReferenceType)t).getRefType();
    }
    if(expression.getContainingOCFile().isCpp())
    {
      if(f instanceof OCReferenceExpression)
      {
        OCSymbol symbol = ((OCReferenceExpression)f).resolveToSymbol();
        if((symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isCppConstructor()) || symbol instanceof OCStructSymbol)
        {
          myCppChecker.checkConstructorCall(expression, expression.getArguments(), symbol, true);
          return;
        }
        else if(symbol != null && symbol.getKind().isType())
        {
          OCType type1 = symbol.getType().resolve(expression.getContainingOCFile());
          myCppChecker.checkTypeInitialization(expression, f, expression.getArguments(),
                                               expression.getArgumentTypes(OCMemorization.create(expression)),
                                               symbol, type1, true, expression);
          return;
        }
      }
      {
        // For an overloaded C++ operator call, only the first resolved function symbol is used:
        // its visibility is checked and its type replaces the callee type.
        if(expression.getReference() instanceof OCOperatorReference)
        {
          for(OCSymbol symbol : ((OCOperatorReference)expression.getReference()).resolveToSymbols())
          {
            if(symbol instanceof OCFunctionSymbol)
            {
              myOperatorsChecker.checkFieldVisibility(symbol, expression, null);
              t = symbol.getResolvedType();
              break;
            }
          }
        }
      }
      // An explicit destructor call with no arguments, such as 'obj.~T()', is accepted as is.
      if(f instanceof OCQualifiedExpression && ((OCQualifiedExpression)f).getName().startsWith("~") &&
         expression.getArguments().isEmpty())
      {
        return;
      }
    }
    // A function pointer is unwrapped once, so calling through 'void (*fp)(int)' is checked
    // against 'void(int)'.
    if(t instanceof OCPointerType)
    {
      t = ((OCPointerType)t).getRefType();
    }
    if(t.isUnknown())
    {
      return;
    }
    if(!(t instanceof OCFunctionType))
    {
      addErrorAnnotation(f, "err_typecheck_call_not_function", "Called object is not a function");
      return;
    }
    OCLValueVisitor visitor = new OCLValueVisitor();
    f.accept(visitor);
    OCSymbol symbol = visitor.getSymbol();
    checkFunctionArguments(expression, (OCFunctionType)t, expression.getArguments(), symbol);
    // Member functions that are not non-member operators are checked for calls to a non-const
    // member on a const object or from a const function.
    if(expression.getContainingOCFile().isCpp() && symbol instanceof OCFunctionSymbol)
    {
      OCSymbolWithQualifiedName owner = ((OCFunctionSymbol)symbol).getResolvedOwner();
      if(owner instanceof OCStructSymbol &&
         !((OCFunctionSymbol)symbol).isCppNonMemberOperator(OCMemorization.create(expression)))
      {
        checkConstFunction(f, (OCFunctionSymbol)symbol);
      }
    }
  }

  /**
   * Delegates argument checking to MyArgumentsChecker and extends its quick fixes. With a known
   * callee it also runs the format-specifier check, offers to change the callee's signature to the
   * argument types, and in C++ offers to create a new overload with that signature in the same
   * owner. Returns the checker's own result.
   */
  boolean checkFunctionArguments(OCElement expression, OCFunctionType type, List<OCExpression> arguments, OCSymbol symbol)
  {
    return new MyArgumentsChecker()
    {
      @Override
      protected void addFunctionCallQuickFixes(OCElement expression1, OCFunctionType type1,
                                               List<OCExpression> arguments1, OCSymbol symbol1,
                                               List<OCType> argTypes, List<Annotation> annotations)
      {
        if(symbol1 != null)
        {
          OCOperatorsChecker.this.checkFormatSpecifiers(symbol1, arguments1, argTypes);

          // The new signature keeps the return type and takes each parameter type from the
          // argument expression's type. For example, 'f(1, "x")' yields parameters of the int and
          // string literal types.
          List<OCType> types = ContainerUtil.map(arguments1, new Function<OCExpression, OCType>()
          {
            public OCType fun(OCExpression dom)
            {
              return OCExpectedTypeUtil.getExpressionType(dom, true);
            }
          });
          OCFunctionType newSign = new OCFunctionType(type1.getReturnType(), types);
          OCOperatorsChecker.this.registerQuickFixes(annotations, new OCChangeFunctionSignatureIntentionAction(symbol1, newSign));
          if(expression1.getContainingOCFile().isCpp() && symbol1 instanceof OCFunctionSymbol)
          {
            OCSymbolWithQualifiedName owner = ((OCFunctionSymbol)symbol1).getResolvedOwner();
            boolean isStatic = ((OCFunctionSymbol)symbol1).resolveIsStatic();
            OCElement context = expression1 instanceof OCCallExpression ?
                                ((OCCallExpression)expression1).getFunctionReferenceExpression() : expression1;
            OCOperatorsChecker.this.registerQuickFixes(annotations, new OCCreateNewDefinitionIntentionAction(
              symbol1.getKind().toDeclarationKind(), context, null, owner, symbol1.getName(), newSign, isStatic));
          }
        }
      }

    }.checkFunctionArguments(expression, type, arguments, symbol);
  }

  /**
   * Reports calling a non-const, non-static, non-constructor member function where constness is
   * required. For 'obj.f()' or 'p->f()' that is when the qualifier's container type is const. For
   * an unqualified 'f()' it is when the enclosing function definition is const. The optional extra
   * quick fix depends on which of the two cases applied.
   */
  protected void checkConstFunction(OCExpression expression, OCFunctionSymbol functionSymbol)
  {
    boolean isConst = false;
    OCQuickFix fix = null;
    if(expression instanceof OCQualifiedExpression)
    {
      OCExpression qualifier = ((OCQualifiedExpression)expression).getQualifier();
      OCType type = ((OCQualifiedExpression)expression).getQualifierContainerType(false, null);
      if(type != null)
      {
        isConst = type.isConst();
      }
      // Only '.' access gets the remove-const quick fix, applied to the qualifier's own symbol.
      // With '->' the constness belongs to the pointee, not to a named declaration.
      if(isConst && ((OCQualifiedExpression)expression).getQualifyingTokenKind() == OCTokenTypes.DOT)
      {
        OCSymbol symbol = OCLValueVisitor.getSymbol(qualifier);
        if(symbol instanceof OCSymbolWithQualifiedName)
        {
          fix = new OCRemoveTypeModifierIntentionAction((OCSymbolWithQualifiedName)symbol, OCTokenTypes.CONST_KEYWORD);
        }
      }
    }
    else if(expression instanceof OCReferenceExpression)
    {
      OCFunctionDefinition def = (OCFunctionDefinition)PsiTreeUtil.getContextOfType(expression, false, OCFunctionDefinition.class);
      OCFunctionSymbol symbol = def != null ? def.getSymbol() : null;
      if(symbol != null)
      {
        isConst = symbol.isConst();
        fix = changeFunctionConstQuickFix(symbol, false);
      }
    }
    if(isConst && !functionSymbol.isConst() && !functionSymbol.isCppConstructor() && !functionSymbol.resolveIsStatic())
    {
      String message = "Non-const " + functionSymbol.getNameWithKindLowercase() + " is called " +
                       (expression instanceof OCReferenceExpression ? "from the const function" : "on the const object");
      Annotation ann =
        addErrorAnnotation(expression, OCInspections.ConstExpressionRequired.class, "err_member_function_call_bad_cvr",
                           message);
      // The quick fixes offered are: declare the called function static, make it const, and the
      // case-specific action when one was found.
      registerQuickFix(ann, new OCAddTypeModifierIntentionAction(functionSymbol.getPredefinitionInParent(),
                                                                 OCTokenTypes.STATIC_KEYWORD, false));
      registerQuickFix(ann, changeFunctionConstQuickFix(functionSymbol, true));
      if(fix != null)
      {
        registerQuickFix(ann, fix);
      }
    }
  }

  /**
   * Compares the argument count of a function-like macro invocation with its parameter list. Empty
   * invocations and object-like macros are skipped.
   */
  public void checkMacroCall(OCMacroCall element)
  {
    if(element.getTextLength() == 0)
    {
      return;
    }
    OCMacroSymbol symbol = element.resolveToSymbol();
    if(symbol != null && symbol.hasParameterList())
    {
      boolean vararg = false;
      List<? extends PsiElement> arguments = element.getArguments();
      int parameterCount = symbol.getParameterNames().size();
      // A variadic macro's '...' does not count as a required parameter. For '#define M(a, ...)'
      // parameterCount becomes 1 and 'M()' reports "at least 1". Extra arguments are never
      // reported for variadic macros.
      if(symbol.isVararg())
      {
        vararg = true;
        parameterCount--;
      }
      if(arguments.size() < parameterCount)
      {
        addErrorAnnotation(element, OCInspections.FunctionParameterCountMismatch.class, "err_too_few_args_in_macro_invoc",
                           "Too few arguments for a macro call, expected " + (vararg ? "at least " : "") + parameterCount);
      }
      if(!vararg && arguments.size() > parameterCount)
      {
        // A zero-parameter macro called as 'M()' has one whitespace-only argument, which is not
        // counted as too many.
        boolean empty = arguments.size() == 1 && OCElementUtil.isWhitespace(arguments.get(0));
        if(parameterCount != 0 || !empty)
        {
          addErrorAnnotation(element, OCInspections.FunctionParameterCountMismatch.class, "err_too_many_args_in_macro_invoc",
                             "Too many arguments for a macro call, expected " + parameterCount);
        }
      }
    }
  }

  /**
   * Highlights printf-style format specifiers and checks each one against its argument. Arguments
   * from info.argumentsIndex onward pair up with the specifiers in order. Surplus arguments are
   * warned about one by one, and a surplus of specifiers is warned about once on the format
   * string. argTypes must be indexed in step with arguments.
   */
  private void checkFormatSpecifiers(OCSymbol symbol, List<OCExpression> arguments, List<OCType> argTypes)
  {
    OCFormatSpecifiersUtil.FormatSpecifiersInfo info = OCFormatSpecifiersUtil.getFormatSpecifiersInfo(symbol, arguments);
    if(info == null)
    {
      return;
    }
    for(OCFormatSpecifiersUtil.SpecifierUsage spec : info.specifiers)
    {
      // Specifiers without a source offset cannot be highlighted or edited, so they take part only
      // in count and type checks.
      if(spec.getOffset() != -1)
      {
        highlight(TextRange.from(spec.getOffset(), spec.getLengthWithFormat()), OCHighlightingKeys.OC_FORMAT_STRING_TOKEN);
      }
    }
    int specCount = info.specifiers.size();
    String functionName = symbol.getName();
    for(int i = info.argumentsIndex; i < arguments.size(); i++)
    {
      OCExpression argument = arguments.get(i);
      OCType argType = argTypes.get(i);
      // Example: with 2 specifiers and argumentsIndex 1, arguments at indexes 1 and 2 are matched,
      // and an argument at index 3 gives 3-1 >= 2, so it is warned about and offered for removal.
      if(i - info.argumentsIndex >= specCount)
      {
        String message = "Arguments count is more than format specifiers count (" + specCount + ") in '" + functionName + "'";
        Annotation ann =
          addWarningAnnotation(argument, OCInspections.FormatSpecifiers.class, "warn_printf_insufficient_data_args", message);
        registerQuickFix(ann, new OCRemoveElementsIntentionAction(argument, "Remove argument"));
        continue;
      }
      OCFormatSpecifiersUtil.SpecifierUsage spec = info.specifiers.get(i - info.argumentsIndex);
      String newSpecValue = argType.getFormatString(functionName);
      OCType expectedType = OCFormatSpecifiersUtil.getTypeForFormatSpecifier(spec.getName(), functionName, argument);
      // A mismatch is reported only when both the argument's preferred specifier and the expected
      // type are known and the specifiers are incompatible. '%@' given a CF type that has a
      // toll-free NS counterpart is accepted.
      if(newSpecValue != null && expectedType != null &&
         !OCFormatSpecifiersUtil.isCompatibleSpecifiers(spec.getName(), newSpecValue) &&
         !(spec.getName().equals("%@") && OCTollFreeBridges.getNSCounterpart(argType.getName()) != null))
      {
        String message = "Format specifier '" + spec.getName() + "' requires the type '" + expectedType.getName(argument) +
                         "' instead of '" + argType.getName(argument) + "'";
        Annotation ann =
          addWarningAnnotation(argument, OCInspections.FormatSpecifiers.class, "warn_printf_conversion_argument_type_mismatch",
                               message);
        // Rewriting the specifier is offered only when the argument type yields a real specifier
        // and the specifier has a position in the source. Casts and type changes are not offered
        // for '%@'.
        if(!newSpecValue.equals("<pointer type required>") && spec.getOffset() != -1)
        {
          String string = "'" + newSpecValue + "'";
          registerQuickFix(ann, new OCChangeTextIntentionAction(
            argument.getContainingFile(), spec.getOffset(), spec.getLengthWithFormat(), newSpecValue,
            "Change format specifier to " + string,
            "Change format specifier"));
        }
        if(!spec.getName().equals("%@"))
        {
          registerQuickFix(ann, new OCInsertCastIntentionAction(argument, expectedType));
          registerQuickFix(ann, OCChangeTypeIntentionAction.getAction(argument, expectedType));
        }
        registerQuickFix(ann, new OCConvertTypeIntentionAction(argument, expectedType));
        registerQuickFix(ann, new OCConvertLiteralIntentionAction(argument, expectedType, argType));
      }
    }
    // Example: argumentsIndex 1 with 2 specifiers needs 3 arguments. Only 2 present gives 1+2 > 2,
    // and the format string itself is warned about.
    if(info.argumentsIndex + specCount > arguments.size())
    {
      OCExpression format = arguments.get(info.formatStringIndex);
      addWarningAnnotation(format, OCInspections.FormatSpecifiers.class, "warn_printf_data_arg_not_used",
                           "Format specifiers count (" + specCount + ") is more than arguments count");
    }
  }

  /**
   * Checks an Objective-C message send in stages. First it checks for a missing selector, a
   * class/instance mismatch and a vararg call to a non-vararg method, each of which ends the
   * check. It then chooses a target method and verifies receiver visibility and argument types.
   * Without ARC it also checks direct 'dealloc' and releases of assign properties, and it finally
   * checks setter calls on readonly properties.
   */
  public void checkSendMessageExpression(OCSendMessageExpression expression)
  {
    final OCSendMessageExpression.ProbableResponders responders = expression.getProbableResponders();
    OCExpression receiver = expression.getReceiverExpression();
    if(expression.getArguments().size() == 0)
    {
      addErrorAnnotation(expression, OCInspections.MethodParameterCountMismatch.class, "CIDRobjc_message_selector_missing",
                         "Message selector expected");
      return;
    }
    if(responders.isStaticnessMismatch())
    {
      boolean showClass = responders.isStaticContext();
      String message = showClass ? "Instance method is called from the class context" : "Class method is called from the instance context";
      Annotation ann = addErrorAnnotation(expression, OCInspections.StaticnessMismatch.class, "CIDR", message);
      // Changing the called method's staticness is offered only when exactly one responder exists.
      // Changing the current method is offered too when the receiver is 'self' or 'super'.
      if(responders.getAllResponders().size() == 1)
      {
        OCMethodSymbol method = responders.getAllResponders().get(0);
        registerQuickFix(ann, new OCChangeMethodStaticnessIntentionAction(method, responders.isStaticContext()));
        OCMethod context = (OCMethod)PsiTreeUtil.getContextOfType(expression, OCMethod.class);
        if(receiver instanceof OCReferenceExpression && context != null && ((OCReferenceExpression)receiver).getSelfSuperToken() != null)
        {
          registerQuickFix(ann, new OCChangeMethodStaticnessIntentionAction(context.getSymbol(), !responders.isStaticContext()));
        }
      }
      return;
    }
    OCMethodSymbol target = responders.getKnownResponder();
    if(target != null && expression.isVarargCall() && !target.isVararg())
    {
      addErrorAnnotation(expression, OCInspections.MethodParameterCountMismatch.class, "CIDRobjc_not_vararg_method",
                         target.getNameWithKindUppercase() + " is not a vararg method");
      return;
    }

    final String messageSelector = expression.getMessageSelector();

    // The target is chosen from the responders with the right staticness, and it may be a
    // different candidate from the known responder above.
    target = findTargetMethod(expression, responders.getFilteredByStaticnessResponders());

    // With no single known responder, every candidate is marked as used, so none of them is later
    // reported as unused.
    if(responders.getKnownResponder() == null)
    {
      for(OCMethodSymbol symbol : responders.getAllResponders())
      {
        OCFileSymbols.markSymbolAsUsed(expression.getContainingOCFile(), symbol, expression);
      }
    }

    if(target == null)
    {
      return;
    }

    checkReceiverResponders(expression, responders, target);

    checkMessageArguments(expression, target);

    // Direct 'dealloc' sends are flagged only without ARC. '[super dealloc]' inside a -dealloc
    // method is allowed. The quick fix overwrites the 7 characters of "dealloc" at the first
    // selector with "release".
    if(!OCCompilerHelper.isArcEnabled(expression.getContainingFile()))
    {
      if(messageSelector.equals("dealloc"))
      {
        OCMethod context = (OCMethod)PsiTreeUtil.getContextOfType(expression, OCMethod.class);
        if(context != null && context.getSelector().equals("dealloc") &&
           receiver instanceof OCReferenceExpression &&
           ((OCReferenceExpression)receiver).getSelfSuperToken() == OCElementTypes.SelfSuperToken.SUPER)
        {
          return;
        }
        Annotation ann = addWarningAnnotation(expression, OCInspections.CallDealloc.class,
                                              "CIDR", "Sending 'dealloc' directly");
        OCArgumentSelector firstSelector = expression.getArgumentSelectors().get(0);
        int offset = firstSelector.getTextOffset();
        registerQuickFix(ann, new OCChangeTextIntentionAction(
          expression.getContainingFile(), offset, "dealloc".length(), "release",
          "Send \"release\" message instead of \"dealloc\""));
      }
      else if(OCElementUtil.isReleaseSelector(messageSelector))
      {
        // For a release-like selector, the receiver's symbol is resolved. An instance variable is
        // mapped to its associated property, and a writable property whose memory attribute
        // resolves to assign is warned about, with quick fixes to switch it to retain or copy.
        OCSymbol symbol = null;
        if(receiver instanceof OCReferenceExpression)
        {
          symbol = ((OCReferenceExpression)receiver).resolveToSymbol();
        }
        else if(receiver instanceof OCQualifiedExpression)
        {
          symbol = ((OCQualifiedExpression)receiver).resolveToSymbol();
        }
        if(symbol instanceof OCInstanceVariableSymbol)
        {
          symbol = ((OCInstanceVariableSymbol)symbol).getAssociatedProperty();
        }
        if(symbol instanceof OCPropertySymbol && !((OCPropertySymbol)symbol).isReadonly())
        {
          OCPropertySymbol.PropertyAttribute attributeGroup =
            ((OCPropertySymbol)symbol)
              .getAttributeOfGroup(OCPropertySymbol.PropertyAttribute.ASSIGN, symbol.getResolvedType(),
                                   expression);
          if(attributeGroup == OCPropertySymbol.PropertyAttribute.ASSIGN)
          {
            Annotation ann = addWarningAnnotation(expression, OCInspections.ReleasingOfAssignProperties.class,
                                                  "CIDR", "Releasing of the property with 'assign' attribute");
            registerQuickFix(ann, new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)symbol,
                                                                               OCPropertySymbol.PropertyAttribute.ASSIGN,
                                                                               OCPropertySymbol.PropertyAttribute.RETAIN, null));
            registerQuickFix(ann, new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)symbol,
                                                                               OCPropertySymbol.PropertyAttribute.ASSIGN,
                                                                               OCPropertySymbol.PropertyAttribute.COPY, null));
          }
        }
      }
    }
    checkReadonlyAccess(expression.getArgumentSelectors(), target, "Calling");
  }

  /**
   * Checks each message argument against the matching selector parameter. Arguments beyond the
   * declared selectors of a vararg method get only void and nil-list checks. The collected
   * argument types feed the format-specifier check, and methods that require a nil-terminated list
   * get a "Last argument must be nil" warning.
   */
  private void checkMessageArguments(OCSendMessageExpression expression, OCMethodSymbol symbol)
  {
    List<OCMessageArgument> arguments = expression.getArguments();
    List<OCType> types = new ArrayList<OCType>();
    boolean shouldCheckForNil = OCType.isFunctionRequiringNil(symbol);
    int argCount = 0;
    for(OCMessageArgument argument : arguments)
    {
      OCExpression argExpr = argument.getArgumentExpression();
      // Argument slots without an expression are skipped and add nothing to types. That can leave
      // types shorter than the argument expression list given to checkFormatSpecifiers.
      if(argExpr == null)
      {
        continue;
      }
      OCType actualType = argExpr.getResolvedType().getGuessedType();
      types.add(actualType);
      // Once argCount reaches the selector count, the remaining arguments are variadic. Under the
      // nil rule, a selector containing "Objects" makes each variadic argument checked against
      // 'id'.
      if(symbol.isVararg() && argCount >= symbol.getSelectors().size())
      {
        if(actualType.isVoid())
        {
          addErrorAnnotation(argExpr, "CIDR", "Invalid use of void expression");
        }
        else if(shouldCheckForNil && expression.getMessageSelector().contains("Objects") &&
                !actualType.isPointerToObjectCompatible())
        {
          checkAssignment(argExpr, argExpr, OCIdType.pointerToID(argExpr.getProject()), actualType, null, actualType, true,
                          "Parameter type mismatch: ");
        }
        continue;
      }
      OCMethodSymbol.SelectorPartSymbol selector = symbol.getSelectors().get(argCount++);
      OCDeclaratorSymbol parameter = selector.getParameter();
      if(parameter == null)
      {
        continue;
      }
      OCType expectedType = parameter.getType();
      OCType resolved = expectedType.resolve(expression.getContainingFile());
      checkAssignment(argExpr, argExpr, resolved, actualType, parameter, "Parameter type mismatch: ");
    }
    checkFormatSpecifiers(symbol, expression.getArgumentExpressions(), types);
    // isLikeNull decides on the last argument's text with macros expanded. The quick fix inserts
    // ", nil" right after the last argument.
    if(shouldCheckForNil && arguments.size() > 0)
    {
      OCMessageArgument lastArgument = arguments.get(arguments.size() - 1);
      final OCExpression argExpr = lastArgument.getArgumentExpression();
      String text = argExpr != null ? argExpr.getTextWithMacros() : null;
      if(!OCCodeInsightUtil.isLikeNull(text))
      {
        registerQuickFix(addWarningAnnotation(lastArgument, OCInspections.LastArgumentMustBeNull.class,
                                              "CIDR",
                                              "Last argument must be \"nil\""),
                         new OCChangeTextIntentionAction(lastArgument.getContainingOCFile(),
                                                         lastArgument.getTextRange().getEndOffset(), 0, ", nil",
                                                         "Append \"nil\" argument"));
      }
    }
  }

  /**
   * Marks the target as used and records an import need for the receiver's class when its
   * definition is known. Diagnostics are added only when no responder is known for the receiver.
   * They cover a forward-declared class, an 'id' or class receiver whose method is not imported,
   * and a method defined in another class or subclass; the last is an error under ARC and a
   * warning otherwise.
   */
  private void checkReceiverResponders(OCSendMessageExpression expression,
                                       OCSendMessageExpression.ProbableResponders responders,
                                       OCMethodSymbol symbol)
  {
    OCFile file = expression.getContainingOCFile();
    OCExpression receiver = expression.getReceiverExpression();
    OCFileSymbols.markSymbolAsUsed(file, symbol, expression);
    OCObjectType knownType = responders.getReceiverType();
    OCType unresolved = responders.getReceiverOriginalType();
    OCClassSymbol knownClass = knownType != null ? knownType.getInterface() : null;
    if(knownClass != null && !knownClass.isPredefinition())
    {
      OCFileSymbols.markImportNeeded(file, knownClass);
    }
    if(responders.getKnownResponder() != null)
    {
      return;
    }
    if(knownClass != null && knownClass.isPredefinition())
    {
      String message = knownClass.getNameWithKindUppercase() + " definition is not visible";
      Annotation ann = addErrorAnnotation(receiver, OCInspections.MemberVisibility.class, "CIDRobjc_definition_not_visible", message);
      registerQuickFix(ann, new OCImportSymbolFix(receiver, knownClass.getDefinitionSymbol()));
    }
    else if(knownType instanceof OCIdType || (unresolved != null && unresolved.isClassType()))
    {
      if(!OCFileSymbols.isSymbolImported(file, symbol.getParent()))
      {
        Annotation ann = addErrorAnnotation(expression, OCInspections.MemberVisibility.class,
                                            "CIDRobjc_definition_not_visible",
                                            symbol.getNameWithKindUppercase() + " is not visible");
        registerQuickFix(ann, new OCImportSymbolFix(receiver, symbol.getParent()));
      }
    }
    else
    {
      String message;
      // Classes are matched by name. The subclass message is used only when the method's class is
      // a strict subclass of the receiver's class.
      boolean sameClasses = knownClass != null && knownClass.getName().equals(symbol.getParent().getName());
      if(knownClass != null && !sameClasses && symbol.getParent().isSubclass(knownClass))
      {
        message = symbol.getNameWithKindUppercase() + " is defined in subclass '" + symbol.getParent().getPresentableName() + "'";
      }
      else
      {
        message = symbol.getNameWithKindUppercase() + " is defined in class '" + symbol.getParent().getPresentableName() +
                  "' and is not visible";
      }
      Annotation ann = OCCompilerHelper.isArcEnabled(file) ?
                       addErrorAnnotation(expression, OCInspections.NotInHierarchyMessage.class, "warn_inst_method_not_found", message) :
                       addWarningAnnotation(expression, OCInspections.NotInHierarchyMessage.class, "warn_inst_method_not_found",
                                            message);
      registerQuickFix(ann, new OCImportSymbolFix(receiver, symbol.getParent()));
      OCClassDeclaration declaration = (OCClassDeclaration)PsiTreeUtil.getContextOfType(expression, OCClassDeclaration.class);
      OCClassSymbol currentClass = declaration != null ? declaration.getSymbol() : null;
      if(knownClass != null)
      {
        registerQuickFix(ann, new OCChangeElementIntentionAction(expression, symbol.getParent().getPresentableName(),
                                                                     "Change receiver type to '" + symbol.getParent().getPresentableName() + "'")
        {
          // mock is an expression parsed from the replacement text, the class name, and is what
          // gets inserted in place of the receiver.
          OCExpression mock = OCElementUtil.createExpressionFromText(replacement, expression);

          @Override
          protected boolean isReplacementCorrect(OCElement e)
          {
            OCSendMessageExpression msg = (OCSendMessageExpression)e;
            OCSendMessageExpression.ProbableResponders responders1 = msg.getProbableResponders();
            return responders1 != null && responders1.getReceiverType() != null;
          }

          @Override
          protected String getPresentation(OCElement element)
          {
            OCSendMessageExpression expression1 = (OCSendMessageExpression)element;
            OCSendMessageExpression.ProbableResponders responders = expression1.getProbableResponders();
            // For nested sends, the walk moves inward through receiver expressions while the
            // original receiver type is a pointer type, then names the receiver type found at that
            // depth.
            while(true)
            {
              OCType t = responders.getReceiverOriginalType();
              if(!(t instanceof OCPointerType))
              {
                break;
              }
              expression1 = (OCSendMessageExpression)expression1.getReceiverExpression();
              responders = expression1.getProbableResponders();
            }
            return responders.getReceiverType().getName(element);
          }

          @Override
          protected OCElement replaceThisElement(OCElement e)
          {
            // For a qualified element only the qualifier is swapped for the mock, and the
            // reference is rebound afterwards.
            boolean qualified = e instanceof OCQualifiedExpression;
            OCElement place = qualified ? ((OCQualifiedExpression)e).getQualifier() : e;
            OCElement replaced = (OCElement)place.replace(mock);
            if(qualified)
            {
              rebindReference(replaced);
            }
            return OCParenthesesUtils.diveIntoParenthesesAndCasts((OCExpression)e.replace(place));
          }
        });
        // The cast and type-change actions target a pointer to the method's class. They are
        // offered only when a receiver exists and the class names differ.
        if(receiver != null && !sameClasses)
        {
          OCPointerType pointerType = OCPointerType.to(symbol.getParent().getType().resolve(file));
          registerQuickFix(ann, new OCInsertCastIntentionAction(receiver, pointerType));
          registerQuickFix(ann, OCChangeTypeIntentionAction.getAction(receiver, pointerType));
          registerQuickFix(ann, new OCConvertTypeIntentionAction(receiver, pointerType));
          registerQuickFix(ann, new OCConvertLiteralIntentionAction(receiver, pointerType, knownType));
        }
      }
      // Moving the method's definition from a category into the main implementation is offered
      // only when the current class declaration is the receiver class's implementation.
      if(knownClass != null && currentClass != null && knownClass.getImplementation() == currentClass)
      {
        registerQuickFix(ann, new OCMoveDefinitionIntentionAction(symbol.getKind(), expression, knownClass.getImplementation(), symbol)
        {
          @Override
          protected String getTextInternal()
          {
            return super.getTextInternal() + " from category to the main implementation";
          }

          @NotNull
          @Override
          public String getFamilyName()
          {
            return "Move definition from category to class";
          }
        });
      }
    }
  }

  /**
   * Checks a for-in or C++11 range-for loop. The loop variable is either an existing expression,
   * which must be assignable, or a declaration with exactly one declarator and no initializer. For
   * Objective-C fast enumeration both the variable and the collection must be object pointers, and
   * the collection must respond to the fast-enumeration method. A C++11 range must yield an
   * element type that can be assigned to the variable.
   */
  public void checkForeach(OCForeachStatement stmt)
  {
    OCElement e = stmt.getVariableExpression();
    OCElement variable = e;
    OCExpression var = e instanceof OCExpressionStatement ? ((OCExpressionStatement)e).getExpression() : (OCExpression)e;
    OCExpression collection = stmt.getCollectionExpression();
    e = stmt.getVariableDeclaration();
    OCDeclaration decl = e instanceof OCDeclarationStatement ? ((OCDeclarationStatement)e).getDeclaration() : (OCDeclaration)e;
    OCType currentType;
    OCSymbol varSymbol;
    if(var != null)
    {
      if(!isAssignable(var))
      {
        return;
      }
      currentType = var.getResolvedType();
      varSymbol = OCLValueVisitor.getSymbol(var);
      if(!stmt.isCpp11Foreach())
      {
        if(!currentType.isUnknown() && !currentType.isPointerToObjectCompatible())
        {
          addErrorAnnotation(var, "CIDR",
                             "Expression has non-object type '" + currentType.getName(var) + "'");
        }
      }
    }
    else if(decl != null)
    {
      variable = decl;
      // Extra declarators get quick fixes from the last down to the second, so the first
      // declarator is kept.
      if(decl.getDeclarators().size() != 1)
      {
        Annotation ann = addErrorAnnotation(decl, "err_toomany_element_decls", "Only one variable declarator is allowed");
        for(int i = decl.getDeclarators().size() - 1; i >= 1; i--)
        {
          registerQuickFix(ann, new OCRemoveElementsIntentionAction(decl.getDeclarators().get(i), "Remove extra declarators"));
        }
        return;
      }
      OCDeclarator decl1 = decl.getDeclarators().get(0);
      varSymbol = decl1.getSymbol();
      currentType = decl1.getResolvedType();
      if(decl1.getInitializer() != null)
      {
        addErrorAnnotation(decl1.getInitializer(), OCInspections.InitializerIssues.class,
                           "CIDR", "Initializer is not allowed here");
      }
      else if(!stmt.isCpp11Foreach())
      {
        if(!currentType.isUnknown() && !currentType.isPointerToObjectCompatible())
        {
          addErrorAnnotation(decl1, "err_selector_element_type", "Variable has non-object type '" +
                                                                 currentType.getName(var) + "'");
        }
      }
    }
    else
    {
      return;
    }
    if(collection == null)
    {
      return;
    }
    OCType t = collection.getResolvedType();
    OCType unwrappedType = t.getGuessedType();
    if(unwrappedType.isUnknown())
    {
      return;
    }
    // For a range-for, the element type derived from the collection is checked as if assigned to
    // the variable, with an empty message prefix. No derivable element type means the collection
    // is not a valid range.
    if(stmt.isCpp11Foreach())
    {
      OCType elemType = OCCodeInsightUtil.getCollectionElementType(collection, unwrappedType);
      if(elemType != null)
      {
        checkAssignment(null, variable, currentType, elemType, varSymbol, "");
      }
      else
      {
        addErrorAnnotation(collection, OCInspections.ArrayIssues.class, "err_for_range_invalid",
                           "'" + unwrappedType.getBestNameInContext(collection) + "' is not a valid range type");
      }
    }
    else if(unwrappedType.isPointerToObjectCompatible())
    {
      // Only object-typed targets are checked further. Unqualified 'id' responds to anything, but
      // 'id' with protocols is checked like a concrete class for
      // countByEnumeratingWithState:objects:count:.
      OCType refType = ((OCPointerType)unwrappedType).getRefType();
      if(!(refType instanceof OCObjectType))
      {
        return;
      }
      OCObjectType objectType = (OCObjectType)refType;
      String forin = "countByEnumeratingWithState:objects:count:";
      if((!(objectType instanceof OCIdType) || !objectType.getAllProtocols().isEmpty()) &&
         objectType.findMember(forin, OCMethodSymbol.class) == null)
      {
        String message = "Collection expression of type '" + unwrappedType.getName(collection) +
                         "' doesn't respond to '" + forin + "'";
        Annotation ann = addWarningAnnotation(collection, OCInspections.UnresolvedCollectionMessage.class, "warn_collection_expr_type",
                                              message);
        if(objectType.getInterface() != null)
        {
          registerQuickFix(ann, new OCAddSuperProtocolIntentionAction(objectType.getInterface(), "NSFastEnumeration", false));
        }
      }
    }
    else
    {
      addErrorAnnotation(collection, "CIDR",
                         "Expression has non-object type '" + unwrappedType.getName(collection) + "'");
    }
  }


  /**
   * Picks the candidate method that best fits the send's arguments by summing penalties. An
   * argument incompatible with its parameter adds 2000, any other non-OK compatibility state adds
   * 1, and a method whose class is not imported adds 1000. A non-vararg method whose selector
   * count differs from the argument count is skipped. Returns null only when no candidate remains.
   */
  @Nullable
  public static OCMethodSymbol findTargetMethod(OCSendMessageExpression expression, List<OCMethodSymbol> methods)
  {
    List<OCMessageArgument> arguments = expression.getArguments();
    OCMethodSymbol target = null;
    int minViolations = 0;
    nextMethod:
    for(OCMethodSymbol method : methods)
    {
      int counter = 0;
      int violations = 0;
      for(OCMessageArgument argument : arguments)
      {
        OCExpression expr = argument.getArgumentExpression();
        if(expr == null)
        {
          continue;
        }
        OCType actualType = expr.getResolvedType().getGuessedType();
        List<OCMethodSymbol.SelectorPartSymbol> selectors = method.getSelectors();
        if(method.isVararg())
        {
          // For a vararg method, arguments past the declared selectors are not scored.
          if(counter >= selectors.size())
          {
            continue;
          }
        }
        else if(selectors.size() != arguments.size())
        {
          continue nextMethod;
        }
        OCMethodSymbol.SelectorPartSymbol sel = selectors.get(counter);
        OCDeclaratorSymbol parameter = sel.getParameter();
        // Selector parts without a parameter are passed over while still advancing the selector
        // index.
        if(parameter == null)
        {
          counter++;
          continue;
        }
        OCType type = parameter.getType().resolve(expression.getContainingFile());
        OCType.TypeCheckState state = type.checkCompatible(actualType, expr, expr).getState();
        if(state.isError(expression))
        {
          violations += 2000;
        }
        else if(state != OCType.TypeCheckState.OK)
        {
          violations++;
        }
        counter++;
      }
      if(!OCFileSymbols.isSymbolImported(expression.getContainingOCFile(), method.getParent()))
      {
        violations += 1000;
      }
      // The first scored candidate is always taken, and a later one replaces it only with strictly
      // fewer penalties. Example: A scores 1 and B scores 0, in that order, so B wins; in the
      // reverse order B stays, because 1 is not less than 0.
      if(target == null || violations != -1 && violations < minViolations)
      {
        minViolations = violations;
        target = method;
      }
    }
    return target;
  }

  /**
   * Checks member access through '.' or '->'. '->' on a non-pointer is reported first. The
   * qualifier must then be a struct, class or object type, or, for '.', an object pointer. The
   * member is looked up with staticness respected, and when it is found only by a second lookup a
   * class/instance mismatch is reported.
   */
  public void checkQualifiedExpression(OCQualifiedExpression expression)
  {
    OCType t = expression.getQualifier().getResolvedType();
    if(t.isUnknown())
    {
      return;
    }
    if(t instanceof OCCppReferenceType)
    {
      t = ((OCCppReferenceType)t).getRefType();
    }
    OCFile file = expression.getContainingOCFile();
    if(expression.getQualifyingTokenKind() == OCTokenTypes.DEREF)
    {
      // hasPointer is set by the container lookup. An unknown container together with hasPointer
      // true means '->' was applied to a value that is not a pointer. Making the qualifier a
      // pointer is offered only for struct and object types.
      Ref<Boolean> hasPointer = new Ref<Boolean>(false);
      OCType qualifierContainer = expression.getQualifierContainerType(false, hasPointer);
      if(qualifierContainer == OCUnknownType.INSTANCE && hasPointer.get())
      {
        String message = "Applying '->' operator to '" + t.getName(expression) + "' instead of a pointer";
        Annotation annotation = addErrorAnnotation(expression.getQualifier(), OCInspections.PointerTypeRequired.class,
                                                   "err_typecheck_member_reference_arrow", message);
        if(t instanceof OCStructType || t instanceof OCObjectType)
        {
          registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(expression.getQualifier(), OCPointerType.to(t)));
        }
        return;
      }
      else
      {
        // Otherwise the member's target type replaces the qualifier type when the target lookup
        // supplies one; if it does not, the container type is used.
        Ref<OCType> targetType = new Ref<OCType>();
        expression.processTargets(
          expression.getName(), new CommonProcessors.CollectProcessor<OCSymbol>(), true, false, false, false, targetType);
        t = targetType.isNull() ? qualifierContainer : targetType.get();
      }
    }
    // '.' on an object pointer is allowed, which covers Objective-C property dot syntax such as
    // 'obj.name'.
    if(!t.isUnknown() && !(t instanceof OCStructType) && !t.isClassType() && !(t instanceof OCObjectType) &&
       (expression.getQualifyingTokenKind() != OCTokenTypes.DOT || !t.isPointerToObject()))
    {
      addErrorAnnotation(expression.getQualifier(), "err_typecheck_member_reference_struct_union",
                         "Structure type required instead of '" + t.getName(expression) + "'");
      return;
    }
    CommonProcessors.FindFirstProcessor<OCSymbol> p1 = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    expression.processTargets(expression.getName(), p1, false, false, true, false, null);
    OCSymbol symbol = p1.getFoundValue();
    // A member found by the first lookup is marked as used and then checked for visibility. In
    // that case no staticness error is possible.
    if(symbol != null)
    {
      OCFileSymbols.markSymbolAsUsed(file, symbol, expression);
      checkFieldVisibility(symbol, expression, t);
      return;
    }
    CommonProcessors.FindFirstProcessor<OCSymbol> p2 = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    expression.processTargets(expression.getName(), p2, true, false, true, false, null);
    OCSymbol visibleSymbol = p2.getFoundValue();
    if(visibleSymbol != null)
    {
      OCFileSymbols.markSymbolAsUsed(file, visibleSymbol, expression);
      boolean classMethod = visibleSymbol instanceof OCMethodSymbol && ((OCMethodSymbol)visibleSymbol).isStatic();
      String message = classMethod
                       ? "Class " + visibleSymbol.getNameWithKindLowercase() + " is accessed from the instance context"
                       : "Instance " + visibleSymbol.getNameWithKindLowercase() + " is accessed from the class context";
      Annotation ann = addErrorAnnotation(expression, OCInspections.StaticnessMismatch.class, "CIDR",
                                          message);
      OCMethod context = (OCMethod)PsiTreeUtil.getContextOfType(expression, OCMethod.class);
      OCExpression qualifier = expression.getQualifier();
      if(visibleSymbol instanceof OCMethodSymbol)
      {
        registerQuickFix(
          ann, new OCChangeMethodStaticnessIntentionAction(((OCMethodSymbol)visibleSymbol), !classMethod));
      }
      if(context != null &&
         qualifier instanceof OCReferenceExpression && ((OCReferenceExpression)qualifier).getSelfSuperToken() != null)
      {
        registerQuickFix(ann, new OCChangeMethodStaticnessIntentionAction(context.getSymbol(), classMethod));
      }
    }
  }

  /**
   * Checks whether a member may be used at place. Only symbols with qualified names and instance
   * variables are checked. C++ deleted functions are always errors. Otherwise the actual
   * visibility at place must be at least the declared one by enum ordinal. Returns false whenever
   * an error was reported. type is the qualifier type, passed on to the visibility computation.
   */
  public boolean checkFieldVisibility(OCSymbol symbol, PsiElement place, @Nullable final OCType type)
  {
    if(!(symbol instanceof OCSymbolWithQualifiedName) && !(symbol instanceof OCInstanceVariableSymbol))
    {
      return true;
    }
    final OCSymbolWithParent symbol1 = (OCSymbolWithParent)symbol;
    OCVisibility requiredVisibility = OCVisibility.getDeclaredVisibility(symbol1);
    String name =
      symbol1 instanceof OCFunctionSymbol ? ((OCFunctionSymbol)symbol1).getSignatureWithoutParamNames(true, false)
                                          : symbol1.getNameWithParent();
    // For a deleted function, the quick fixes rewrite the 'delete' keyword in its declarator to
    // "default" or safely delete the declaration.
    if(symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isDelete())
    {
      Annotation ann =
        addErrorAnnotation(place, OCInspections.MemberVisibility.class, "err_ovl_deleted_member_call", "'" + name + "' is deleted");
      PsiElement delegate = symbol1.locateDefinition();
      if(delegate instanceof OCDeclarator)
      {
        final ASTNode node = ContainerUtil.find(delegate.getNode().getChildren(null), new Condition<ASTNode>()
        {
          @Override
          public boolean value(ASTNode node)
          {
            return node.getElementType() == OCTokenTypes.DELETE_CPP_KEYWORD;
          }
        });
        if(node != null)
        {
          registerQuickFix(ann, new OCChangeTextIntentionAction(
            node.getPsi().getContainingFile(), node.getStartOffset(), node.getTextLength(), "default",
            "Make " + symbol.getNameWithKindLowercase() + " default"));
        }
        registerQuickFix(ann, new OCSafeDeleteIntentionAction(delegate, symbol.getNameWithKindLowercase() + " declaration"));
      }
      return false;
    }
    if(requiredVisibility == null)
    {
      return true;
    }
    OCVisibility actualVisibility = OCVisibility.getVisibility(symbol1, place, type);
    // Ordinal comparison: access is granted when the actual visibility at place ranks at or above
    // the declared one.
    if(actualVisibility.ordinal() >= requiredVisibility.ordinal())
    {
      return true;
    }
    String message = requiredVisibility + " '" + name + "' is inaccessible";
    Annotation ann = addErrorAnnotation(place, OCInspections.MemberVisibility.class, "err_access", message);
    // The quick fixes suggest only visibility levels that the actual visibility at place would
    // satisfy. Instance variables also get package visibility and, when protected would do, an
    // offer to move the declaration into the current implementation's interface.
    if(actualVisibility.ordinal() >= OCVisibility.PUBLIC.ordinal())
    {
      registerQuickFix(ann, new OCChangeVisibilityIntentionAction(symbol1, OCVisibility.PUBLIC));
    }
    if(symbol1 instanceof OCInstanceVariableSymbol)
    {
      registerQuickFix(ann, new OCChangeVisibilityIntentionAction(symbol1, OCVisibility.PACKAGE));
    }
    if(actualVisibility.ordinal() >= OCVisibility.PROTECTED.ordinal())
    {
      registerQuickFix(ann, new OCChangeVisibilityIntentionAction(symbol1, OCVisibility.PROTECTED));
      if(symbol1 instanceof OCInstanceVariableSymbol)
      {
        OCImplementationSymbol currentImpl = ((OCImplementation)PsiTreeUtil.getContextOfType(place, OCImplementation.class)).getSymbol();
        OCInterfaceSymbol toInterface = currentImpl != null ? currentImpl.getInterface() : null;
        if(currentImpl != null)
        {
          registerQuickFix(ann, new OCMoveDefinitionIntentionAction(symbol1.getKind(), place, toInterface, symbol1));
        }
      }
    }
    return false;
  }

  /**
   * Checks a return statement against the enclosing function, method or block. A return outside
   * any callable is an error. Constructors and destructors count as returning void. A missing
   * value in a non-void callable and a value returned from a void callable are errors with
   * type-change quick fixes. Any other case goes through checkAssignment with a "Returning ..."
   * message prefix.
   */
  public void checkReturnStatement(OCReturnStatement stmt)
  {
    OCCallable callable = (OCCallable)PsiTreeUtil.getContextOfType(stmt, OCCallable.class);
    OCExpression returnValue = stmt.getExpression();
    String kind = "function/method/block";
    if(callable == null)
    {
      addErrorAnnotation(stmt, OCInspections.ConstructionIsNotAllowed.class, "CIDRillegal_return",
                         "Return statement is outside of a " + kind + " declaration");
      return;
    }
    OCSymbol symbol = callable.getSymbol();
    OCType type = callable.getReturnType().resolve(stmt.getContainingFile());
    if(symbol != null)
    {
      kind = symbol.getKindLowercase();
      if(symbol.getKind().isConstructorOrDestructor())
      {
        type = OCVoidType.instance();
      }
    }
    if(returnValue == null)
    {
      if(!(type instanceof OCVoidType))
      {
        String message = "Returning 'void' from a " + kind + " returning '" + type.getName(stmt) + "'";
        Annotation ann = addErrorAnnotation(stmt, OCInspections.IncompatibleTypes.class, "ext_return_missing_expr", message);
        if(symbol != null)
        {
          registerQuickFix(ann, new OCChangeTypeIntentionAction(symbol, OCVoidType.instance(), true));
        }
      }
      return;
    }
    OCType rvalueType = returnValue.getResolvedType().getGuessedType();
    final String common = "Returning '" + rvalueType.getName(stmt) + "' from a " + kind + " returning '" +
                          type.getName(stmt) + "'";
    if(type instanceof OCVoidType && !(rvalueType instanceof OCVoidType))
    {
      Annotation ann = addErrorAnnotation(stmt, OCInspections.IncompatibleTypes.class, "ext_return_has_expr", common);
      registerQuickFix(ann, new OCChangeTypeIntentionAction(symbol, rvalueType, true));
    }
    else
    {
      checkAssignment(returnValue, stmt, type, rvalueType, symbol, common + ": ");
    }
  }

  /**
   * Checks a switch statement. It reports missing statements after case labels, declarations
   * directly after a case label in plain C, duplicate default labels, a useless default in an enum
   * class switch, duplicate or overlapping case values, a non-integer condition, and missing
   * default or missing cases.
   */
  public void checkSwitchStatement(OCSwitchStatement statement)
  {
    OCDeclarationOrExpression condition = statement.getExpression();
    OCBlockStatement block = statement.getBody();
    List<Pair<Integer, Integer>> cases = new ArrayList<Pair<Integer, Integer>>();
    // hasDefault starts true, so a switch without a body never gets missing-case warnings.
    boolean hasDefault = true;
    Ref<Boolean> nonTrivialValues = Ref.create(false);
    OCType type = condition != null ? condition.getResolvedType() : null;
    if(type instanceof OCCppReferenceType)
    {
      type = ((OCCppReferenceType)type).getRefType();
    }
    boolean isEnum = type instanceof OCStructType && ((OCStructType)type).isEnumClass();
    List<?> missingCases;
    if(block != null)
    {
      List<OCCaseStatement> statements = new ArrayList<OCCaseStatement>();
      // findCaseStatements fills cases with value ranges and statements with their case
      // statements, using the same order and index. getMissingCases can also set nonTrivialValues,
      // which suppresses the missing-default warning.
      hasDefault = OCCreateMissingSwitchCasesIntentionAction.findCaseStatements(block, cases, statements);
      missingCases = OCCreateMissingSwitchCasesIntentionAction.getMissingCases(statement, cases, nonTrivialValues);
      final Ref<Boolean> switchedDefault = Ref.create(false);
      final List<?> m1 = missingCases;
      block.accept(new OCRecursiveVisitor()
      {
        // Nested switch statements are not entered, so their labels are not counted as this
        // switch's labels.
        @Override
        public void visitSwitchStatement(OCSwitchStatement switchStatement)
        {
        }

        @Override
        public void visitCaseStatement(OCCaseStatement caseStatement)
        {
          super.visitCaseStatement(caseStatement);
          OCStatement statement = caseStatement.getStatement();
          if(statement == null)
          {
            addErrorAnnotation(caseStatement, OCInspections.ConstructionIsNotAllowed.class,
                               "CIDR", "Statement is expected");
          }
          else if(statement instanceof OCDeclarationStatement && OCCodeInsightUtil.isInPlainOldC(caseStatement))
          {
            Annotation ann = addErrorAnnotation(statement, OCInspections.ConstructionIsNotAllowed.class,
                                                "CIDR", "Declaration is not allowed here");
            registerQuickFix(ann, new OCRemoveElementsIntentionAction(statement, "Remove statement"));
          }
          // The first default label is remembered, and any later one is a duplicate. A default is
          // reported as useless only in an enum class switch with no missing cases.
          if(caseStatement.isDefault())
          {
            if(switchedDefault.get())
            {
              addErrorAnnotation(caseStatement, OCInspections.DuplicateSwitchCase.class,
                                 "err_multiple_default_labels_defined", "Duplicate default label");
            }
            else
            {
              if(m1.isEmpty() && isEnum)
              {
                Annotation ann = addWarningAnnotation(caseStatement, OCInspections.DuplicateSwitchCase.class,
                                                      "CIDR",
                                                      "Default case is useless: all cases are covered");
                registerQuickFix(ann, new OCRemoveElementsIntentionAction(caseStatement, "Remove statement"));
              }
              switchedDefault.set(true);
            }
          }
        }
      });
      // Each case range is compared with every other one by identity. Ranges overlap when the
      // larger start is not above the smaller end. [1,3] and [3,5] give 3 <= 3 and overlap, while
      // [1,2] and [3,4] give 3 <= 2 and do not. Each case is reported at most once.
      for(int i = 0; i < cases.size(); i++)
      {
        Pair<Integer, Integer> a = cases.get(i);
        OCCaseStatement caseStatement = statements.get(i);
        for(Pair<Integer, Integer> b : cases)
        {
          if(a == b)
          {
            continue;
          }
          if(Math.max(a.getFirst(), b.getFirst()) <= Math.min(a.getSecond(), b.getSecond()))
          {
            final String msg = a.getFirst().equals(a.getSecond()) ? "Duplicate case value" : "Overlapping case range";
            addErrorAnnotation(caseStatement, OCInspections.DuplicateSwitchCase.class, "err_duplicate_case", msg);
            break;
          }
        }
      }
    }
    else
    {
      missingCases = Collections.emptyList();
    }
    if(condition != null)
    {
      // The condition must be integer-compatible or an enum class value. The quick fix changes the
      // condition expression to char.
      if(!type.isUnknown() && !type.isIntegerCompatible(condition) &&
         !(type instanceof OCStructType && ((OCStructType)type).isEnumClass()))
      {
        String message = "Integer expression is required in switch instead of '" + type.getName(statement) + "'";
        Annotation ann = addErrorAnnotation(statement, OCInspections.IntegerTypeRequired.class,
                                            "err_typecheck_statement_requires_integer", message);
        OCExpression expr = condition.getExpression();
        if(expr != null)
        {
          registerQuickFix(ann, OCChangeTypeIntentionAction.getAction(expr, OCIntType.CHAR));
        }
      }
      if(!hasDefault)
      {
        // Without a default label, "Default case is not handled" is skipped for struct and enum
        // types, for unknown types and for non-trivial case values. Missing enumerators are
        // reported separately whenever any exist.
        if(!(type.getTerminalType() instanceof OCStructType) && !nonTrivialValues.get() && !type.isUnknown())
        {
          Annotation ann = addWarningAnnotation(statement.getSwitchToken(), OCInspections.MissingSwitchCase.class,
                                                "CIDRmissing_default_case", "Default case is not handled");
          registerQuickFix(ann, new OCCreateMissingSwitchCasesFix(statement, true));
        }
        if(!missingCases.isEmpty())
        {
          Annotation ann = addWarningAnnotation(statement.getSwitchToken(), OCInspections.MissingSwitchCase.class,
                                                "warn_missing_cases", "Not all switch cases were handled");
          registerQuickFix(ann, new OCCreateMissingSwitchCasesFix(statement, false));
        }
      }
    }
  }
}
