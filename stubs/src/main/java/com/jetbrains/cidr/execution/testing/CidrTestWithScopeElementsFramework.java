// Stand-in for the C-family engine: a test framework whose tests are found as scope elements.
package com.jetbrains.cidr.execution.testing;

public abstract class CidrTestWithScopeElementsFramework<T extends CidrTestScopeElement> {
}
