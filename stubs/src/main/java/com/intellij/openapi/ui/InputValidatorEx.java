// Stand-in for the IDE platform: an input validator that explains what is wrong.
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);

  /** Text is taken where there is nothing wrong with it. */
  @Override
  default boolean checkInput(String inputString) {
    return getErrorText(inputString) == null;
  }
}
