/*
 * Registers the Swift language kind by returning a one-element list holding its shared instance.
 */
package com.jetbrains.swift.languageKind;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKindProvider;

import java.util.Collections;
import java.util.List;

public class SwiftLanguageKindProvider extends OCLanguageKindProvider {
  @Override
  protected List<OCLanguageKind> getLanguageKinds() {
    return Collections.singletonList(SwiftLanguageKind.INSTANCE);
  }
}
