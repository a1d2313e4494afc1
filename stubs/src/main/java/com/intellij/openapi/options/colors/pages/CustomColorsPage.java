// Stand-in for the IDE platform: the page of the custom file types' colors (no custom file types here: no keys).
package com.intellij.openapi.options.colors.pages;

import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

public class CustomColorsPage implements ColorSettingsPage {
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    return new AttributesDescriptor[0];
  }
}
