package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.processor.SingleItemCollector
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftRequirementInfo

/**
 * Looks up only associated types among the protocol's members. Returns null if none has this name.
 */
internal fun SwiftProtocolSymbol.findAssociatedType(name: String, project: Project): SwiftAssociatedTypeSymbol? {
  val collector = SingleItemCollector(name, SwiftPlace.of(this, project), SwiftDeclarationKind.associatedType.asEnumSet())

  processMembers(collector, ResolveState.initial())
  return collector.foundValue as SwiftAssociatedTypeSymbol?

}

/**
 * Reads what Self must be from a requirement. A Self target gives the expected type. A same-type
 * requirement also works the other way round. Any other requirement gives null.
 */
internal fun SwiftRequirementInfo.inferSelf(): SwiftType? =
  when {
    targetType.reference is SwiftTypeSelfReference -> expectedType
    kind == SwiftRequirementInfo.Kind.sameType && (expectedType.asSwiftClassType() as? SwiftReferenceClassType)?.reference is SwiftTypeSelfReference -> targetType as SwiftType
    else -> null
  }

/**
 * Qualifiers run outermost first, so ("C", ["A", "B"]) matches A.B.C. An unqualified name also
 * matches Self.C.
 */
internal fun SwiftTypeReference.refersTo(name: String, qualifiers: List<String>): Boolean {
  if (text != name) return false
  if (qualifiers.isEmpty()) {
    return qualifier == null || qualifier is SwiftTypeSelfReference
  }

  return qualifier?.refersTo(qualifiers.last(), qualifiers.dropLast(1)) == true
}

/**
 * Calls closure on the receiver first, then on each enclosing generic context outward until one
 * has none.
 */
internal fun SwiftGenericOwnerSymbol.walkGenericContexts(closure: (SwiftGenericOwnerSymbol) -> Unit) {
  closure(this)

  var protocol = genericContext
  while (protocol != null) {
    closure(protocol)

    protocol = protocol.genericContext
  }
}
