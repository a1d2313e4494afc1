/*
 * Offers every C language kind constant as the language kinds of this provider.
 */
package com.jetbrains.objc;

import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKindProvider;

import java.util.Arrays;
import java.util.List;

public class CLanguageKindProvider extends OCLanguageKindProvider {

  @Override
  protected List<OCLanguageKind> getLanguageKinds() {

    // Constants added to the enum are included automatically.
    return Arrays.asList(CLanguageKind.values());
  }
}
