/*
 * Reference search executor for Objective-C properties that finds uses of a property through the
 * accessor methods generated from it. execute runs processPropertyReferences inside a read action,
 * which walks the method members of the property's class. For each accessor generated from this
 * property, searchAccessorReferences runs a word search for the accessor name. It reports hits
 * whose reference resolves to the property declaration.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.psi.OCSelectorExpression;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

public class OCPropertyReferencesSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    return new ReadAction<Boolean>() {
      protected void run(final Result<Boolean> result) {
        result.setResult(processPropertyReferences(queryParameters, consumer));
      }
    }.execute().getResultObject();
  }

  private static Boolean processPropertyReferences(final ReferencesSearch.SearchParameters parameters, final Processor<? super PsiReference> processor) {
    final PsiElement elementToSearch = parameters.getElementToSearch();
    // Any element that is not a property declarator ends with true and no search.
    if (!(elementToSearch instanceof OCSymbolDeclarator)) return true;
    final OCSymbol symbol = ((OCSymbolDeclarator)elementToSearch).getSymbol();
    if (!(symbol instanceof OCPropertySymbol)) return true;
    final OCPropertySymbol property = (OCPropertySymbol)symbol;
    // Methods are matched to the property by identity. Other methods return true so the walk goes
    // on, while a false from searchAccessorReferences stops it and becomes the result.
    return property.getParent().processMembers(null, OCMethodSymbol.class, new Processor<OCMethodSymbol>() {
      @Override
      public boolean process(OCMethodSymbol accessor) {
        return accessor.getGeneratedFromProperty() != property ||
               searchAccessorReferences(parameters, accessor, elementToSearch, processor);
      }
    });
  }

  /**
   * Hits are checked against elementToSearch, the property declarator, not against the accessor.
   * Only the element's single getReference is tested.
   */
  static boolean searchAccessorReferences(final ReferencesSearch.SearchParameters parameters,
                                          OCMethodSymbol accessor,
                                          final PsiElement elementToSearch,
                                          final Processor<? super PsiReference> processor) {
    final String name = accessor.getName();
    final TextOccurenceProcessor occurrenceProcessor = new TextOccurenceProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, int offsetInElement) {
        // Any other element kind leaves selector null, so it never equals name.
        String selector = null;
        if (element instanceof OCSendMessageExpression) selector = ((OCSendMessageExpression)element).getMessageSelector();
        else if (element instanceof OCSelectorExpression) selector = ((OCSelectorExpression)element).getSelector();
        else if (element instanceof OCQualifiedExpression) selector = ((OCQualifiedExpression)element).getName();
        if (name.equals(selector)) {
          PsiReference reference = element.getReference();
          if (reference != null && reference.isReferenceTo(elementToSearch)) {
            return processor.process(reference);
          }
        }
        return true;
      }
    };
    // Returns false as soon as the processor does, which stops the word search.
    return PsiSearchHelper.SERVICE.getInstance(elementToSearch.getProject())
      .processElementsWithWord(occurrenceProcessor, parameters.getEffectiveSearchScope(), name, UsageSearchContext.IN_CODE, true);
  }
}
