/*
 * Keeps a SwiftType property in step with a type editor's text. On each document change it
 * reparses the fragment, reads the type and refreshes the dialog's signature.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.swift.psi.SwiftTypeFragment
import com.jetbrains.swift.psi.impl.SwiftCodeFragment
import com.jetbrains.swift.psi.types.SwiftType
import kotlin.reflect.KMutableProperty0

class TypeEditorDocumentListener(private val documentManager: PsiDocumentManager,
                                 private val fragment: SwiftCodeFragment,
                                 private val allowEllipsis: Boolean,
                                 private val value: KMutableProperty0<SwiftType>,
                                 private val dialog: SwiftChangeInfoDialog) : DocumentListener {

  override fun documentChanged(event: DocumentEvent) {
    // Committing makes the fragment's PSI match the edited text before firstChild is read.
    documentManager.commitDocument(event.document)
    val typeFragment = fragment.firstChild as? SwiftTypeFragment
    // Falls back to SwiftType.UNKNOWN when the text does not parse as a type fragment;
    // allowEllipsis is passed through to the type lookup.
    val type = typeFragment?.getType(allowEllipsis) ?: SwiftType.UNKNOWN
    value.set(type)
    dialog.updateSignature()
  }
}
