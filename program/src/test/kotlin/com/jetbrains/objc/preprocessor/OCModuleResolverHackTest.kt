/*
 * Checks that module import name parts become header paths, read once through `getPathAndDispose`:
 * a single part X gives X/X.h, and parts Module then Sub give Module/Sub.h.
 */
package com.jetbrains.objc.preprocessor

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OCModuleResolverHackTest {
  @Test
  fun moduleImportsBecomeUmbrellaAndSubmoduleHeaderPaths() {
    val single = OCModuleResolverHack()
    single.learnNamePart("Foundation")
    assertEquals("Foundation/Foundation.h", single.getPathAndDispose())

    val nested = OCModuleResolverHack()
    nested.learnNamePart("UIKit")
    nested.learnNamePart("UIView")
    assertEquals("UIKit/UIView.h", nested.getPathAndDispose())
  }
}
