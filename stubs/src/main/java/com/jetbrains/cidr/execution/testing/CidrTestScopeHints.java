// Stand-in for the C-family engine (test run configurations): the labels and hints a test framework shows in its scope fields.
package com.jetbrains.cidr.execution.testing;

public interface CidrTestScopeHints {
  String getSuitePlaceholder();

  String getSuitesTipMessage();

  String getTestFieldLabelName();

  String getSuiteFieldLabelName();

  String getAllTestsMessage();
}
