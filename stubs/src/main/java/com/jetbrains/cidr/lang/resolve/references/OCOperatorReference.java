// Stand-in for the C-family engine: the reference of an operator use to the C++ operator functions it calls.
package com.jetbrains.cidr.lang.resolve.references;

import com.intellij.psi.PsiReference;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collection;

public interface OCOperatorReference extends PsiReference {
  /** The operator functions the use resolves to (none for a built-in operator). */
  Collection<OCSymbol> resolveToSymbols();
}
