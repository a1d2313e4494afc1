// Stand-in for the IDE platform: the Debugger page of the color settings (no debugger attribute keys here).
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

public class DebuggerColorsPage implements ColorSettingsPage {
  @Override
  public AttributesDescriptor[] getAttributeDescriptors() {
    return new AttributesDescriptor[0];
  }
}
