/*
 * Reference search executor for Objective-C methods that finds a method's occurrences by word
 * search. A hit is kept when one of its references resolves to the method or, failing that, when
 * its receiver type matches the method's class. execute runs processMethodReferences inside a read
 * action, which searches for the first selector part and, if a getter name can be derived from the
 * selector, runs a second pass for it. Each pass sends text hits to a MyOccurenceProcessor, which
 * maps the hit element to a full selector and compares it with the one searched. The strictTypes
 * flag chosen at construction controls how receiver types are compared.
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
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.cidr.lang.parser.OCElementTypes;
import com.jetbrains.cidr.lang.psi.OCAssignmentExpression;
import com.jetbrains.cidr.lang.psi.OCExpression;
import com.jetbrains.cidr.lang.psi.OCMessageArgument;
import com.jetbrains.cidr.lang.psi.OCMethod;
import com.jetbrains.cidr.lang.psi.OCMethodSelectorPart;
import com.jetbrains.cidr.lang.psi.OCPropertyAttribute;
import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceExpression;
import com.jetbrains.cidr.lang.psi.OCSelectorExpression;
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression;
import com.jetbrains.cidr.lang.refactoring.OCNameSuggester;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCObjectTypeContext;
import com.jetbrains.cidr.lang.util.OCParenthesesUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCMethodReferencesSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * False with the no-arg constructor; true narrows type matching in MyOccurenceProcessor.
   */
  private final boolean strictTypes;

  public OCMethodReferencesSearch() {
    this(false);
  }

  public OCMethodReferencesSearch(boolean strictTypes) {
    this.strictTypes = strictTypes;
  }

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    return new ReadAction<Boolean>() {
      protected void run(final Result<Boolean> result) {
        result.setResult(processMethodReferences(queryParameters, consumer));
      }
    }.execute().getResultObject();
  }

  /**
   * Returns false only when the consumer stops a pass. A non-method, a method with no parameters,
   * or an empty first part ends with true and no search.
   */
  private boolean processMethodReferences(ReferencesSearch.SearchParameters p, Processor<? super PsiReference> consumer) {
    PsiElement elementToSearch = p.getElementToSearch();
    if (!(elementToSearch instanceof OCMethod)) return true;
    OCMethod method = (OCMethod)elementToSearch;
    final List<OCMethodSelectorPart> parameters = method.getParameters();
    final String selector = method.getSelector();

    final PsiSearchHelper searchHelper = PsiSearchHelper.SERVICE.getInstance(elementToSearch.getProject());
    String searchText;
    if (parameters.isEmpty()) return true;
    // Word search needs a single word, so the first selector part is used without a trailing
    // colon: a first part setValue: becomes setValue. The processor still compares the full
    // selector.
    searchText = parameters.get(0).getSelectorPart();
    if (searchText == null) return true;
    if (searchText.endsWith(":")) {
      searchText = searchText.substring(0, searchText.length()-1);
    }
    if (searchText.isEmpty()) return true;
    // find :searchText
    if (!searchHelper.processElementsWithWord(
      new MyOccurenceProcessor(method, selector, consumer, false, strictTypes), 
      p.getEffectiveSearchScope(), searchText, UsageSearchContext.IN_CODE, true)) {
      return false;
    }
    
    // The second pass runs in getter mode, where the processor accepts only qualified expressions
    // on the receiver side of an assignment. A null getter name skips the pass, and an empty one
    // ends the search with true.
    final String objCGetterFromSetter = OCNameSuggester.getObjCGetterFromSetter(selector);
    if (objCGetterFromSetter != null) {
      if (objCGetterFromSetter.isEmpty()) return true;
      // find ^getterText$
      if (!searchHelper.processElementsWithWord(
        new MyOccurenceProcessor(method, objCGetterFromSetter, consumer, true, strictTypes), 
        p.getEffectiveSearchScope(), objCGetterFromSetter, UsageSearchContext.IN_CODE, true)) {
        return false;
      }         
    }
    return true;
  }
  
  /**
   * Maps one text hit to a candidate reference: getter decides which qualified expressions count,
   * and strict decides how types are matched.
   */
  private static class MyOccurenceProcessor implements TextOccurenceProcessor {
    private final OCMethod method;
    private final OCMethodSymbol methodSymbol;
    private final String selector;
    /**
     * Type of the method's containing class. When it is null, only references that resolve
     * directly to the method are reported.
     */
    private final OCObjectType containingType;
    private final Processor<? super PsiReference> consumer;
    private final boolean strict;
    private final boolean getter;

    public MyOccurenceProcessor(OCMethod method,
                                String selector,
                                Processor<? super PsiReference> consumer,
                                boolean getter,
                                boolean strict) {
      this.getter = getter;
      this.selector = selector;
      this.method = method;
      this.methodSymbol = method.getSymbol();
      this.consumer = consumer;
      this.strict = strict;
      this.containingType = method.getContainingClass().getType();
    }
    
    @Override
    public boolean execute(@NotNull PsiElement element, int offsetInElement) {
      final String methodName;
      
      // A qualified expression contributes its name as the selector. Those on the receiver side of
      // an assignment are kept only in getter mode, and the rest only outside it. In getter mode
      // any other element is skipped.
      if (element instanceof OCQualifiedExpression) {
        methodName = ((OCQualifiedExpression)element).getName();
        OCExpression parentsExpr = OCParenthesesUtils.topmostParenthesized((OCExpression)element);
        if (parentsExpr.getParent() instanceof OCAssignmentExpression && 
            ((OCAssignmentExpression) parentsExpr.getParent()).getReceiverExpression() == parentsExpr) {
          if (!getter) {
            return true;
          }
        }
        else if (getter) {
          return true;
        }
      }
      else if (getter) {
        return true;
      }
      else {
        methodName = null;
      }
      
      String selector = methodName;
      // A hit at the start of the first message argument stands for the whole send-message
      // expression, whose full selector and references are used instead. Other arguments keep the
      // null selector and never match.
      if (element instanceof OCMessageArgument && offsetInElement == 0) {
        final OCSendMessageExpression sendMessageExpression = (OCSendMessageExpression)element.getParent();
        if (sendMessageExpression.getArguments().get(0) == element) {
          selector = sendMessageExpression.getMessageSelector();
          element = sendMessageExpression;
        }
      } 
      else if (element instanceof OCSelectorExpression) selector = ((OCSelectorExpression)element).getSelector();
      else if (element instanceof XmlTag) selector = ((XmlTag)element).getValue().getText();
      else if (element instanceof XmlAttributeValue) selector = ((XmlAttributeValue)element).getValue();
      else if (element.getParent() instanceof OCPropertyAttribute) {
        element = element.getParent();
        selector = ((OCPropertyAttribute)element).getValue();
      }
      
      // this.selector is the method's full selector, or the getter name in getter mode.
      if (this.selector.equals(selector)) {
        for (final PsiReference reference : element.getReferences()) {
          // A reference that resolves to the method is reported, and the loop ends with the
          // consumer's answer.
          if (reference.isReferenceTo(method)) {
            return consumer.process(reference);
          }
          else {
            OCObjectTypeContext context = null;
            boolean self = true;
            // self stays true unless the receiver, with parentheses removed, is a reference
            // expression without the SELF token. Receivers that are not reference expressions
            // therefore count as self.
            if (reference.getElement() instanceof OCSendMessageExpression) {
              final OCExpression receiverExpression = ((OCSendMessageExpression)reference.getElement()).getReceiverExpression();
              OCExpression expression = OCParenthesesUtils.diveIntoParentheses(receiverExpression);
              if (expression instanceof OCReferenceExpression) {
                self = ((OCReferenceExpression)expression).getSelfSuperToken() == OCElementTypes.SelfSuperToken.SELF;
              }
              context = ((OCSendMessageExpression)reference.getElement()).getReceiverContext();
            } else if (reference.getElement() instanceof OCQualifiedExpression) {
              OCQualifiedExpression qualifiedExpression = (OCQualifiedExpression)reference.getElement();
              context = qualifiedExpression.getQualifier().getTypeContext();
            }
            // The type fallback needs a receiver context, a containing type and a staticness
            // match.
            if (context != null && containingType != null) {
              if (context.fitsStaticness(methodSymbol)) {
                final OCObjectType type = context.getType();
                // Strict mode with a non-self receiver requires equal types after resolving. The
                // loop goes on unless the consumer asks to stop.
                if (strict && !self) {
                  if (type.equalsAfterResolving(containingType, (com.jetbrains.cidr.lang.psi.OCFile)element.getContainingFile())) {
                    if (!consumer.process(reference)) return false;
                  }
                } 
                else {
                  // Outside strict non-self mode, compatibility is checked in opposite directions.
                  // Strict mode asks whether the receiver type is compatible with the containing
                  // type, and non-strict mode asks the reverse. The first match is reported and
                  // ends the loop.
                  if ((strict && type.isCompatible(containingType, com.jetbrains.cidr.lang.symbols.OCResolveContext.forPsi(element))) ||
                      (!strict && containingType.isCompatible(type, com.jetbrains.cidr.lang.symbols.OCResolveContext.forPsi(element)))) {
                    return consumer.process(reference);
                  }
                }
              }
            }
          }
        }
      }
      return true;
    }
  }
}
