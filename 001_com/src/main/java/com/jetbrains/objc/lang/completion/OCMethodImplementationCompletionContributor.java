/*
 * Suggests method selectors while the user types a method declaration inside an Objective-C
 * implementation. One provider builds the selector prefix from the parts before the caret. It
 * collects the signatures the implementation already has and passes a filter to a helper that
 * walks the methods of the implementation's type and then of NSObject. In smart completion the
 * filter also requires a match with the method's declared return type.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.editor.completion.*;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCImplementation;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCMethodSelectorPart;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCObjectTypeContext;
import com.jetbrains.cidr.lang.types.OCReferenceType;
import com.jetbrains.cidr.lang.types.OCType;
import com.jetbrains.cidr.lang.types.OCUnknownType;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class OCMethodImplementationCompletionContributor extends OCCompletionContributorBase {
  /**
   * Matches an identifier token whose direct parent is a method selector part, so the provider
   * only runs while a selector keyword of a method declaration is being typed.
   */
  public static final ElementPattern<PsiElement> SELECTOR_PART_DECLARATION = PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER)
    .withParent(OCMethodSelectorPart.class);

  public OCMethodImplementationCompletionContributor() {
    final OCCompletionProvider provider = new OCCompletionProvider() {
      @Override
      protected void addCompletions(String prefixText,
                                    @NotNull OCCompletionParameters parameters,
                                    ProcessingContext context,
                                    CompletionResultSet resultSet) {
        final PsiElement completionPosition = parameters.getPosition();
        final PsiElement parent = completionPosition.getParent();
        // The pattern already demands this parent, but the position is checked again before the
        // casts below.
        if (!(parent instanceof OCMethodSelectorPart)) {
          return;
        }
        final OCMethod method = (OCMethod)parent.getParent();
        final StringBuilder builder = new StringBuilder();
        // Joins the text of every selector part before the one holding the caret; with parts a, b
        // and the caret in the third part, the prefix is a's text followed by b's, and in the
        // first part it is empty.
        for (OCMethodSelectorPart selectorPart : method.getParameters()) {
          if (selectorPart == parent) {
            break;
          }
          builder.append(selectorPart.getSelectorPart());
        }
        String selectorPrefix = builder.toString();

        // Only a method whose direct parent is an implementation gets suggestions; any other
        // container yields none, as does an implementation without a type.
        final PsiElement methodParent = method.getParent();
        if (methodParent instanceof OCImplementation) {
          final OCImplementation implementation = (OCImplementation)methodParent;
          final OCImplementationSymbol implmentationSymbol = implementation.getSymbol();
          final OCObjectType type = implementation.getType();
          if (type == null) return;
          // The first argument is the negation of isInstanceMethod, so it is true when a class
          // method is being declared.
          final OCObjectTypeContext ctx = new OCObjectTypeContext(!method.isInstanceMethod(), true, type, null);
          final HashSet<String> implementedSignatures = new HashSet<String>();
          // Without a symbol the set stays empty and no candidate is dropped as already
          // implemented.
          if (implmentationSymbol != null) {
            implmentationSymbol.processMembers((String)null, new Processor<OCMemberSymbol>() {
              @Override
              public boolean process(OCMemberSymbol methodSymbol) {
                implementedSignatures.add(methodSymbol.getSignature());
                // Returning true keeps the walk going so every member's signature is recorded.
                return true;
              }
            });
          }
          Condition<OCMethodSymbol> filterByImplemented = new Condition<OCMethodSymbol>() {
            @Override
            public boolean value(OCMethodSymbol methodSymbol) {
              // Drops any candidate whose signature matches a member already present, so methods
              // that are already written are not offered again.
              return !implementedSignatures.contains(methodSymbol.getSignature());
            }
          };

          final CompletionType completionType = parameters.getCompletionType();
          if (completionType == CompletionType.SMART) {
            final OCTypeElement returnTypeElement = method.getReturnTypeElement();
            if (returnTypeElement != null) {
              final OCFile file = method.getContainingOCFile();
              final OCType expectedType = returnTypeElement.getType().resolve(file);
              // An unresolved return type leaves only the already-implemented filter in place;
              // otherwise both conditions must hold.
              if (expectedType != OCUnknownType.INSTANCE) {
                //noinspection RedundantCast
                filterByImplemented = Conditions.and(filterByImplemented,
                                                     (Condition<OCMethodSymbol>)new OCSmartCompletionContributor.TypeMatchingCondition(
                                                     file, parent, expectedType, false, null));
              }
            }
          }

          // Passing false for isNSObject makes the helper also offer NSObject's methods after
          // those of the implementation's type.
          addMethodCompletions(resultSet, parameters, false, new MethodSelectorCompletionContributor.Context(selectorPrefix, null, ctx, filterByImplemented));
        }
      }
    };
    // The same provider serves both completion types; it reads the type from the parameters to
    // decide whether to add return-type matching.
    register(CompletionType.BASIC, SELECTOR_PART_DECLARATION, provider);
    register(CompletionType.SMART, SELECTOR_PART_DECLARATION, provider);
  }

  /**
   * @return number of added elements
   */
  private static int addMethodCompletions(CompletionResultSet resultSet,
                                          final OCCompletionParameters parameters,
                                          boolean isNSObject,
                                          MethodSelectorCompletionContributor.Context context) {
    // A one-element array lets the processor built elsewhere raise a count that is read back here.
    final int[] addedCount = {0};
    Processor<OCMethodSymbol> processor = MethodSelectorCompletionContributor.getProcessor(parameters, resultSet, addedCount, context);

    // Walks the method members of the receiver's type; the processor applies the context's prefix
    // and filter.
    context.getReceiverContext().getType().processMembers(OCMethodSymbol.class, processor);

    if (!isNSObject) {
      // NSObject is resolved by name against the original file; if that does not give an object
      // type, this step is skipped.
      OCType nsObject = OCReferenceType.fromText("NSObject").resolve(parameters.getOriginalFile());
      if (nsObject instanceof OCObjectType) {
        ((OCObjectType)nsObject).processMembers(OCMethodSymbol.class, processor);
      }
    }


    // The total covers matches from both walks, which share one counter.
    return addedCount[0];
  }
}
