/*
 * Adds semantic colouring and reference problems to Swift PSI elements. For each element, annotate
 * first tries to classify it by where it sits: a declaration name, an attribute name or argument,
 * or an argument label. Otherwise it resolves the element's reference and takes the declaration
 * kind of the resolved symbol. getAttributesKey then turns that kind into a colour, applied as an
 * info annotation over the name range. A reference that fails to resolve, outside a set of
 * tolerated forms, gets its own annotation with create-from-usage quick fixes. A resolved but
 * inaccessible symbol gets an error with an access-modifier fix.
 */
package com.jetbrains.swift.codeinsight.highlighting;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.util.OCElementUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeHandler;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateGlobalSwiftFunctionFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateGlobalSwiftVariableFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateLocalSwiftVariableFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftInitializerFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftMethodFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftPropertyFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftAccessModifierQuickFix;
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftCreateFromUsageUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTuplePatternItemNameReference;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftAttribute;
import com.jetbrains.swift.psi.SwiftAttributeArgument;
import com.jetbrains.swift.psi.SwiftAttributeArgumentLabel;
import com.jetbrains.swift.psi.SwiftAttributeArgumentValue;
import com.jetbrains.swift.psi.SwiftBalancedToken;
import com.jetbrains.swift.psi.SwiftBinaryExpression;
import com.jetbrains.swift.psi.SwiftBinaryOperator;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftIdentifierPattern;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftImportPath;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftNamedElement;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameter;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftStringInterpolation;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftVariableDeclaration;
import com.jetbrains.swift.symbols.SwiftClassSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftColorAnnotator implements Annotator {

  /**
   * Static switch shared by every annotator and read on each annotate call. Together with
   * IS_INTERNAL it decides whether unresolved references are errors; it is true by default, and
   * setInternal(false) turns error severity off for all instances.
   */
  private static boolean INTERNAL_IN_TEST = true;

  /**
   * Read once when the annotator is constructed, so the application must already exist then. A
   * later change to internal mode is not seen by this instance.
   */
  private final boolean IS_INTERNAL = ApplicationManager.getApplication().isInternal();

  /**
   * Takes effect for annotators that already exist, because annotate reads the static field each
   * time rather than caching it.
   */
  public static void setInternal(boolean internalInTest) {
    INTERNAL_IN_TEST = internalInTest;
  }

  /**
   * Highlight categories with no SwiftDeclarationKind counterpart. getAttributesKey looks at them
   * only when the declaration kind is null; the one exception is parameter, where
   * externalParameter picks the external-parameter colour.
   */
  public enum ExtendedDeclarationKind {
    externalParameter,
    attributeName,
    attributeArgument,
  }

  /**
   * Works in up to three stages. It classifies certain leaf tokens by their parent, then falls
   * back to resolving the element's reference, then colours whatever kind was found. An early
   * return means no colour is added; during reference resolution an unresolved or access error may
   * still have been added before that return.
   */
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    SwiftDeclarationKind declarationKind = null;
    ExtendedDeclarationKind extendedKind = null;
    // Only identifier, @, operator, colon and equal tokens take the first stage; any other element
    // goes straight to reference resolution.
    IElementType elementType = OCElementUtil.getElementType(element.getNode());
    if (elementType == SwiftParserTypes.IDENTIFIER ||
        elementType == SwiftParserTypes.AT ||
        elementType == SwiftParserTypes.OPERATOR_SIGN ||
        elementType == SwiftParserTypes.COLON ||
        elementType == SwiftParserTypes.EQUAL) {
      final PsiElement parent = element.getParent();
      // Nearest enclosing attribute, used by the objc branch below. It is computed before the
      // parent checks, so it is found even when an earlier branch wins.
      final SwiftAttribute attribute = PsiTreeUtil.getParentOfType(element, SwiftAttribute.class);
      // getNamedElementType gives a kind only when this token is the element's naming identifier.
      // Otherwise both values stay null and the token falls through to reference resolution.
      if (parent instanceof SwiftNamedElement) {
        final Pair<SwiftDeclarationKind, ExtendedDeclarationKind> pair = getNamedElementType(element);
        declarationKind = pair.first;
        extendedKind = pair.second;
      }
      else if (parent instanceof SwiftAttribute) {
        final String name = ((SwiftAttribute)parent).getName();
        // A null attribute name counts as valid and gets the attribute-name colour. An unknown
        // name leaves the method with no annotation at all: no colour and no reference check.
        if (name == null || (new SwiftAttributeHandler(name)).isValid()) {
          extendedKind = ExtendedDeclarationKind.attributeName;
        }
        else {
          return;
        }
      }
      else if (attribute != null && "objc".equals(attribute.getName())) {
        declarationKind = getObjCAttributeArgumentType(attribute);
        if (declarationKind == null) {
          extendedKind = ExtendedDeclarationKind.attributeArgument;
        }
      }
      else if (parent instanceof SwiftAttributeArgument || parent instanceof SwiftAttributeArgumentLabel) {
        extendedKind = ExtendedDeclarationKind.attributeArgument;
      }
      else if (parent instanceof SwiftAttributeArgumentValue) {
        // Adds an error for an invalid argument on top of the colouring. objc attributes never
        // reach this branch because the one above catches them, which the assertions inside
        // validateAttributeArgument depend on.
        validateAttributeArgument(element, holder);
        extendedKind = ExtendedDeclarationKind.attributeArgument;
      }
      else if (parent instanceof SwiftArgumentName) {
        extendedKind = ExtendedDeclarationKind.externalParameter;
      }
    }
    // An operator sign that is itself a balanced token, or whose parent is one (maxLevel 2 covers
    // the element and its parent), is coloured as an attribute argument and is never resolved.
    if (declarationKind == null && extendedKind == null && element instanceof SwiftOperatorSign && hasParentOfType(element, SwiftBalancedToken.class, 2)) {
        extendedKind = ExtendedDeclarationKind.attributeArgument;
    }
    // Second stage: nothing was classified by position, so the reference decides both the colour
    // and whether to report the element as unresolved.
    if (declarationKind == null && extendedKind == null) {
      PsiReference ref = element.getReference();

      // Self type references are skipped entirely, so they are neither coloured nor reported.
      if (ref != null && !isSelfTypeReference(element)) {
        boolean isResolvedToSymbol = false;

        if (ref instanceof OCReference) {
          OCSymbol resolvedSymbol = null;
          if (ref instanceof SwiftReferenceElement) {
            // advancedResolve also reports accessibility. Access is checked only for a valid
            // result, and an invalid result leaves resolvedSymbol null, which counts as unresolved
            // below.
            final SwiftSymbolResult symbolResult = ((SwiftReferenceElement)ref).advancedResolve();
            if (symbolResult.isValidResult()) {
              resolvedSymbol = symbolResult.getSymbol();
              checkAccessControl(element, holder, symbolResult);
            }
          }
          else {
            resolvedSymbol = ((OCReference)ref).resolveToSymbol();
          }
          // A resolved symbol that is not a SwiftSymbol still counts as resolved but supplies no
          // kind, so it gets no colour.
          declarationKind = resolvedSymbol instanceof SwiftSymbol ? ((SwiftSymbol)resolvedSymbol).getDeclarationKind() : null;

          isResolvedToSymbol = resolvedSymbol != null;

          // an initializer used through its type name is highlighted as the type
          if (declarationKind == SwiftDeclarationKind.initializer && (resolvedSymbol instanceof SwiftInitializerSymbol || resolvedSymbol instanceof SwiftTypeSymbol) &&
              !isDirectInitCall(element))
          {
            // For Foo(...) the reference resolves to Foo's initializer; taking the containing
            // class's kind, such as classDeclaration, colours Foo as a type. The explicit init
            // spelling keeps the initializer kind, for which getAttributesKey returns null.
            SwiftTypeSymbol containingType = SwiftResolveUtil.findContainingClass((SwiftMemberSymbol)resolvedSymbol);
            if (containingType != null) {
              declarationKind = containingType.getDeclarationKind();
            }
          }
          // These forms have no symbol behind them: assignment, the ternary ? and :, an operator
          // in a metatype binary expression, and a tuple pattern name allowed to stay unresolved.
          // Marking them resolved suppresses the unresolved annotation, but declarationKind stays
          // null, so they get no colour either.
          if (!isResolvedToSymbol && (isAssignOperator(element) || isTuplePatternItemReferenceWithSingleItem(ref) || isConditionalOperator(element) ||
                                      isOperatorInTypeReferenceExpression(element)))
          {
            isResolvedToSymbol = true;
          }
        }
        else {
          // References that are not OCReference only answer resolved or not. They never supply a
          // declaration kind, so they are never coloured by this method.
          isResolvedToSymbol = ref.resolve() != null;
        }

        // Forms like Foo.Type or Foo.Protocol have no symbol; they are accepted and coloured as
        // keywords. declarationKind stays null, so the method then returns below and this keyword
        // colour is the only one added.
        if (!isResolvedToSymbol && isMetaTypeInExpression(element)) {
          isResolvedToSymbol = true;
          Annotation annotation = holder.createInfoAnnotation(getRangeToHighlight(element), null);
          annotation.setTextAttributes(SwiftHighlighterColors.SWIFT_KEYWORD);
        }
        // Each excluded form is reported nowhere even though it does not resolve here: unqualified
        // Any on Swift 3 or later, an operator in an import path, is/as operators, listed built-in
        // names in Swift.swift, tuple argument labels, and dynamicType before Swift 3.
        if (!isResolvedToSymbol && !isAnyType(element) && !isOperatorInImportPath(element) && !isAsIsBinaryOperator(element) && !isBuiltin(element) &&
            !isArgumentNameInTupleTypeDefinition(element) && !isDynamicTypeReference(element)) {

          TextRange errorRange = getRangeToHighlight(element);
          Annotation annotation;
          // Error severity needs both the application's internal mode and the static flag.
          // Otherwise an info annotation is created, which still carries the quick fixes
          // registered next.
          if (IS_INTERNAL && INTERNAL_IN_TEST) {
            annotation = holder.createErrorAnnotation(errorRange, null);
            annotation.setHighlightType(ProblemHighlightType.ERROR);
          }
          else {
            annotation = holder.createInfoAnnotation(errorRange, null);
          }
          registerCreateFromUsageFixes(annotation, ref, errorRange);
        }
      }
      // Any unresolved or access annotation has already been added by now. Without a kind there is
      // nothing to colour, so the method stops.
      if (declarationKind == null) {
        return;
      }
    }

    // Third stage, reached with a kind from either earlier stage. Kinds with no colour mapping
    // give null, and then nothing is added.
    TextAttributesKey attributesKey = getAttributesKey(declarationKind, extendedKind);
    if (attributesKey != null) {
      final TextRange errorRange = getRangeToHighlight(element);
      final Annotation annotation = holder.createInfoAnnotation(errorRange, null);
      annotation.setTextAttributes(attributesKey);
    }
  }

  /**
   * Adds an error only when the symbol is not accessible from this reference and is not synthetic.
   * The quick fix carries the access modifiers that SwiftAccessControlUtils computes from the
   * symbol and the reference's position.
   */
  private static void checkAccessControl(@NotNull PsiElement reference,
                                         @NotNull AnnotationHolder holder,
                                         @NotNull SwiftSymbolResult symbolResult) {
    if (!symbolResult.isAccessible() && !symbolResult.getSymbol().isSynthetic()) {
      final SwiftSymbol swiftSymbol = (SwiftSymbol)symbolResult.getSymbol();
      final TextRange errorRange = getRangeToHighlight(reference);
      final String message = getMessage(reference, swiftSymbol);
      final Annotation annotation = holder.createErrorAnnotation(errorRange, message);
      annotation.setHighlightType(ProblemHighlightType.ERROR);
      annotation.registerFix(new SwiftAccessModifierQuickFix(swiftSymbol,
                                                             SwiftAccessControlUtils.promotedAccessModifiersForAccessFromReference(swiftSymbol, reference)));
    }
  }

  @NotNull
  private static String getMessage(PsiElement reference, SwiftSymbol resolvedSymbol) {
    if (resolvedSymbol instanceof SwiftClassSymbol && reference.getParent() instanceof SwiftTypeInheritanceClause) {
      String errorMessageText = SwiftAccessControlUtils.createOverrideErrorMessage(resolvedSymbol);
      return errorMessageText;
    }
    else if (resolvedSymbol.getDeclarationKind() == SwiftDeclarationKind.initializer && !isDirectInitCall(reference)) {
      SwiftTypeSymbol containingTypeSymbol = ((SwiftMemberSymbol)resolvedSymbol).getContainingTypeSymbol();
      if (containingTypeSymbol != null && !SwiftAccessControlUtils.isAccessibleFromReference(containingTypeSymbol, reference)) {
        String errorMessageText = SwiftAccessControlUtils.createAccessErrorMessage(containingTypeSymbol);
        return errorMessageText;
      }
    }
    String errorMessageText = SwiftAccessControlUtils.createAccessErrorMessage(resolvedSymbol);
    return errorMessageText;
  }

  /**
   * True only for the explicit init spelling, either as a reference expression named init or as an
   * implicit member .init. This is what tells Foo(...) apart from Foo.init(...).
   */
  private static boolean isDirectInitCall(@NotNull PsiElement reference) {
    return (reference instanceof SwiftReferenceExpression && "init".equals(((SwiftReferenceExpression)reference).getName())) ||
           (reference instanceof SwiftImplicitMemberExpression && "init".equals(((SwiftImplicitMemberExpression)reference).getNameElement().getText()));
  }

  /**
   * Unqualified Any is tolerated while unresolved only on Swift 3 or later; on an earlier version
   * an unresolved Any is still reported. A qualified form such as M.Any never matches.
   */
  private static boolean isAnyType(@Nullable PsiElement reference) {
    return (reference instanceof SwiftReferenceExpression || reference instanceof SwiftReferenceTypeElement) &&
           (((SwiftQualifiedReferenceElement)reference).getQualifier() == null) && "Any".equals(reference.getText()) &&
           SwiftCompilerSettings.getSwiftVersion(reference).isOrGreaterThan(3);
  }

  /**
   * Only Swift references get fixes. Qualified references are offered function, variable and type
   * fixes; afterwards every Swift reference is checked for an initializer fix.
   */
  private static void registerCreateFromUsageFixes(@NotNull Annotation annotation, @NotNull PsiReference ref, @NotNull TextRange errorRange) {
    if (!(ref instanceof SwiftReferenceElement)) return;

    SwiftReferenceElement swiftRef = (SwiftReferenceElement)ref;
    String name;
    if (swiftRef instanceof SwiftQualifiedReferenceElement) {
      SwiftQualifiedReferenceElement qualified = (SwiftQualifiedReferenceElement)swiftRef;
      boolean hasNoQualifier = qualified.getQualifier() == null;
      // True when the reference sits inside a type declaration, which lets an unqualified name
      // also be offered member fixes (method or property).
      boolean hasDeclarationContext = PsiTreeUtil.getContextOfType(qualified, SwiftTypeDeclaration.class) != null;
      name = qualified.getName();

      registerCreateFunctionFix(annotation, errorRange, qualified, hasNoQualifier, hasDeclarationContext, name);

      registerCreateVariableFix(annotation, errorRange, qualified, hasNoQualifier, hasDeclarationContext, name);

      registerCreateTypeFix(annotation, errorRange, qualified, name);
    }
    else {
      PsiElement nameElement = swiftRef.getNameElement();
      // For Swift references that are not qualified, the name element's text is preferred and the
      // canonical text is the fallback when there is none.
      name = nameElement != null ? nameElement.getText() : swiftRef.getCanonicalText();
    }

    registerCreateInitializerFix(annotation, errorRange, swiftRef, name);
  }

  /**
   * Offered only for a call. Either the name is init, or the reference is qualified and its name
   * starts with an uppercase letter, as in Point(x: 1). An unqualified reference therefore
   * qualifies only through init. The reference is resolved again here, and the fix is dropped on a
   * valid result.
   */
  private static void registerCreateInitializerFix(@NotNull Annotation annotation,
                                                   @NotNull TextRange errorRange,
                                                   @NotNull SwiftReferenceElement qualified,
                                                   @NotNull String name) {
    if (!(qualified.getParent() instanceof SwiftCallExpression)) return;
    if (!"init".equals(name) && (name.length() <= 0 || !Character.isUpperCase(name.charAt(0)) || !(qualified instanceof SwiftQualifiedReferenceElement))) return;

    SwiftCallExpression call = (SwiftCallExpression)qualified.getParent();
    SwiftSymbolResult result = qualified.advancedResolve();
    if (result.isValidResult()) return;

    annotation.registerFix(new CreateSwiftInitializerFix(call), errorRange);
  }

  /**
   * The inFileOrType argument receives hasDeclarationContext. Applies only to reference
   * expressions whose context is not a call and whose name does not start with an uppercase
   * letter; an empty name passes.
   */
  private static void registerCreateVariableFix(@NotNull Annotation annotation,
                                                @NotNull TextRange errorRange,
                                                @NotNull SwiftQualifiedReferenceElement qualified,
                                                boolean hasNoQualifier,
                                                boolean inFileOrType,
                                                @NotNull String name) {
    if (!(qualified instanceof SwiftReferenceExpression)) return;
    if (qualified.getContext() instanceof SwiftCallExpression) return;
    if (name.length() > 0 && Character.isUpperCase(name.charAt(0))) return;

    if (hasNoQualifier) {
      // Passing true as the strict flag makes the search start above the reference itself. The
      // result decides whether a local variable can be declared.
      SwiftControlFlowOwner flowOwner = PsiTreeUtil.getContextOfType(qualified, SwiftControlFlowOwner.class, true);

      annotation.registerFix(new CreateGlobalSwiftVariableFix((SwiftReferenceExpression)qualified, name), errorRange);

      // A reference directly in the file's top level gets only the global fix; inside a function
      // body a local variable fix is offered as well.
      if (!(flowOwner instanceof SwiftFile)) {
        annotation.registerFix(new CreateLocalSwiftVariableFix((SwiftReferenceExpression)qualified, name), errorRange);
      }
    }

    // For example, self.count in a method gets a property fix because it is qualified, and a bare
    // count inside a class gets global, local and property fixes.
    if (!hasNoQualifier || inFileOrType) {
      annotation.registerFix(new CreateSwiftPropertyFix((SwiftReferenceExpression)qualified, name), errorRange);
    }
  }

  /**
   * Applies to a callee whose name does not start with an uppercase letter. An unqualified callee
   * gets a global function fix, and a qualified callee or one inside a type gets a method fix;
   * foo() inside a class gets both.
   */
  private static void registerCreateFunctionFix(@NotNull Annotation annotation,
                                                @NotNull TextRange errorRange,
                                                @NotNull SwiftQualifiedReferenceElement qualified,
                                                boolean hasNoQualifier,
                                                boolean hasDeclarationContext,
                                                @NotNull String name) {
    if (!(qualified.getParent() instanceof SwiftCallExpression)) return;
    if (name.length() > 0 && Character.isUpperCase(name.charAt(0))) return;

    SwiftCallExpression call = (SwiftCallExpression)qualified.getParent();

    if (hasNoQualifier) {
      annotation.registerFix(new CreateGlobalSwiftFunctionFix(call, name), errorRange);
    }

    if (!hasNoQualifier || hasDeclarationContext) {
      annotation.registerFix(new CreateSwiftMethodFix(call, name), errorRange);
    }
  }

  /**
   * Continues for a type element, for a compound identifier start in a call, or for a name that is
   * not empty and does not start lowercase, such as Point or _Impl. Any candidate resolving to a
   * type or an initializer ends it with no fix.
   */
  private static void registerCreateTypeFix(@NotNull Annotation annotation,
                                            @NotNull TextRange errorRange,
                                            @NotNull SwiftQualifiedReferenceElement typeRef,
                                            @NotNull String name) {
    boolean isCall = typeRef.getContext() instanceof SwiftCallExpression;
    if (!(typeRef instanceof SwiftReferenceTypeElement) &&
        !(isCall && SwiftCreateFromUsageUtils.isCompoundIdentifierStart(typeRef)) &&
        (name.length() <= 0 || Character.isLowerCase(name.charAt(0))))
    {
      return;
    }
    for (SwiftSymbolResult result : typeRef.multiResolve(true)) {
      OCSymbol symbol = result.getSymbol();
      //do not create another type if one is implied
      if (symbol instanceof SwiftInitializerSymbol || symbol instanceof SwiftTypeSymbol) {
        return;
      }
    }
    SwiftCreateFromUsageUtils.registerCreateTypeFixes(annotation, typeRef, errorRange, name);
  }

  @NotNull
  public static Pair<SwiftDeclarationKind, ExtendedDeclarationKind> getNamedElementType(@NotNull PsiElement element) {
    final PsiElement parent = element.getParent();
    SwiftNamedElement namedElement = (SwiftNamedElement)parent;
    final PsiElement namingIdentifier = namedElement.getNameIdentifier();
    ExtendedDeclarationKind kind = null;
    SwiftDeclarationKind declarationKind = null;
    if (namingIdentifier == element) {
      declarationKind = namedElement.getDeclarationKind();
      if (parent.getParent() instanceof SwiftParameter) {
        SwiftParameter parameter = (SwiftParameter)parent.getParent();
        if (parameter.getExternalNameIdentifier() == parent) {
          kind = ExtendedDeclarationKind.externalParameter;
          if (parameter.getExternalNameIdentifier() != parameter.getNameIdentifier()) {
            declarationKind = null;
          }
        }
      }
    }
    return Pair.create(declarationKind, kind);
  }

  /**
   * Does nothing when the token is not inside an argument. Otherwise the attribute handler for the
   * enclosing attribute's name judges the whole argument, and a rejected argument is marked as an
   * error over its full range.
   */
  private static void validateAttributeArgument(@NotNull PsiElement element,
                                                @NotNull AnnotationHolder holder) {
    final SwiftAttribute parentAttribute = PsiTreeUtil.getParentOfType(element, SwiftAttribute.class);
    assert parentAttribute != null  &&  !"objc".equals(parentAttribute.getName());
    assert parentAttribute.getName() != null;
    final SwiftAttributeArgument attributeArgument = PsiTreeUtil.getParentOfType(element, SwiftAttributeArgument.class);
    if (attributeArgument != null) {
      if (!(new SwiftAttributeHandler(parentAttribute.getName())).isValid(attributeArgument)) {
        final TextRange errorRange = getRangeToHighlight(attributeArgument);
        final Annotation errorAnnotation = holder.createErrorAnnotation(errorRange, null);
        errorAnnotation.setHighlightType(ProblemHighlightType.ERROR);
      }
    }
  }

  @Nullable
  private static SwiftDeclarationKind getObjCAttributeArgumentType(@NotNull SwiftAttribute attribute) {
    if (attribute.getParent() != null) {
      final PsiElement attributesHolder = attribute.getParent().getParent();
      if (attributesHolder instanceof SwiftNamedElement) {
        return ((SwiftNamedElement)attributesHolder).getDeclarationKind();
      }
      else if (attributesHolder instanceof SwiftVariableDeclaration) {
        final List<SwiftIdentifierPattern> variables = ((SwiftVariableDeclaration)attributesHolder).getVariables();
        if (!variables.isEmpty() && variables.get(0).getDeclarationKind() == SwiftDeclarationKind.field) return SwiftDeclarationKind.field;
      }
      else if (attributesHolder instanceof SwiftModifierClause) {
        return SwiftDeclarationKind.method;
      }
    }

    return null;
  }

  // tuple pattern item references that are allowed to stay unresolved
  private static boolean isTuplePatternItemReferenceWithSingleItem(@NotNull PsiReference ref) {
    // The element is itself the reference; its symbols manager supplies the reference object that
    // decides whether it may stay unresolved.
    return ref instanceof SwiftTuplePatternItemName &&
               ((SwiftTuplePatternItemNameReference)((SwiftTuplePatternItemName)ref).getSymbolsManager().
                 getReference((SwiftTuplePatternItemName)ref)).mayBeUnresolved();
  }
  
  /**
   * True for the Self type keyword used as a type, recognised by its CLASS_SELF token. annotate
   * then neither resolves nor reports it.
   */
  private static boolean isSelfTypeReference(@NotNull PsiElement element) {
    if (element instanceof SwiftReferenceTypeElement) {
      final PsiElement nameElement = ((SwiftReferenceTypeElement)element).getNameElement();
      if (nameElement != null && nameElement.getNode().getElementType() == SwiftParserTypes.CLASS_SELF) {
        return true;
      }
    }
    return false;
  }

  /**
   * Both the expression and its qualifier must be metatype references and the last name must be
   * Type or Protocol. For example, the Type in Foo.Type passes, while a plain x.Type on a value
   * does not.
   */
  private static boolean isMetaTypeInExpression(@NotNull PsiElement element) {
    if (element instanceof SwiftReferenceExpression) {
      SwiftReferenceExpression referenceExpression = (SwiftReferenceExpression)element;
      final String name = referenceExpression.getName();
      final SwiftExpression qualifier = referenceExpression.getQualifier();
      return referenceExpression.isMetaTypeReference() && qualifier != null && qualifier.isMetaTypeReference() &&
             ("Type".equals(name) || "Protocol".equals(name));
    }
    return false;
  }

  /**
   * A label is tolerated when its nearest owner is a parenthesized expression rather than a call,
   * and that tuple sits either in string interpolation or in an initializer whose pattern has no
   * type annotation, as in let t = (a: 1, b: 2). Labels under a binary expression, or with no such
   * owner, are not tolerated.
   */
  private static boolean isArgumentNameInTupleTypeDefinition(PsiElement element) {
    if (element instanceof SwiftArgumentName) {
      PsiElement argumentListOwner = PsiTreeUtil.getParentOfType(element, SwiftParenthesizedExpression.class, SwiftCall.class);
      if (argumentListOwner instanceof SwiftParenthesizedExpression) {
        PsiElement parenthesizedExpressionOwner = PsiTreeUtil.getParentOfType(argumentListOwner, SwiftPatternInitializer.class,
                                                                              SwiftBinaryExpression.class, SwiftStringInterpolation.class);
        if (parenthesizedExpressionOwner instanceof SwiftPatternInitializer) {
          return !(((SwiftPatternInitializer)parenthesizedExpressionOwner).getPattern() instanceof SwiftTypeAnnotatedPattern);
        }
        return parenthesizedExpressionOwner instanceof SwiftStringInterpolation;
      }
    }
    return false;
  }

  /**
   * Tolerates x.dynamicType only before Swift 3 and only when the qualifier is not a metatype
   * reference; from Swift 3 on it is reported like any other unresolved name.
   */
  private static boolean isDynamicTypeReference(@NotNull PsiElement element) {
    if (element instanceof SwiftReferenceExpression) {
      SwiftReferenceExpression referenceExpression = (SwiftReferenceExpression)element;
      final SwiftExpression qualifier = referenceExpression.getQualifier();
      return qualifier != null && "dynamicType".equals(referenceExpression.getName()) &&
             SwiftCompilerSettings.getSwiftVersion(element).lessThan(3, 0) && !qualifier.isMetaTypeReference();
    }

    return false;
  }

  /**
   * Names accepted unresolved, but only inside the standard library file; isBuiltin does the file
   * check.
   */
  private static final Set<String> BUILTIN_TYPES = ContainerUtil.newHashSet(
    "Builtin",
    "CodeUnit",
    "_ContiguousArrayBuffer",
    "_OptionalNilComparisonType",
    "_UnitTestArray",
    "_UnitTestArrayBuffer",
    "_ConcatenateForwardIndex",
    "_ConcatenateBidirectionalIndex",
    "_ArrayBuffer",
    "_SliceBuffer",
    "_DisabledRangeIndex_",
    "_SwiftNSRange",
    "_SwiftNSFastEnumerationState",
    "_SwiftNSZone",
    "_SwiftNSFastEnumerationState"
  );
  
  /**
   * Recurses through qualifiers, so Builtin.Word matches through its Builtin qualifier. The
   * recursion ends at a null qualifier, which fails the instanceof test.
   */
  private static boolean isBuiltin(PsiElement element) {
    return element instanceof SwiftQualifiedReferenceElement &&
           element.getContainingFile().getName().equals("Swift.swift") &&
           (BUILTIN_TYPES.contains(((SwiftQualifiedReferenceElement)element).getName()) ||
            isBuiltin(((SwiftQualifiedReferenceElement)element).getQualifier()));
  }

  /**
   * For a Swift reference with a name element only that identifier is used, so a.b.c highlights
   * just c. An import path likewise narrows to its name element; everything else uses the
   * element's full range.
   */
  private static TextRange getRangeToHighlight(@NotNull PsiElement element) {
    TextRange range = element.getTextRange();

    if (element instanceof SwiftReferenceElement) {
      PsiElement identifier = ((SwiftReferenceElement)element).getNameElement();
      if (identifier != null) {
        return identifier.getTextRange();
      }
    }
    if (element instanceof SwiftImportPath) {
      PsiElement identifier = ((SwiftImportPath)element).getNameElement();
      if (identifier != null) {
        range = identifier.getTextRange();
      }
    }

    return range;
  }

  /**
   * Matches is and every operator text starting with as, so as, as? and as! all count.
   */
  private static boolean isAsIsBinaryOperator(PsiElement element) {
    return element instanceof SwiftOperatorSign &&
           element.getParent() instanceof SwiftBinaryOperator &&
           (element.getText().equals("is") || element.getText().startsWith("as"));
  }

  /**
   * Operator signs written inside an import path are never reported as unresolved.
   */
  private static boolean isOperatorInImportPath(@NotNull PsiElement element) {
    return element instanceof SwiftOperatorSign &&
           element.getParent() instanceof SwiftImportPath;
  }

  /**
   * Only = used as a binary operator counts; the = in a declaration initializer is not a binary
   * operator child.
   */
  private static boolean isAssignOperator(PsiElement element) {
    return element instanceof SwiftOperatorSign &&
           element.getText().equals("=") &&
           element.getParent() instanceof SwiftBinaryOperator;
  }

  /**
   * Operators inside a binary expression that the PSI marks as a metatype reference have no symbol
   * of their own.
   */
  private static boolean isOperatorInTypeReferenceExpression(PsiElement element) {
    PsiElement parent = element.getParent();
    return element instanceof SwiftOperatorSign &&
           parent instanceof SwiftBinaryOperator &&
           parent.getParent() instanceof SwiftBinaryExpression &&
           ((SwiftBinaryExpression)parent.getParent()).isMetaTypeReference();
  }

  /**
   * The ? and : of a ternary appear as binary operator tokens without a symbol.
   */
  private static boolean isConditionalOperator(PsiElement element) {
    return element instanceof SwiftOperatorSign &&
           (element.getText().equals("?") || element.getText().equals(":")) &&
           element.getParent() instanceof SwiftBinaryOperator;
  }

  /**
   * The element itself is tested first, so maxLevel 2 covers the element and its parent. Reaching
   * the root returns false before maxLevel is reached.
   */
  private static <T> boolean hasParentOfType(PsiElement element, Class<T> aClass, int maxLevel) {
    int attempt = 0;
    while (attempt < maxLevel && element != null) {
      if (aClass.isInstance(element)) {
        return true;
      }
      element = element.getParent();
      ++attempt;
    }
    return false;
  }

  /**
   * The declaration kind wins whenever it is set; the extended kind matters alongside it only for
   * parameter. Kinds not listed, such as initializer, give null, and two null inputs give null.
   */
  @Nullable
  public static TextAttributesKey getAttributesKey(@Nullable SwiftDeclarationKind reference,
                                                   @Nullable ExtendedDeclarationKind extendedReference) {
    if (reference != null) {
      switch (reference) {
        case localVariable:
          return SwiftHighlighterColors.SWIFT_LOCAL_VARIABLE;
        case globalVariable:
          return SwiftHighlighterColors.SWIFT_GLOBAL_VARIABLE;
        case field:
          return SwiftHighlighterColors.SWIFT_PROPERTY;
        case globalFunction:
        case method:
          return SwiftHighlighterColors.SWIFT_FUNCTION;
        case prefixOperatorFunction:
          return SwiftHighlighterColors.SWIFT_FUNCTION;
        case infixOperatorFunction:
          return SwiftHighlighterColors.SWIFT_FUNCTION;
        case postfixOperatorFunction:
          return SwiftHighlighterColors.SWIFT_FUNCTION;
        case localFunction:
          return SwiftHighlighterColors.SWIFT_NESTED_FUNCTION;
        case parameter:
          // getNamedElementType can keep the parameter kind while marking externalParameter, when
          // one identifier serves as both names; this branch still gives it the external colour.
          return extendedReference == ExtendedDeclarationKind.externalParameter ?
                 SwiftHighlighterColors.SWIFT_EXTERNAL_PARAMETER :
                 SwiftHighlighterColors.SWIFT_PARAMETER;
        case structDeclaration:
        case enumDeclaration:
        // Precedence groups share the struct colour.
        case precedenceGroup:
          return SwiftHighlighterColors.SWIFT_STRUCT_REFERENCE;
        case classDeclaration:
          return SwiftHighlighterColors.SWIFT_CLASS_REFERENCE;
        case protocolDeclaration:
          return SwiftHighlighterColors.SWIFT_PROTOCOL_REFERENCE;
        case enumCase:
          return SwiftHighlighterColors.SWIFT_ENUM_VALUE;
        case genericParameter:
          return SwiftHighlighterColors.SWIFT_TYPE_PARAMETER;
        case module:
          return SwiftHighlighterColors.SWIFT_MODULE_NAME;
        default:
          return null;
      }
    }
    else if (extendedReference != null) {
      // Reached only when the declaration kind is null, so this is the colour for attribute names,
      // attribute arguments and external parameter labels.
      switch (extendedReference) {
        case attributeName:
          return SwiftHighlighterColors.SWIFT_ATTRIBUTE_NAME;
        case attributeArgument:
          return SwiftHighlighterColors.SWIFT_ATTRIBUTE_ARGUMENT;
        case externalParameter:
          return SwiftHighlighterColors.SWIFT_EXTERNAL_PARAMETER;
        default:
          return null;
      }
    }
    return null;
  }

}
