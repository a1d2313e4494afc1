// Stand-in for the C-family engine: the Objective-C classes and protocols that name a given one as their superclass or
// protocol. The engine's symbol index answers through registered executors; none index C-family files here.
package com.jetbrains.cidr.lang.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;

public class OCDirectInheritorsSearch extends QueryFactory<OCClassSymbol, OCDirectInheritorsSearch.SearchParameters> {
  public static final OCDirectInheritorsSearch INSTANCE = new OCDirectInheritorsSearch();

  public static final class SearchParameters {
    private final String myClassName;
    private final GlobalSearchScope myScope;
    private final Project myProject;
    private final boolean myProtocol;
    private final boolean myPreferImplementations;

    public SearchParameters(String className, GlobalSearchScope scope, Project project, boolean protocol, boolean preferImplementations) {
      myClassName = className;
      myScope = scope;
      myProject = project;
      myProtocol = protocol;
      myPreferImplementations = preferImplementations;
    }

    public String getClassName() {
      return myClassName;
    }

    public GlobalSearchScope getScope() {
      return myScope;
    }

    public Project getProject() {
      return myProject;
    }

    /** The name is a protocol's (its adopters are wanted) rather than a class's (its subclasses). */
    public boolean isProtocol() {
      return myProtocol;
    }

    /** The class or protocol of the name, looked up among the project's Objective-C symbols; null when none is indexed. */
    public OCClassSymbol getSymbol() {
      OCClassSymbol[] found = {null};
      com.jetbrains.cidr.lang.symbols.symtable.OCGlobalProjectSymbolsCache.processTopLevelSymbols(myProject, symbol -> {
        if (!(symbol instanceof OCClassSymbol) || (symbol instanceof com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol) != myProtocol) return true;
        found[0] = (OCClassSymbol)symbol;
        return false;
      }, myClassName);
      return found[0];
    }

    public boolean isPreferImplementations() {
      return myPreferImplementations;
    }
  }

  public static Query<OCClassSymbol> search(String className, GlobalSearchScope scope, Project project, boolean protocol,
                                            boolean preferImplementations) {
    return INSTANCE.createQuery(new SearchParameters(className, scope, project, protocol, preferImplementations));
  }
}
