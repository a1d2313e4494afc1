/*
 * Holds a test class and method for a test scope and converts it to and from a "Class/method"
 * string. The scope keeps whether the method was written with a trailing "()", so toString
 * reproduces it, e.g. "FooTests/testBar()" parses to FooTests, testBar and parens true, and prints
 * back unchanged.
 */
package com.jetbrains.cidr.execution.testing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitTestScopeElement extends CidrTestScopeElementImpl {
  private boolean hasParens;

  public OCUnitTestScopeElement(@Nullable String testClass, @Nullable String testMethod) {
    this(testClass, testMethod, false);
  }

  public OCUnitTestScopeElement(@Nullable String testClass, @Nullable String testMethod, boolean parens) {
    super(testClass, testMethod);
    this.hasParens = parens;
  }

  public static OCUnitTestScopeElement fromString(@NotNull String id) {
    // Only the first two parts of the split are used; anything after a second "/" is ignored.
    String[] splitStrings = id.split("/");
    String test = splitStrings[0].trim();
    boolean hasParens = false;
    if (splitStrings.length == 1) {
      return new OCUnitTestScopeElement(test, null);
    }
    String method = splitStrings[1].trim();
    if (method.endsWith("()")) {
      method = method.substring(0, method.length() - 2);
      hasParens = true;
    }
    return new OCUnitTestScopeElement(test, method, hasParens);
  }

  @Override
  public String toString() {
    // A missing class stands for the scope covering all tests.
    if (myTestClass == null) {
      return "All";
    }
    if (myTestMethod == null) {
      return myTestClass;
    }
    return myTestClass + "/" + myTestMethod + (hasParens ? "()" : "");
  }
}
