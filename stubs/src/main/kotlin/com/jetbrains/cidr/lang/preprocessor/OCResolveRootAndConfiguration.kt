// Stand-in for the C-family engine: the configuration, language and root file an include is resolved for.
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

data class OCResolveRootAndConfiguration(
  val configuration: OCResolveConfiguration?,
  val languageKind: OCLanguageKind?,
  val rootFile: VirtualFile?,
) {
  /** The language the include is resolved in. */
  val kind: OCLanguageKind? get() = languageKind
}
