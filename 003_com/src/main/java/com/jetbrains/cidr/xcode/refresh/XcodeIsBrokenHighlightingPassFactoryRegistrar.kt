/*
 * Registers the broken-Xcode pass factory with each project's highlighting pass registrar.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.project.Project

class XcodeIsBrokenHighlightingPassFactoryRegistrar : TextEditorHighlightingPassFactoryRegistrar {

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // The factory is placed at the FIRST anchor, with -1 as anchor pass id and false for both
    // flags.
    registrar.registerTextEditorHighlightingPass(
      XcodeIsBrokenHighlightingPassFactory(),
      TextEditorHighlightingPassRegistrar.Anchor.FIRST,
      -1,
      false,
      false
    )
  }
}
