// Stand-in for the IDE platform: an input validator that explains what is wrong.
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);
}
