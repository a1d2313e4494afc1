/*
 * Offers resource-name completion in Objective-C code, both for identifier references and inside
 * @"..." string literals. The constructor builds one provider and registers it for basic and smart
 * completion on reference-element and literal-expression patterns. On each request the provider
 * picks the expression to complete from the caret position. It then gives that expression to each
 * resource completion provider passed in by processReferenceProviders and adds every lookup
 * element of the returned references to the result.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.editor.completion.*;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.resolve.references.OCResourceCompletionProvider;
import com.jetbrains.cidr.lang.resolve.references.OCResourceReference;
import com.jetbrains.cidr.lang.resolve.references.OCResourceReferenceContributor;

import org.jetbrains.annotations.NotNull;

public class OCResourceCompletionContributor extends OCCompletionContributorBase {
  public OCResourceCompletionContributor() {
    OCCompletionProvider completionProvider = new OCCompletionProvider() {
      @Override
      protected void addCompletions(
           String substitution,
           @NotNull OCCompletionParameters parameters,
           ProcessingContext context,
           final CompletionResultSet result
      ) {
        // Enforces the @NotNull contract up front, so the later getRealPosition call never runs on
        // a null argument.
        if (parameters == null) {
          throw new IllegalArgumentException(String.format(
            "Argument for @NotNull parameter '%s' of %s.%s must not be null", "parameters", "com/jetbrains/objc/lang/completion/OCResourceCompletionContributor$1", "addCompletions"
          ));
        }
        PsiElement position = parameters.getRealPosition();

        // The parent of the caret's leaf chooses the case. For a reference element, its enclosing
        // parent is the expression and the default prefix is kept. For an @-prefixed string
        // literal, the literal itself is the expression.
        PsiElement element = position.getParent();
        final PsiElement expression;
        final String customPrefix;
        if (element instanceof OCReferenceElement) {
          expression = element.getParent();
          customPrefix = null;
        }
        else if (element instanceof OCLiteralExpression
                 && ((OCLiteralExpression)element).getTextWithMacros().startsWith("@\"")) {
          // For @"ab with the literal at offset 100 and the caret at 104, the prefix is
          // substring(2, 4), that is "ab". A caret at or before the opening quote gives null.
          expression = element;
          // Text typed inside the string literal after the opening @" up to the caret
          customPrefix = parameters.getOffset() > element.getTextOffset() + 1
                         ? ((OCLiteralExpression)element).getTextWithMacros()
                           .substring(2, parameters.getOffset() - element.getTextOffset())
                         : null;
        }
        else {
          // Any other parent, including a plain C string literal without the leading @, adds no
          // completions.
          expression = null;
          customPrefix = null;
        }

        if (expression != null) {
          OCResourceReferenceContributor.processReferenceProviders(new Processor<OCResourceCompletionProvider>() {
            @Override
            public boolean process(OCResourceCompletionProvider provider) {
              // Each provider gets a fresh ProcessingContext, so no state carries over between
              // providers.
              PsiReference[] references = provider.getReferencesByElement(expression, new ProcessingContext());
              for (PsiReference reference : references) {
                // The argument is true only in the reference-element case. The cast requires these
                // providers to return OCResourceReference instances. With a custom prefix, each
                // element is matched against the text typed inside the literal rather than the
                // default prefix.
                for (LookupElement lookupElement : ((OCResourceReference)reference).getLookupElements(customPrefix == null)) {
                  (customPrefix != null ? result.withPrefixMatcher(customPrefix) : result).addElement(lookupElement);
                }
              }
              // Returning true lets processing go on to the next provider.
              return true;
            }
          });
        }
      }
    };


    // The four registrations share one provider, and addCompletions tells the reference case from
    // the literal case by itself.
    register(CompletionType.BASIC, OCCompletionPatterns.REFERENCE_ELEMENT, completionProvider);
    register(CompletionType.BASIC, OCCompletionPatterns.LITERAL_EXPRESSION, completionProvider);
    register(CompletionType.SMART, OCCompletionPatterns.REFERENCE_ELEMENT, completionProvider);
    register(CompletionType.SMART, OCCompletionPatterns.LITERAL_EXPRESSION, completionProvider);
  }

}
