/*
 * Serves as the action context for generating a class constructor. Its member candidates are the
 * class's non-static fields, gathered anew on each call. It holds one collection of constructors
 * per base class, as given at construction, plus a chosen list of base constructors stored
 * separately through the setter.
 */
package com.jetbrains.objc.generate.actions;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCGenerateConstructorContext extends OCCppActionContext<OCStructSymbol, OCDeclaratorSymbol> {
  /**
   * Null until setBaseConstructors is called; the constructor leaves it unset.
   */
  private List<OCFunctionSymbol> baseConstructors;
  /**
   * Holds the list passed to the constructor as it is, one collection per base class.
   */
  private List<Collection<OCFunctionSymbol>> allBaseConstructors;

  public OCGenerateConstructorContext(OCStructSymbol parent, PsiElement context, List<Collection<OCFunctionSymbol>> baseConstructors) {
    super(parent, context);
    allBaseConstructors = baseConstructors;
  }

  public List<OCFunctionSymbol> getBaseConstructors() {
    return baseConstructors;
  }

  public void setBaseConstructors(List<OCFunctionSymbol> baseConstructors) {
    this.baseConstructors = baseConstructors;
  }

  public List<Collection<OCFunctionSymbol>> getAllBaseConstructors() {
    return allBaseConstructors;
  }

  @NotNull
  @Override
  public Collection<OCDeclaratorSymbol> getMemberCandidates() {
    final List<OCDeclaratorSymbol> candidates = new ArrayList<OCDeclaratorSymbol>();
    myParent.processFields(new Processor<OCDeclaratorSymbol>() {
      @Override
      public boolean process(OCDeclaratorSymbol symbol) {
        // Static fields are skipped, and returning true keeps the processor going over every
        // field.
        if (!symbol.isStatic()) {
          candidates.add(symbol);
        }
        return true;
      }
    });
    return candidates;
  }
}
