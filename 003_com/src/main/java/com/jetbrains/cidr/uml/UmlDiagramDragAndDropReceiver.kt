/*
 * Extension contract for turning a dropped object into a diagram seed.
 */
package com.jetbrains.cidr.uml

interface UmlDiagramDragAndDropReceiver<Receivable : Any> {
  fun asReceivable(dragAndDropValue: Any): Receivable?
  fun receive(receivable: Receivable): UmlDiagramSeed
}
