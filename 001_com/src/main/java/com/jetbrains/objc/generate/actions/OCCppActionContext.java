/*
 * Builds, for C++ code-generation actions, a map from each candidate member to its enclosing
 * symbol, and then from each of that symbol's ancestors to its own parent. A member with no parent
 * is attached to a global-namespace symbol, but only when the container can name its file.
 */
package com.jetbrains.objc.generate.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.generate.actions.OCActionContext;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceLikeSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCNamespaceSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class OCCppActionContext<P extends OCMembersContainer, M extends OCSymbolWithQualifiedName<?>>
    extends OCActionContext<P, M> {

  public OCCppActionContext(P parent, PsiElement context) {
    super(parent, context);
  }

  @Override
  public Map<OCSymbol, OCSymbol> createParentsMap(Collection<M> candidates) {
    Map<OCSymbol, OCSymbol> parentsMap = new HashMap<OCSymbol, OCSymbol>();
    final OCNamespaceSymbol globalNamespace;
    // Only a container that can provide its file yields a global namespace; otherwise parentless
    // members get no entry in the map.
    if (myParent instanceof OCNamespaceLikeSymbol.FileSymbolsProvider) {
      globalNamespace = OCNamespaceSymbol.createGlobalNamespaceSymbol(((OCNamespaceLikeSymbol.FileSymbolsProvider)myParent).getFile());
    }
    else {
      globalNamespace = null;
    }

    for (OCSymbolWithQualifiedName fun : candidates) {
      OCSymbolWithQualifiedName parent = fun;
      if (fun.getParent() != null) {
        // The walk ends when a symbol's parent is null, so the outermost ancestor is stored with a
        // null value. An ancestor shared by several candidates is written again with the same
        // parent.
        while (parent != null) {
          parentsMap.put(parent, (OCSymbol)parent.getParent());
          parent = (OCSymbolWithQualifiedName)parent.getParent();
        }
        continue;
      }

      if (globalNamespace != null) {
        parentsMap.put(fun, globalNamespace);
      }
    }
    return parentsMap;
  }
}
