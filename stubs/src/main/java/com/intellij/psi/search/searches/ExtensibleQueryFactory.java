// Stand-in for the IDE platform: a query factory whose executors are the ones registered here plus the extensions of
// its extension point in plugin.xml (e.g. `referencesSearch`, `definitionsScopedSearch`).
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.QueryExecutor;
import com.intellij.util.QueryFactory;

import java.util.ArrayList;
import java.util.List;

public class ExtensibleQueryFactory<Result, Parameters> extends QueryFactory<Result, Parameters> {
  private final ExtensionPointName<QueryExecutor<Result, Parameters>> myEpName;

  protected ExtensibleQueryFactory() {
    this((ExtensionPointName<?>)null);
  }

  protected ExtensibleQueryFactory(String epNamespace) {
    this((ExtensionPointName<?>)null);
  }

  @SuppressWarnings("unchecked")
  protected ExtensibleQueryFactory(ExtensionPointName<?> epName) {
    myEpName = (ExtensionPointName<QueryExecutor<Result, Parameters>>)epName;
  }

  @Override
  public List<QueryExecutor<Result, Parameters>> getExecutors() {
    if (myEpName == null) return super.getExecutors();
    List<QueryExecutor<Result, Parameters>> result = new ArrayList<>(super.getExecutors());
    result.addAll(myEpName.getExtensionList());
    return result;
  }
}
