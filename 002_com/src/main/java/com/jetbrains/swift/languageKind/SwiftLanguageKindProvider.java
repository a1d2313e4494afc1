/*
 * Reports Swift as the only language kind this provider supplies, by returning a one-element list
 * that holds the SWIFT constant.
 */
package com.jetbrains.swift.languageKind;

import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKindProvider;

import java.util.Collections;
import java.util.List;

public class SwiftLanguageKindProvider extends OCLanguageKindProvider {
  @Override
  protected List<OCLanguageKind> getLanguageKinds() {
    return Collections.<OCLanguageKind>singletonList(SwiftLanguageKind.SWIFT);
  }
}
