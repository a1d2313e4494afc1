/*
 * Orders chooser objects by their symbols' offsets, ascending, through compareValues; sortGroup
 * uses it inside each containing type.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import java.util.Comparator

class OffsetComparator : Comparator<SwiftMemberChooserObject> {
    override fun compare(a: SwiftMemberChooserObject, b: SwiftMemberChooserObject): Int =
        compareValues(a.symbol.offset, b.symbol.offset)
}
