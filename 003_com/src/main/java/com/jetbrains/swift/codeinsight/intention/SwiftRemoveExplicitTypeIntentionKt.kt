/*
 * An annotation counts as mandatory only inside a variable declaration without an initializer,
 * where Swift cannot infer the type; everywhere else this is false.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftVariableDeclaration

internal fun SwiftTypeAnnotation.isMandatory(): Boolean {
  return PsiTreeUtil.getParentOfType(this, SwiftVariableDeclaration::class.java)?.let {
    PsiTreeUtil.findChildOfType(it, SwiftInitializer::class.java) == null
  } ?: false
}
