/*
 * Looks up receivers registered under the cidr.uml.dragAndDropReceiver extension point and hands a
 * dropped value to the first one that accepts it.
 */
package com.jetbrains.cidr.uml

import com.intellij.openapi.extensions.ExtensionPointName

object UmlDiagramDragAndDropReceiverProvider {
  private val extensionPointName = ExtensionPointName.create<UmlDiagramDragAndDropReceiver<*>>("cidr.uml.dragAndDropReceiver")

  fun canReceive(dragAndDropValue: Any): Boolean = extensionPointName.lazySequence().any { it.asReceivable(dragAndDropValue) != null }

  fun tryToReceive(dragAndDropValue: Any): UmlDiagramSeed? = extensionPointName.lazySequence().firstNotNullOfOrNull {
    tryToReceive(it, dragAndDropValue)
  }

  /**
   * The generic helper binds the receiver's type parameter, so the value from asReceivable can be
   * passed to receive.
   */
  private fun <T : Any> tryToReceive(receiver: UmlDiagramDragAndDropReceiver<T>, dragAndDropValue: Any): UmlDiagramSeed? =
    receiver.asReceivable(dragAndDropValue)?.let(receiver::receive)
}
