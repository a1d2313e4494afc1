/*
 * Finds places where a C++ constructor is used implicitly by declarations: struct fields and base
 * classes of the constructed type, and variables declared with no initializer. It text-searches
 * the constructor's name in the effective scope and sorts each hit by its syntax context. For
 * member initializers it runs overload resolution over the class's constructors to match the
 * searched one. Subclasses decide what to report through four abstract callbacks, any of which
 * returns false to stop the search. All PSI access happens inside the read action started by
 * execute.
 */
package com.jetbrains.objc.search.constructors;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.cidr.lang.psi.OCConstructorFieldInitializer;
import com.jetbrains.cidr.lang.psi.OCConstructorInitializationList;
import com.jetbrains.cidr.lang.psi.OCCppBaseClause;
import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCFunctionPredefinition;
import com.jetbrains.cidr.lang.psi.OCParameterList;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.psi.OCTypeElement;
import com.jetbrains.objc.resolve.OCResolveOverloadsUtil;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.OCMemorization;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.OCStructType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCConstructorReferenceSearchBase
  implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  public OCConstructorReferenceSearchBase() {
  }

  /**
   * Returns false only when the consumer or a callback asked to stop; otherwise true, including
   * when the element is not a constructor.
   */
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<PsiReference> consumer) {
    ReadAction<Boolean> action = new ReadAction<Boolean>() {
      protected void run(Result<Boolean> result) {
        result.setResult(findConstructorReferences(queryParameters, consumer));
      }
    };
    Result<Boolean> booleanResult = action.execute();
    return booleanResult.getResultObject();
  }

  /**
   * Gives up (returns true) unless the element sits in a function definition whose symbol is a C++
   * constructor owned by a struct symbol.
   */
  private Boolean findConstructorReferences(final ReferencesSearch.SearchParameters parameters, final Processor<PsiReference> processor) {
    final PsiElement elementToSearch = parameters.getElementToSearch();
    if (!(elementToSearch.getParent() instanceof OCFunctionDefinition)) return true;
    final OCFunctionPredefinition constructor = (OCFunctionPredefinition)elementToSearch.getParent();
    final OCSymbolWithQualifiedName symbol = (OCSymbolWithQualifiedName)constructor.getSymbol();
    if (!(symbol instanceof OCFunctionSymbol) || !((OCFunctionSymbol)symbol).isCppConstructor()) return true;

    // Prefers the first predefinition so the symbol compared against overload-resolution results
    // is the declaration inside the class, not an out-of-line definition.
    final OCFunctionSymbol firstPredefinition = (OCFunctionSymbol)symbol.getFirstPredefinition();
    final OCFunctionSymbol constructorSymbol = firstPredefinition != null ? firstPredefinition : (OCFunctionSymbol)symbol;
    if (!(constructorSymbol.getParent() instanceof OCStructSymbol)) return true;

    final OCStructSymbol structSymbol = (OCStructSymbol) constructorSymbol.getParent();
    final OCStructType type = structSymbol.getType();
    // Candidate set for overload resolution in member initializers: the struct symbol itself
    // followed by each of its constructors.
    final CommonProcessors.CollectProcessor<OCSymbol> constructors = new CommonProcessors.CollectProcessor<OCSymbol>();
    constructors.process(structSymbol);
    structSymbol.processConstructors(constructors);
    final SearchScope effectiveSearchScope = parameters.getEffectiveSearchScope();
    PsiSearchHelper searchHelper = PsiSearchHelper.SERVICE.getInstance(elementToSearch.getProject());
    // processMemberConstructors ignores the result of processConstructors, so a consumer that
    // returns false is detected only through this flag, checked after each call.
    final Ref<Boolean> stopped = new Ref<Boolean>(false);
    final Processor<PsiReference> stoppingProcessor = new Processor<PsiReference>() {
      public boolean process(PsiReference reference) {
        if (processor.process(reference)) return true;
        stopped.set(true);
        return false;
      }
    };
    // Handles each textual occurrence of the constructor name; returning true moves on to the next
    // occurrence and false ends the whole search.
    final TextOccurenceProcessor occurrenceProcessor = new TextOccurenceProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, int offsetInElement) {
        final PsiElement parent = element.getParent();
        if (parent instanceof OCTypeElement && parent.getContext() instanceof OCDeclaration) {
          final OCDeclaration declaration = (OCDeclaration)parent.getContext();
          // Type names inside parameter lists declare parameters, which construct nothing here, so
          // they are skipped.
          if (PsiTreeUtil.getContextOfType(declaration, OCParameterList.class) != null) {
            return true;
          }
          // A field of another struct: the field is built either by that struct's constructors or,
          // when it has none, by the struct itself.
          if (declaration.getParent() instanceof OCStruct) {
            final OCStructSymbol structSymbol = ((OCStruct)declaration.getParent()).getSymbol();
            for (final OCDeclarator declarator : declaration.getDeclarators()) {
              final PsiFile decFile = element.getContainingFile();
              // The first declarator whose resolved type differs from the constructor's class ends
              // processing of this occurrence, skipping any declarators after it.
              if (!declarator.getType().resolve(decFile).equals(type)) {
                return true;
              }
              // False means the enclosing struct reported no constructors, so the field is
              // default-constructed by the struct itself, e.g. struct S { A a; }; counts as a use
              // of A().
              if (!processMemberConstructors(structSymbol, declarator, type, constructorSymbol, constructors.getResults(), stoppingProcessor, effectiveSearchScope)) {
                if (!onReferenceFromStruct((OCStruct)declaration.getParent(), declarator, constructorSymbol, processor)) return false;
              }
              if (stopped.get()) return false;
            }
          }
          else {
            // Ordinary variables: only declarators without an explicit initializer are checked,
            // and a declarator counts when one of its references resolves to the searched
            // constructor.
            for (final OCDeclarator declarator : declaration.getDeclarators()) {
              if (declarator.getInitializer() != null) continue;
              for (PsiReference ref : declarator.getReferences()) {
                if (ref.isReferenceTo(constructor)) {
                  if (!onReferenceFromDeclarator(declarator, constructorSymbol, processor)) {
                    return false;
                  }
                }
              }
            }
          }
        }
        else if (parent instanceof OCCppBaseClause) {
          // The base clause's context's context is taken as the derived struct; its constructors
          // are then scanned with the constructor definition itself as the declarator.
          final OCStruct struct = (OCStruct)parent.getContext().getContext();
          final OCStructSymbol structSymbol = struct != null ? struct.getSymbol() : null;
          if (structSymbol != null && !processMemberConstructors(structSymbol, constructor, type, constructorSymbol, constructors.getResults(), stoppingProcessor, effectiveSearchScope)) {
            if (!onReferenceFromStruct(struct, constructor, constructorSymbol, processor)) return false;
          }
          if (stopped.get()) return false;
        }
        return true;
      }
    };

    // An unnamed constructor cannot be text-searched, so nothing is reported.
    final String name = constructor.getName();
    if (name == null) return true;
    else {
      // Searches code contexts only, case-sensitively, and returns false if the occurrence
      // processor stopped early.
      return searchHelper.processElementsWithWord(occurrenceProcessor, effectiveSearchScope, name, UsageSearchContext.IN_CODE, true);
    }
  }

  /**
   * Scans each constructor definition of structSymbol for how it initializes declarator (a field,
   * or the searched constructor when declarator is a base-class constructor). Returns whether
   * structSymbol has any constructors; false also for a null symbol. Stopping requested by a
   * callback is reported through the processor, not the return value.
   */
  final boolean processMemberConstructors(@Nullable final OCStructSymbol structSymbol, final OCSymbolDeclarator declarator, final OCStructType type, final OCFunctionSymbol constructor,
                                              final Collection<OCSymbol> constructors, final Processor<PsiReference> processor, final SearchScope scope) {
    if (structSymbol == null) return false;
    final Ref<Boolean> hasConstructors = new Ref<Boolean>(false);
    // Set on the first constructor visited, so a struct with only declarations still yields true
    // even though no definition is scanned.
    structSymbol.processConstructors(new Processor<OCFunctionSymbol>() {
      public boolean process(OCFunctionSymbol symbol) {
        hasConstructors.set(true);
        // Only definitions are examined, since only they can carry an initialization list.
        if (symbol.getKind().isConstructorOrDestructor() && !symbol.isPredefinition()) {
          final PsiElement element = symbol.locateDefinition();
          if (element instanceof OCDeclarator) {
            final OCFunctionDefinition definition = (OCFunctionDefinition)element.getParent();
            final OCConstructorInitializationList initializationList = definition.getConstructorInitializationList();
            boolean isReferenced = false;
            // Definitions outside the search scope are skipped; with an initialization list, the
            // list's range decides instead of the definition's.
            if (initializationList == null && !isInScope(scope, definition)) return true;
            if (initializationList != null) {
              if (!isInScope(scope, initializationList)) return true; 
              for (final OCConstructorFieldInitializer initializer : initializationList.getInitializers()) {
                final OCReferenceElement reference = initializer.getReferenceElement();
                if (reference != null && reference.getReference().isReferenceTo(declarator)) {
                  // Base-class case: an initializer naming the base constructor marks the
                  // definition as referenced and reports nothing through the callbacks.
                  if (declarator instanceof OCFunctionDefinition) {
                    isReferenced = true;
                    break;
                  }
                  final OCSymbol resolved = reference.resolveToSymbol();
                  if (resolved != null && type.equals(resolved.getResolvedType())) {
                    initializer.getContainingOCFile();
                    final OCMemorization memorization = OCMemorization.create(reference);
                    final List types = initializer.getInitializerTypes(memorization);
                    // Resolves the initializer's argument types against the candidate
                    // constructors; only when the winner equals the searched constructor is it
                    // reported, e.g. a(5) matches A(int) but not A().
                    if (Comparing.equal(OCResolveOverloadsUtil.resolveOverloads(constructors, types, initializer.getInitializers(), false, memorization, null, false, false), constructor)) {
                      isReferenced = true;
                      if (!onReferenceFromInitializer(initializer, declarator, constructor, processor)) return false;
                      break;
                    }
                  }
                }
              }
            }
            // A constructor taking zero arguments once defaults are applied is assumed to be run
            // for a field this definition does not match to it; for S() {} with field A a, S() is
            // reported as using A().
            if (!isReferenced && constructor.getNonInitializedParametersCount() == 0) {
              if (!onReferenceFromOtherConstructor(definition, declarator, constructor, processor)) return false;
            }
          }
        }
        return true;
      }
    }, true);
    return hasConstructors.get();
  }

  /**
   * Global scopes test the containing virtual file; local scopes test the element's text range;
   * any other scope kind counts as out of scope.
   */
  private static boolean isInScope(final SearchScope scope, final PsiElement element) {
    final PsiFile file = element.getContainingFile();
    if (scope instanceof GlobalSearchScope) return ((GlobalSearchScope)scope).contains(file.getVirtualFile());
    else if (scope instanceof LocalSearchScope) return ((LocalSearchScope)scope).containsRange(file, element.getTextRange());
    else return false;
  }

  /**
   * Called for a member initializer resolved to the constructor; return false to stop the search.
   */
  protected abstract boolean onReferenceFromInitializer(OCConstructorFieldInitializer initializer, OCSymbolDeclarator declarator, OCFunctionSymbol constructor, Processor<PsiReference> processor);
  /**
   * Called with a constructor definition of the enclosing struct that implicitly
   * default-constructs the declarator; return false to stop.
   */
  protected abstract boolean onReferenceFromOtherConstructor(OCFunctionDefinition duplicateConstructor, OCSymbolDeclarator declarator, OCFunctionSymbol constructor, Processor<PsiReference> processor);
  /**
   * Called when a struct with no constructors holds the field or base; return false to stop.
   */
  protected abstract boolean onReferenceFromStruct(OCStruct struct, OCSymbolDeclarator fieldDeclarator, OCFunctionSymbol constructor, Processor<PsiReference> processor);
  /**
   * Called for a variable declared without initializer whose reference resolves to the
   * constructor; return false to stop.
   */
  protected abstract boolean onReferenceFromDeclarator(OCDeclarator targetDeclarator, OCFunctionSymbol constructor, Processor<PsiReference> processor);
}
