/*
 * Checks the lookup from clang `__has_feature` names to a language standard: two C++ feature names
 * map to CPP11 and CPP98, while an Objective-C feature and an unknown name both give UNKNOWN. It
 * also checks membership in `UNSUPPORTED_CLANG_FEATURES` for one listed name and one unlisted
 * name.
 */
package com.jetbrains.objc.workspace.compiler

import com.jetbrains.cidr.lang.OCLanguageStandard
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OCCompilerFeaturesTest {
  @Test
  fun hasFeatureNamesMapToTheirLanguageStandard() {
    assertEquals(OCLanguageStandard.CPP11, OCCompilerFeatures.getFeatureStandard("cxx_constexpr"))
    assertEquals(OCLanguageStandard.CPP98, OCCompilerFeatures.getFeatureStandard("cxx_rtti"))
    assertEquals(OCLanguageStandard.UNKNOWN, OCCompilerFeatures.getFeatureStandard("objc_arc"))
    assertEquals(OCLanguageStandard.UNKNOWN, OCCompilerFeatures.getFeatureStandard("no_such_feature"))
    assertTrue("cxx_constexpr" in OCCompilerFeatures.UNSUPPORTED_CLANG_FEATURES)
    assertFalse("is_base_of" in OCCompilerFeatures.UNSUPPORTED_CLANG_FEATURES)
  }
}
