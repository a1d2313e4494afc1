/*
 * Supplies Swift code completion at reference positions and at value-binding identifiers, and
 * registers each handler for both smart and basic completion. Before completion starts, it sets
 * the dummy identifier and may move the replacement end past the identifier for labeled,
 * subscript, interpolation or operator references. For a reference, extendReferences gathers
 * expected types and, depending on the position, adds closure templates, enum members or a `self`
 * keyword. It then passes symbol lookup to a SwiftReferencesCompletionProcessor through
 * multiResolveReference. The REFERENCE pattern stores case-item and statement-start flags in the
 * ProcessingContext as it matches.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.util.Key;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftImplicitlyQualifiedKeyPathReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCaseItem;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftExpressionPattern;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftKeyPathExpression;
import com.jetbrains.swift.psi.SwiftOperatorSignReference;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftReferencesCompletionContributor extends SwiftCompletionContributor {

  /**
   * Put into the ProcessingContext by the REFERENCE pattern for every matched position; true when
   * the position's grandparent context is a case-item pattern (see isCaseItemExpressionContext).
   */
  public static final Key<Boolean> IS_CASE_ITEM_CONTEXT = Key.create("CASE_ITEM_EXPRESSION_CONTEXT");
  /**
   * Also put by the REFERENCE pattern; holds whether the position is the first token of a
   * statement.
   */
  public static final Key<Boolean> IS_IN_STATEMENT = Key.create("IS_IN_STATEMENT");

  public SwiftReferencesCompletionContributor() {
    extendSmartAndBasic(REFERENCE, (parameters, context, result) -> {
      extendReferences(parameters, context, result);
      return null;
    });

    extendSmartAndBasic(SwiftCompletionLocations.VALUE_BINDING_ID, (parameters, context, result) -> {
      // Adds nothing when the forced completion kind for these parameters is Keyword.
      if (SwiftCompletionTestHelper.getForcedCompletionKind(parameters, SwiftCompletionTestHelper.CompletionKind.Keyword)) return null;

      // Expected types are taken from the parent of the caret leaf, and enum members are added
      // with the actual completion type, whereas extendReferences always passes SMART.
      PsiElement positionContext = parameters.getPosition().getParent();
      List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(positionContext, true);
      SwiftEnumCaseCompletionUtil.addEnumMembers(parameters, result, types, parameters.getCompletionType(), false);
      return null;
    });
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    // The dummy identifier is inserted at the caret so that the copied file parses an identifier
    // there.
    context.setDummyIdentifier("IntellijIdeaRulezzz");

    extendReplacementOffset(context);
  }

  /**
   * Range-in-element offsets are relative to the element, so the element's start offset is added
   * to get a file offset: an element starting at 100 whose reference range ends at 7 gives a
   * replacement offset of 107.
   */
  private static void extendReplacementOffset(@NotNull CompletionInitializationContext context) {
    int replacementOffset = context.getIdentifierEndOffset();
    PsiReference reference = context.getFile().findReferenceAt(replacementOffset);
    // When the reference expression carries argument labels, the replacement ends at the end of
    // the reference's range rather than at the identifier end.
    if(reference instanceof SwiftReferenceExpression && !((SwiftReferenceExpression)reference).getArgumentLabelList().isEmpty()) {
      int actualReplacementOffset = reference.getRangeInElement().getEndOffset() + reference.getElement().getTextRange().getStartOffset();
      context.setReplacementOffset(actualReplacementOffset);
    }
    else if (containsExtraRefs(reference)) {
      // To be able to complete in string interpolation
      // ep.hp| should be replaced not only with 'hp' but with ep\(hp)
      // i.e. after completion the follow text will be:
      // ep\(hp)\(suggested)
      context.setReplacementOffset(reference.getRangeInElement().getEndOffset() + reference.getElement().getTextRange().getStartOffset());
    }
  }

  /**
   * True for subscript, interpolation and operator-sign references, or for a multi-reference in
   * which any part matches, checked recursively; a null reference gives false because instanceof
   * fails.
   */
  private static boolean containsExtraRefs(PsiReference reference) {
    return reference instanceof SwiftSubscriptExpression
      || reference instanceof SwiftInterpolationExpression
      || reference instanceof SwiftOperatorSignReference
      || reference instanceof PsiMultiReference &&
         ContainerUtil.exists(((PsiMultiReference)reference).getReferences(),
                              SwiftReferencesCompletionContributor::containsExtraRefs);
  }

  private static void extendReferences(@NotNull final CompletionParameters parameters,
                                       @NotNull final ProcessingContext context,
                                       @NotNull final CompletionResultSet result) {
    // Passed to the lookup processor and to reportTime, so elapsed time is measured from before
    // the early exits.
    final long completionStart = System.nanoTime();
    if (SwiftCompletionTestHelper.getForcedCompletionKind(parameters, SwiftCompletionTestHelper.CompletionKind.Keyword)) {
      return;
    }
    final boolean isSmart = parameters.getCompletionType() == CompletionType.SMART;
    // The REFERENCE pattern requires a SwiftReferenceElement parent, so for positions routed here
    // this cast holds.
    SwiftReferenceElement<?> referenceElement = (SwiftReferenceElement<?>)parameters.getPosition().getParent();
    assert referenceElement != null;

    SwiftReference<?> ref = referenceElement.getSwiftReference();
    final boolean isQualified = SwiftPsiUtil.isQualified(referenceElement);
    final boolean isType = ref instanceof SwiftTypeReference;

    List<SwiftExpectedTypeInfo> typeInfos = SwiftExpectedTypeProvider.getLazyExpectedTypes(referenceElement, true);
    final PsiElement parent = referenceElement.getParent();
    // For a callee such as `foo|(x)`, the expected types of the whole call replace those of the
    // bare reference, since the call's result is what the surrounding code receives.
    if(parent instanceof SwiftCallExpression && ((SwiftCallExpression) parent).getInvokedExpression() == referenceElement) {
      typeInfos = SwiftExpectedTypeProvider.getLazyExpectedTypes(parent, true);
    }

    // Closure, enum and `self` candidates are offered only for non-type references; qualified
    // references can get only the `self` keyword.
    if (!isType) {
      if (!isQualified) {
        if (isSmart) {
          addClosureCandidates(result, typeInfos, referenceElement, false);
        }

        // Applies when the caret directly follows the `{` that opens a closure which is not a
        // trailing closure argument. Templates are then matched with `{` prepended, and
        // haveClosingBrace is true when the next non-empty leaf is `}`.
        if (PsiUtilCore.getElementType(PsiTreeUtil.prevLeaf(referenceElement)) == SwiftParserTypes.L_CURLY &&
            parent instanceof  SwiftClosureExpression &&
            !(parent.getParent() instanceof SwiftTrailingClosureArgument)) {
          addClosureCandidates(SwiftCompletionUtil.INSTANCE.prependPrefix(result, "{"),
                               SwiftExpectedTypeProvider.getExpectedTypes(parent, true),
                               parent,
                               PsiUtilCore.getElementType(PsiTreeUtil.nextLeaf(referenceElement, true)) == SwiftParserTypes.R_CURLY);
          // If the auto-popup was triggered by typing `{`, stopHere keeps later contributors from
          // adding results.
          if (parameters.getEditor().getUserData(SwiftAutoPopupCompletionHandler.SWIFT_AUTO_POPUP_COMPLETION_CHAR_KEY) == Character.valueOf('{')) {
            result.stopHere();
          }
        }
        // Enum members are always requested as SMART here, whatever the actual completion type.
        SwiftEnumCaseCompletionUtil.addEnumMembers(parameters, result, typeInfos, CompletionType.SMART, false);
      }
      else {
        addQualifiedSelf(result, ref, typeInfos, SwiftContext.of(referenceElement));
      }
    }

    // Inside a closure that captures self weakly, an optional-binding shorthand for self is
    // offered as well.
    if (SwiftReferenceCompletionUtils.closureHasWeakReferenceToSelf(parameters.getPosition())) {
      new SwiftOptionalBindingShorthandCompletionProcessor(parameters, referenceElement, context, result).processWeakSelf();
    }

    final SwiftReferencesCompletionProcessor<SwiftSymbol> lookupProcessor =
      new SwiftReferencesCompletionProcessor<>(parameters, context, typeInfos, referenceElement, result, completionStart);
    // Each resolve candidate of the reference is fed to the lookup processor, which builds the
    // ordinary symbol suggestions.
    referenceElement.multiResolveReference(lookupProcessor);
    reportTime(completionStart, "finished");
  }

  private static void addQualifiedSelf(@NotNull CompletionResultSet result,
                                       @NotNull SwiftReference<? extends SwiftSymbol> ref,
                                       @NotNull List<SwiftExpectedTypeInfo> expectedTypeInfos,
                                       @NotNull final SwiftContext context) {
    if (shouldAddQualifiedSelf(ref, expectedTypeInfos, context)) {
      result.addElement(SwiftCompletionPriority.withKeywordPriority(new SwiftKeywordLookupElement(SwiftParserTypes.INSTANCE_SELF, null)));
    }
  }

  /**
   * Returns true in three cases. First, for an implicitly qualified key path reference, when an
   * expected key path type equals its root type. Second, when the qualifier names a type
   * declaration, has a metatype, and sits inside a key path expression. Third, when an expected
   * metatype is assignable from the qualifier's type: expected `Foo.Type` with `Foo.` typed offers
   * `Foo.self`.
   */
  private static boolean shouldAddQualifiedSelf(@NotNull SwiftReference<? extends SwiftSymbol> ref,
                                                @NotNull List<SwiftExpectedTypeInfo> expectedTypeInfos,
                                                @NotNull SwiftContext context) {
    if (ref instanceof SwiftImplicitlyQualifiedKeyPathReference) {
      // complete for implicit qualifiers in key paths if they are the same as expected type
      for (SwiftExpectedTypeInfo info : expectedTypeInfos) {
        if (info instanceof SwiftExpectedTypeProvider.SwiftKeyPathExpectedTypeInfo) {
          SwiftType rootType = ((SwiftExpectedTypeProvider.SwiftKeyPathExpectedTypeInfo)info).getRootType();
          if (info.getType().equalsInContext(rootType, context)) {
            return true;
          }
        }
      }
    }
    // Only SwiftReferenceImpl exposes the reference expression whose qualifier is inspected below;
    // other kinds yield false.
    if (!(ref instanceof SwiftReferenceImpl)) return false;
    final SwiftReferenceExpression psi = ((SwiftReferenceImpl)ref).getContext();

    SwiftExpression qualifier = psi.getQualifier();
    if (!(qualifier instanceof SwiftReferenceExpression)) return false;
    SwiftSymbol symbol = ((SwiftReferenceExpression)qualifier).resolveToSymbol();
    // A qualifier that does not resolve, or resolves to something other than a type declaration,
    // cannot take `.self` here.
    if (symbol == null || !symbol.getDeclarationKind().isDeclarationType()) return false;

    SwiftType qualifierType = qualifier.getType();

    if (qualifierType instanceof SwiftMetaType && PsiTreeUtil.getParentOfType(psi, SwiftKeyPathExpression.class) != null) {
      return true;
    }
    for (SwiftExpectedTypeInfo info : expectedTypeInfos) {
      SwiftType type = info.getType();
      if (type instanceof SwiftMetaType && type.isAssignableFrom(qualifierType, context)) return true;
    }
    return false;
  }

  /**
   * Works in two passes: every non-null signature is first registered with the completer, and only
   * then are lookup elements created. Each element is therefore built with all signatures known.
   * Expected types that give no closure signature map to null and are skipped; an empty list
   * returns at once.
   */
  private static void addClosureCandidates(@NotNull CompletionResultSet result,
                                           @NotNull List<SwiftExpectedTypeInfo> typeInfos,
                                           @NotNull PsiElement context,
                                           boolean haveClosingBrace) {
    if (typeInfos.size() == 0) return;

    SwiftClosureCompleter completer = new SwiftClosureCompleter(context);
    List<SwiftFunctionType> signatures = ContainerUtil.map(typeInfos, info -> SwiftCompletionUtil.getExpectedClosureSignature(info.getType()));

    for (SwiftFunctionType signature : signatures) {
      if (signature != null)
        completer.addSignature(null, signature);
    }

    for (SwiftFunctionType signature : signatures) {
      if (signature != null)
        result.addElement(completer.createClosureLookupElement(null, signature, haveClosingBrace));
    }
  }

  /**
   * Walks two context levels up, from the leaf to the reference and then to the pattern. It is
   * true only for an expression or enum-case pattern whose own context is a SwiftCaseItem; a null
   * first context gives false.
   */
  public static boolean isCaseItemExpressionContext(@NotNull PsiElement position) {
    PsiElement parentContext = position.getContext() != null ? position.getContext().getContext() : null;
    return (parentContext instanceof SwiftExpressionPattern || parentContext instanceof SwiftEnumCasePattern) &&
           parentContext.getContext() instanceof SwiftCaseItem;
  }

  /**
   * The condition always accepts; it exists only to record the IS_CASE_ITEM_CONTEXT and
   * IS_IN_STATEMENT flags while the pattern matches.
   */
  private static final ElementPattern<PsiElement> REFERENCE =
    SwiftCompletionLocations.REFERENCE.withParent(SwiftReferenceElement.class).with(new PatternCondition<PsiElement>("Is in Case Item expression") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        context.put(IS_CASE_ITEM_CONTEXT, isCaseItemExpressionContext(element));
        context.put(IS_IN_STATEMENT, SwiftPsiUtil.isFirstTokenOfStatement(element));
        return true;
      }
    });

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Keeps the typed prefix but swaps in a SwiftWithParametersPrefixMatcher for every contributor
    // variant this class fills.
    PrefixMatcher prefixMatcher = new SwiftWithParametersPrefixMatcher(result.getPrefixMatcher().getPrefix(), true);
    super.fillCompletionVariants(parameters, result.withPrefixMatcher(prefixMatcher));
  }
}
