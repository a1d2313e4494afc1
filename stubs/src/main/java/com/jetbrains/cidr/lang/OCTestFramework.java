// Stand-in for the C-family engine: a unit-test framework of C-family and Swift code, registered under
// `cidr.lang.testFramework`; found by its class.
package com.jetbrains.cidr.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;
import com.jetbrains.cidr.execution.testing.CidrTestWithScopeElementsFramework;

public abstract class OCTestFramework<T extends CidrTestScopeElement> extends CidrTestWithScopeElementsFramework<T> {
  public static final ExtensionPointName<OCTestFramework<?>> EP_NAME = ExtensionPointName.create("cidr.lang.testFramework");

  private final String myId;

  protected OCTestFramework(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public static <F extends OCTestFramework<?>> F getInstance(Class<F> frameworkClass) {
    for (OCTestFramework<?> framework : EP_NAME.getExtensionList()) {
      if (frameworkClass.isInstance(framework)) return frameworkClass.cast(framework);
    }
    throw new IllegalStateException("Test framework not registered: " + frameworkClass.getName());
  }
}
