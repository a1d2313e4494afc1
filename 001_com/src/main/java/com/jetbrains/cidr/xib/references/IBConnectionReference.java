/*
 * Resolves an outlet or action name from an Interface Builder document to an Objective-C member.
 * resolveToSymbol first finds a class named by whereToSearchMember that is not a predefinition,
 * then searches that class's members of each kind listed in getResolveImage, in list order.
 * multiResolve instead collects every top-level or member symbol in the project that shares the
 * name from getSymbolName. isReferenceTo uses that name-wide set only when the class-scoped lookup
 * finds nothing. Subclasses supply the class name and the list of symbol kinds.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.symbols.objc.OCInstanceVariableSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCObjectType;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IBConnectionReference extends IBReference implements PsiPolyVariantReference {

  /**
   * Outlets may resolve to a property or an instance variable, and properties are tried first
   * because findMemberSymbol walks this list in order.
   */
  protected static final ArrayList<Class<? extends OCSymbol>> OUTLET_RESOLVE_IMAGE = new ArrayList<Class<? extends OCSymbol>>();

  static {
    OUTLET_RESOLVE_IMAGE.add(OCPropertySymbol.class);
    OUTLET_RESOLVE_IMAGE.add(OCInstanceVariableSymbol.class);
  }

  /**
   * Actions resolve only to methods.
   */
  protected static final ArrayList<Class<? extends OCSymbol>> ACTION_RESOLVE_IMAGE = new ArrayList<Class<? extends OCSymbol>>();

  static {
    ACTION_RESOLVE_IMAGE.add(OCMethodSymbol.class);
  }

  public IBConnectionReference(PsiElement element) {
    super(element);
  }

  @Override
  @Nullable
  public OCSymbol resolveToSymbol() {
    OCClassSymbol ocClassSymbol = findTopLevelClass(whereToSearchMember());
    return ocClassSymbol != null ? findMemberSymbol(ocClassSymbol) : null;
  }

  @NotNull
  private Collection<OCSymbol> resolveToMemberSymbols() {
    CommonProcessors.CollectProcessor<OCSymbol> processor = new CommonProcessors.CollectProcessor<OCSymbol>();
    OCGlobalProjectSymbolsCache.processTopLevelAndMemberSymbols(getElement().getProject(), processor, getSymbolName());
    //noinspection ConstantConditions
    return processor.getResults();
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // Uses the name-wide lookup, so several candidates can appear; symbols for which symbolToPsi
    // gives null are dropped.
    Collection<OCSymbol> members = resolveToMemberSymbols();
    List<ResolveResult> results = new ArrayList<ResolveResult>();
    for (OCSymbol member : members) {
      PsiElement psi = symbolToPsi(member);
      if (psi != null) {
        results.add(new PsiElementResolveResult(psi));
      }
    }
    return results.toArray(new ResolveResult[results.size()]);
  }

  @Nullable
  private OCSymbol findMemberSymbol(OCClassSymbol symbolForClass) {
    // Kinds not assignable to OCMemberSymbol are skipped, and the first kind with a match wins:
    // for outlets, a property named "view" is returned before an instance variable of the same
    // name.
    for (Class<? extends OCSymbol> clazz : (List<Class<? extends OCSymbol>>)getResolveImage()) {
      if (OCMemberSymbol.class.isAssignableFrom(clazz)) {
        OCMemberSymbol member = findMemberOfClass((Class<OCMemberSymbol>)clazz, symbolForClass);
        if (member != null) {
          return member;
        }
      }
    }
    return null;
  }

  @Nullable
  private <T extends OCMemberSymbol> T findMemberOfClass(Class<T> clazz, OCClassSymbol symbolForClass) {
    if (symbolForClass == null) return null;
    // Resolves the class type in the class's own file so its members can be enumerated; a type
    // that is not an object type yields null.
    OCType classType = symbolForClass.getType().resolve(new OCResolveContext(symbolForClass.getContainingOCFile()));

    if (classType instanceof OCObjectType) {
      // Keeps only the first member found with the searched name and kind.
      CommonProcessors.FindFirstProcessor<T> processor = new CommonProcessors.FindFirstProcessor<T>();
      ((OCObjectType)classType).processMembers(getSymbolName(), clazz, processor, true, true);
      return processor.getFoundValue();
    }

    return null;
  }

  @Nullable
  private OCClassSymbol findTopLevelClass(final String name) {
    final Ref<OCClassSymbol> classSymbolRef = new Ref<OCClassSymbol>();
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(getElement().getProject(), new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol s) {
        // Skips predefinitions and stops the scan at the first real class symbol with the name by
        // returning false.
        if (s instanceof OCClassSymbol && !s.isPredefinition()) {
          classSymbolRef.set((OCClassSymbol)s);
          return false;
        }
        return true;
      }
    }, name);
    return classSymbolRef.get();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Only symbol declarators can match.
    if (!(element instanceof OCSymbolDeclarator)) return false;
    OCSymbol otherSymbol = ((OCSymbolDeclarator)element).getSymbol();
    OCSymbol actualSymbol = resolveToSymbol();

    // When the class-scoped lookup succeeds, only that symbol is compared; otherwise any project
    // symbol with the same name counts as a match.
    if (actualSymbol != null) {
      return isSameSymbol(otherSymbol, actualSymbol);
    }
    else {
      Collection<OCSymbol> symbols = resolveToMemberSymbols();
      for (OCSymbol symbol : symbols) {
        if (isSameSymbol(symbol, otherSymbol)) return true;
      }
    }
    return false;
  }

  private boolean isSameSymbol(OCSymbol one, OCSymbol another) {
    // The two symbols match when they are equal or when the associated symbol of "another" equals
    // "one", and a null "another" never matches. The two callers pass their arguments in opposite
    // orders: the associated symbol is taken from the resolved symbol in the first branch and from
    // the element's symbol in the loop.
    return another != null && (Comparing.equal(another, one) ||
                               Comparing.equal(another.getAssociatedSymbol(getElement().getProject()), one));
  }

  /**
   * Returns the name of the class whose members are searched, or null when it cannot be
   * determined.
   */
  @Nullable
  protected abstract String whereToSearchMember();
}
