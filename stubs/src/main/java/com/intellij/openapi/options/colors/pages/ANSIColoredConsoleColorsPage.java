// Stand-in for the IDE platform: the Console Colors page of the color settings, with the console keys.
package com.intellij.openapi.options.colors.pages;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

public class ANSIColoredConsoleColorsPage implements ColorSettingsPage {
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    return new AttributesDescriptor[]{
      new AttributesDescriptor("Console//Standard output", ConsoleViewContentType.NORMAL_OUTPUT_KEY),
      new AttributesDescriptor("Console//Error output", ConsoleViewContentType.ERROR_OUTPUT_KEY),
      new AttributesDescriptor("Console//User input", ConsoleViewContentType.USER_INPUT_KEY),
    };
  }
}
