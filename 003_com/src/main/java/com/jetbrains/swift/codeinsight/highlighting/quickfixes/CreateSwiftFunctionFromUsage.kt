/*
 * Specializes callable creation for methods, local functions and global functions. It refuses a
 * call named init. The return type comes from the type expected at the call site, and a protocol
 * target gets a requirement without a body. After the template, body text is inserted into the
 * declaration's document.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

/**
 * Creates a method, local or global function
 * based on its usage in the program.
 */
abstract class CreateSwiftFunctionFromUsage(referenceElement: SwiftCallExpression, name: String, kind: SwiftDeclarationKind) :
  CreateSwiftCallableDeclarationFixBase<SwiftFunctionDeclaration>(referenceElement, name, kind) {

  init {
    OCLog.LOG.assertTrue(kind == SwiftDeclarationKind.method ||
                         kind == SwiftDeclarationKind.localFunction ||
                         kind == SwiftDeclarationKind.globalFunction)
  }

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // This repeats the base local-context check, so the init test below is only reached when a
    // local context exists.
    if (kind == SwiftDeclarationKind.localFunction) {
      if (getLocalContext(referenceElement) == null) return false
    }
    // A call named init is never turned into a function.
    if (name == "init") {
      return false
    }
    return super.isAvailable(project, editor, file)
  }

  override fun createDeclaration(targetLevel: PsiElement, call: SwiftCallExpression): SwiftFunctionDeclaration? {
    // For let x: Int = foo() the result type is Int; if there is no expected type, or it equals
    // Void in the call's context, no return type is written.
    val resultType = getExpectedType().takeUnless { it == null || it.equalsInContext(SwiftType.VOID, SwiftContext.of(call)) }
    val function = SwiftPsiElementFactory.getInstance(targetLevel).createFunction(name, resultType, targetLevel)
    // Protocol members are requirements only, so the generated body is dropped.
    if (targetLevel is SwiftProtocolDeclaration) {
      function.codeBlock?.delete()
    }
    return function
  }

  override val templateMessage: String
    get() = SwiftBundle.message("create.from.usage.create.function.command")

  override fun updateBodyAfterTemplate(callable: SwiftFunctionDeclaration) {
    val document = callable.containingFile.viewProvider.document
    // Runs both after the live template and in preview, through the base class hooks.
    SwiftCreateFromUsageUtils.insertBodyText(callable, document)
  }
}
