/*
 * Rebuilds the text of a Swift type from its PSI type elements instead of copying the element's
 * raw source. print hands an element to the single inner Visitor. Each visit method appends its
 * own keywords and punctuation to the caller's StringBuilder and sends child elements back through
 * the same visitor, so nested types such as optionals of tuples of generic types come out in
 * source order. The buffer is only ever appended to; the caller owns it and reads the result
 * afterwards.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftAnyTypeElement
import com.jetbrains.swift.psi.SwiftArrayDictionaryTypeElement
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeQualifier
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftCustomAttribute
import com.jetbrains.swift.psi.SwiftEllipsisTypeElement
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement
import com.jetbrains.swift.psi.SwiftInoutIsolatedTypeElement
import com.jetbrains.swift.psi.SwiftMetaTypeElement
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftSomeTypeElement
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.SwiftVisitor

/**
 * SwiftTypeReferenceHolderPrinter prints a presentation of type elements instead of their raw file text.
 **/
class SwiftTypeReferenceHolderPrinter(@NlsSafe private val buffer: StringBuilder) {

  private val visitor = Visitor()

  fun print(typeElement: PsiElement) {
    typeElement.accept(visitor)
  }

  /**
   * Appends the elements with separator between them and none after the last; an empty list
   * appends nothing. The check against the last element uses identity (!==), so the separator is
   * skipped only after the final entry.
   */
  private fun printListWithSeparator(list: List<SwiftTypeElement>, separator: @NlsSafe String) {
    if (list.isEmpty()) return

    val lastGeneric = list.last()
    list.forEach {
      it.accept(visitor)
      if (it !== lastGeneric) {
        buffer.append(separator)
      }
    }
  }

  /**
   * It is an inner class so every visit method writes to the outer buffer and can reuse
   * printListWithSeparator.
   */
  private inner class Visitor : SwiftVisitor() {

    override fun visitReferenceTypeElement(o: SwiftReferenceTypeElement) {
      printTypeReferenceHolder(o)
    }

    override fun visitAttributeQualifier(o: SwiftAttributeQualifier) {
      printTypeReferenceHolder(o)
    }

    override fun visitCustomAttribute(o: SwiftCustomAttribute) {
      printTypeReferenceHolder(o)
    }

    /**
     * Prints a name that may be qualified and generic: the qualifier is printed first by recursion
     * and followed by a dot, then the name, then any generic arguments in angle brackets. For
     * example, qualifier Outer, name Box and arguments Int and String give "Outer.Box<Int,
     * String>".
     */
    fun <T : SwiftTypeReferenceHolder<T>> printTypeReferenceHolder(o: SwiftTypeReferenceHolder<T>) {
      o.qualifier?.apply {
        accept(this@Visitor)
        buffer.append('.')
      }
      buffer.append(o.name)
      o.genericArgumentClause?.run {
        buffer.append('<')
        printListWithSeparator(typeElementList, ", ")
        buffer.append('>')
      }
    }

    /**
     * Output order is attributes, then the parameter domain, then the async/throws text with no
     * space added here, then " -> " and the result type. If the result element is null, the text
     * ends in " -> ".
     */
    override fun visitFunctionTypeElement(o: SwiftFunctionTypeElement) {
      o.attributes?.accept(this)
      o.domain.accept(this)
      o.asyncThrowsClause?.apply {
        buffer.append(SwiftPresentationUtil.getAsyncThrowsText(asyncThrowsKind))
      }
      buffer.append(" -> ")
      o.image?.accept(this)
    }

    override fun visitAttributes(o: SwiftAttributes) {
      // Each attribute is followed by a space, the last one included, which keeps it apart from
      // the type printed after it.
      o.attributeList.forEach {
        it.accept(this)
        buffer.append(" ")
      }
    }

    override fun visitAttribute(o: SwiftAttribute) {
      buffer.append("@").append(o.name)
      o.argument?.let {
        buffer.append("(").append(it).append(")")
      }
    }

    /**
     * With only a key element this prints an array such as "[Int]"; when isDictionary is set, the
     * value follows after ": ", as in "[String: Int]".
     */
    override fun visitArrayDictionaryTypeElement(o: SwiftArrayDictionaryTypeElement) {
      buffer.append('[')
      o.keyTypeElement?.accept(this)
      if (o.isDictionary) {
        buffer.append(": ")
        o.valueTypeElement?.accept(this)
      }
      buffer.append(']')
    }

    override fun visitImplicitlyUnwrappedOptionalTypeElement(o: SwiftImplicitlyUnwrappedOptionalTypeElement) {
      o.component.accept(this)
      buffer.append('!')
    }

    /**
     * Both modifiers can be printed, with inout always first, e.g. "inout isolated T".
     */
    override fun visitInoutIsolatedTypeElement(o: SwiftInoutIsolatedTypeElement) {
      if (o.isInout) {
        buffer.append("inout ")
      }
      if (o.isIsolated) {
        buffer.append("isolated ")
      }
      o.component?.accept(this)
    }

    /**
     * Prints the component, a dot and the source text of the name element, e.g. "T.Type".
     */
    override fun visitMetaTypeElement(o: SwiftMetaTypeElement) {
      o.component.accept(this)
      buffer.append('.')
      buffer.append(o.nameElement.text)
    }

    override fun visitOptionalTypeElement(o: SwiftOptionalTypeElement) {
      o.component.accept(this)
      buffer.append('?')
    }

    override fun visitProtocolCompositionTypeElement(o: SwiftProtocolCompositionTypeElement) {
      printListWithSeparator(o.referenceTypeElementList, " & ")
    }

    /**
     * Named items print as "name: type", and items are separated by ", ". For example, items x:
     * Int and an unnamed String give "(x: Int, String)", and no items give "()". Here the last
     * item is found with != (equality), not identity.
     */
    override fun visitTupleTypeElement(o: SwiftTupleTypeElement) {
      buffer.append('(')
      o.items.apply {
        if (isNotEmpty()) {
          val last = last()
          forEach {
            it.name?.let { name ->
              buffer.append(name)
              buffer.append(": ")
            }
            it.typeElement.accept(this@Visitor)
            if (last != it) {
              buffer.append(", ")
            }
          }
        }
      }
      buffer.append(')')
    }

    /**
     * A variadic component prints as, for example, "Int...".
     */
    override fun visitEllipsisTypeElement(o: SwiftEllipsisTypeElement) {
      o.component.accept(this)
      buffer.append("...")
    }

    /**
     * The keyword and its space are written even when the component is null.
     */
    override fun visitSomeTypeElement(o: SwiftSomeTypeElement) {
      buffer.append("some").append(" ")
      o.component?.accept(this)
    }

    override fun visitAnyTypeElement(o: SwiftAnyTypeElement) {
      buffer.append("any").append(" ")
      o.component?.accept(this)
    }
  }

}
