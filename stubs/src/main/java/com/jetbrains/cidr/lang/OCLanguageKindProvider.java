// Stand-in for the C-family engine: contributes language kinds through an extension point.
package com.jetbrains.cidr.lang;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.ArrayList;
import java.util.List;

public abstract class OCLanguageKindProvider {
  public static final ExtensionPointName<OCLanguageKindProvider> EP_NAME = ExtensionPointName.create("cidr.lang.languageKindProvider");

  protected abstract List<OCLanguageKind> getLanguageKinds();

}
