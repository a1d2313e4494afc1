package com.jetbrains.objc;

import java.util.Arrays;
import java.util.List;

public class CLanguageKindProvider extends OCLanguageKindProvider {

  @Override
  protected List<OCLanguageKind> getLanguageKinds() {

    // Offers every CLanguageKind constant, in declaration order.
    return Arrays.asList(CLanguageKind.values());
  }
}
