// Stand-in for the IDE platform: a query factory whose executors come from an extension point (registered here directly).
package com.intellij.psi.search.searches;

import com.intellij.util.QueryFactory;

public class ExtensibleQueryFactory<Result, Parameters> extends QueryFactory<Result, Parameters> {
  protected ExtensibleQueryFactory() {
  }

  protected ExtensibleQueryFactory(String epNamespace) {
  }

  protected ExtensibleQueryFactory(com.intellij.openapi.extensions.ExtensionPointName<?> epName) {
  }
}
