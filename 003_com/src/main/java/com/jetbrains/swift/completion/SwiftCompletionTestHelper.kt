/*
 * Lets tests force which completion kind runs by storing it in the project's user data until the
 * test's disposable is disposed.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key

object SwiftCompletionTestHelper {
    @JvmStatic
    fun setForcedCompletionKind(project: Project, kind: CompletionKind, testRootDisposable: Disposable) {
        project.putUserData(forcedCompletion, kind)
        // Clears the forced kind on disposal so that it does not leak into later tests on the same
        // project.
        Disposer.register(testRootDisposable) {
            project.putUserData(forcedCompletion, null)
        }
    }

    @JvmStatic
    fun getForcedCompletionKind(project: Project): CompletionKind? = project.getUserData(forcedCompletion)

    @JvmStatic
    fun getForcedCompletionKind(parameters: CompletionParameters, completionKind: CompletionKind): Boolean {
        // Compares the stored kind by identity; with nothing stored, this is false for every kind.
        return getForcedCompletionKind(parameters.originalFile.project) === completionKind
    }

    enum class CompletionKind {
        Keyword, Module, Symbol
    }

    private val forcedCompletion = Key.create<CompletionKind>("FORCED_COMPLETION")
}
