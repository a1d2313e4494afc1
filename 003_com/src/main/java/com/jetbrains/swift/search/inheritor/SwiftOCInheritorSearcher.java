/*
 * Adds Objective-C classes to a Swift type inheritor search, for the case where the source is a
 * Swift protocol marked as Objective-C visible. Each matching class goes to the consumer, except
 * results that are OCSwiftSymbol instances. The search runs only over a global scope, once Swift
 * files are taken out of it.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.jetbrains.objc.search.OCClassInheritorsSearch;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeUtil;
import com.jetbrains.swift.codeinsight.resolve.searchScope.SwiftScopeUtil;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.ocswift.OCSwiftSymbol;

import org.jetbrains.annotations.NotNull;

public class SwiftOCInheritorSearcher extends QueryExecutorBase<OCClassSymbol, SwiftTypeInheritorsSearch.SearchParameters> {
  @Override
  public void processQuery(@NotNull SwiftTypeInheritorsSearch.SearchParameters parameters, @NotNull Processor<? super OCClassSymbol> consumer) {
    SwiftTypeSymbol symbol = parameters.mySourceSymbol;
    // Classes, structs and protocols not exposed to Objective-C end the query here and add
    // nothing.
    if (!(symbol instanceof SwiftProtocolSymbol) || !SwiftAttributeUtil.isObjc(symbol, parameters.getProject())) {
      return;
    }

    String objcClassName = symbol.getObjcName(parameters.getProject());
    // The Objective-C name is preferred, and the Swift name is the fallback when none is set.
    String baseClassName = objcClassName != null ? objcClassName : symbol.getName();
    // A skipped OCSwiftSymbol returns true, so the search goes on. Any other result returns the
    // consumer's answer, and false stops the search.
    final Processor<OCClassSymbol> ocSwiftSymbolSkipper = s -> s instanceof OCSwiftSymbol || consumer.process(s);
    // Objective-C classes are found in the project's files (a global scope); a local scope holds none.
    if (!(SwiftScopeUtil.excludeSwift(parameters.myScope) instanceof GlobalSearchScope ocScope)) return;
    OCClassInheritorsSearch.search(baseClassName, true, ocScope, parameters.myProject, false).forEach(ocSwiftSymbolSkipper);
  }
}
