package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.refactoring.inline.SwiftInlineDeclarationKind
import com.jetbrains.swift.refactoring.inline.SwiftInlineRefactoringProcessor

/**
 * Function-specific entry to the shared inline processor, created by the options dialog. The last
 * argument is always null.
 */
class SwiftInlineFunctionRefactoringProcessor constructor(refactoring: SwiftInlineFunctionRefactoring,
                                                                  inlineThisOnly: Boolean,
                                                                  deleteAfter: Boolean,
                                                                  kind: SwiftInlineDeclarationKind,
                                                                  editor: Editor,
                                                                  project: Project) : SwiftInlineRefactoringProcessor(refactoring, inlineThisOnly, deleteAfter, kind, editor, project, null)
