// Stand-in for the C-family engine: the producer of test run configurations from a place in the code (registered
// under `com.intellij.runConfigurationProducer`) for one test framework: the test object at the place, when the place's
// file can use the framework.
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.Location;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.OCTestFramework;

public abstract class OCAbstractRunConfigurationProducer {
  private final OCTestFramework<?> myFramework;

  protected OCAbstractRunConfigurationProducer(OCTestFramework<?> framework) {
    myFramework = framework;
  }

  public OCTestFramework<?> getFramework() {
    return myFramework;
  }

  /** Whether the file of the place can hold tests of the framework. */
  protected boolean containingFileCanUseFramework(PsiElement context) {
    return true;
  }

  protected abstract CidrTestScopeElement findTestObject(Location location);

  /** The test object a configuration made at the place would run; null when the place holds none of the framework's. */
  public CidrTestScopeElement findTestObjectAt(Location location) {
    PsiElement element = location.getPsiElement();
    return element != null && containingFileCanUseFramework(element) ? findTestObject(location) : null;
  }
}
