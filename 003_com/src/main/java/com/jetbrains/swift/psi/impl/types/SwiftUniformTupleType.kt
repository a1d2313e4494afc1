/*
 * Represents a tuple whose items all share one type and sit at evenly spaced offsets, keeping only
 * the first item symbol, the item count and the stride instead of a full item list. tryToCreate
 * checks a candidate list and builds an instance only when the list fits that shape. get then
 * rebuilds any item from the first item's props and type.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousFirstTupleTypeItemSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolImpl

class SwiftUniformTupleType : SwiftAbstractTupleType {

    private lateinit var first: SwiftAnonymousFirstTupleTypeItemSymbol
    private var itemCount: Int = 0
    private var stride: Int = 0

    override fun getItems(): List<SwiftSequencedType.Item> {
        // Items past index 0 are created anew by get on every call, so each call returns fresh
        // objects for them.
        return (0 until itemCount()).map {get(it)}
    }

    override fun itemCount(): Int {
        return itemCount
    }

    override fun get(index: Int): SwiftSequencedType.Item {
        if (index == 0) {
            return first
        }
        // Each rebuilt item copies the first item's props and type, so all items report the same
        // type.
        val swiftTupleTypeItemSymbol = SwiftTupleTypeItemSymbolImpl(SymbolProps(first), null, first.swiftType, index)
        // The offset grows linearly, e.g. stride 8 and index 3 give 24.
        swiftTupleTypeItemSymbol.updateOffset(0, stride * index)
        return swiftTupleTypeItemSymbol
    }

    @Deprecated("for serialization only")
    constructor()

    private constructor(
        items: List<SwiftSequencedType.Item>,
        producer: SwiftTupleType.Producer,
        attributes: SwiftTypeAttributesInfo,
        stride: Int
    ) : super(producer, attributes) {
        // Only tryToCreate calls this, and it has already checked this cast and that the list is
        // not empty.
        first = items.first() as SwiftAnonymousFirstTupleTypeItemSymbol
        itemCount = items.size
        this.stride = stride
    }

    override fun resolveType(): SwiftType {
        return this
    }

    companion object {
        /**
         * Lists shorter than this make tryToCreate return null.
         */
        private const val MIN_SIZE = 4

        /**
         * Only matches nested optionals or simple reference class types with equal references; any
         * other pair counts as unequal and blocks creation.
         */
        private fun fastCheckEquals(l: SwiftType, r: SwiftType): Boolean {
            if (l is SwiftOptionalType && r is SwiftOptionalType) {
                return fastCheckEquals(l.component, r.component)
            }
            if (l is SwiftSimpleReferenceClassTypeImpl && r is SwiftSimpleReferenceClassTypeImpl) {
                return l.reference == r.reference
            }
            return false
        }

        fun tryToCreate(
            items: List<SwiftSequencedType.Item>,
            producer: SwiftTupleType.Producer,
            attributes: SwiftTypeAttributesInfo
        ): SwiftUniformTupleType? {
            if (items.size < MIN_SIZE) {
                return null
            }

            val first = items.first() as? SwiftAnonymousFirstTupleTypeItemSymbol ?: return null
            val firstType = first.swiftType
            val second = items[1] as? SwiftAnonymousFirstTupleTypeItemSymbol ?: return null
            if (!fastCheckEquals(firstType, second.swiftType)) {
                return null
            }
            // For example, offsets 0 and 8 give stride 8, and each later item must then sit
            // exactly 8 past the one before it.
            val stride = second.offset - first.offset

            var prevOffset = second.offset
            for (item in items.drop(2)) {
                item as? SwiftAnonymousFirstTupleTypeItemSymbol ?: return null
                if (item.offset - prevOffset != stride) {
                    return null
                }
                if (!fastCheckEquals(firstType, item.swiftType)) {
                    return null
                }
                prevOffset = item.offset
            }

            return SwiftUniformTupleType(items, producer, attributes, stride)
        }
    }
}
