/*
 * Holds the state of one Generate Getters/Setters run on a C++ class. The class and the caret
 * element go to the base context, and the mode decides which accessors to make.
 * getMemberCandidates offers the fields to choose from, and needGetter and needSetter answer from
 * the mode alone.
 */
package com.jetbrains.objc.generate.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What Generate Getters/Setters works on: a C++ class, the caret's element and which accessors each field gets. */
public class OCGenerateGetterSetterContext extends OCCppActionContext<OCStructSymbol, OCDeclaratorSymbol> {
  public enum Mode { GETTER, SETTER, GETTER_AND_SETTER }

  private final Mode myMode;

  public OCGenerateGetterSetterContext(OCStructSymbol parent, PsiElement context, Mode mode) {
    super(parent, context);
    myMode = mode;
  }

  /** The class's non-static fields. */
  @Override
  public Collection<OCDeclaratorSymbol> getMemberCandidates() {
    final List<OCDeclaratorSymbol> candidates = new ArrayList<OCDeclaratorSymbol>();
    // The callback always returns true, so processing goes on over every field of the class.
    myParent.processFields(symbol -> {
      if (!symbol.isStatic()) candidates.add(symbol);
      return true;
    });
    return candidates;
  }

  public boolean needGetter(OCDeclaratorSymbol field) {
    // GETTER and GETTER_AND_SETTER need a getter, whatever the field.
    return myMode != Mode.SETTER;
  }

  public boolean needSetter(OCDeclaratorSymbol field) {
    // SETTER and GETTER_AND_SETTER need a setter, whatever the field.
    return myMode != Mode.GETTER;
  }
}
