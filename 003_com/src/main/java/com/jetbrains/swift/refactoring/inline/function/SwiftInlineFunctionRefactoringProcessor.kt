package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.refactoring.inline.SwiftInlineRefactoringProcessor

/**
 * Function-specific entry to the shared inline processor. The constructor is private and the last
 * argument is always null.
 */
class SwiftInlineFunctionRefactoringProcessor private constructor(refactoring: SwiftInlineFunctionRefactoring,
                                                                  inlineThisOnly: Boolean,
                                                                  deleteAfter: Boolean,
                                                                  kind: String,
                                                                  editor: Editor,
                                                                  project: Project) : SwiftInlineRefactoringProcessor(refactoring, inlineThisOnly, deleteAfter, kind, editor, project, null)
