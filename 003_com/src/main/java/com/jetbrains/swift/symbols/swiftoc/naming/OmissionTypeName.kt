/*
 * Describes a type by a name, an optional collection element name and a set of flags marking
 * default-argument, Boolean and function types. The flag accessors only read the set, and
 * withDefaultArgument builds a new instance rather than changing this one.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import com.intellij.openapi.util.NlsSafe
import java.util.EnumSet

class OmissionTypeName constructor(
    @NlsSafe var Name: String = "",
    var CollectionElement: String = "",
    var Options: EnumSet<OmissionTypeFlags> = EnumSet.noneOf(OmissionTypeFlags::class.java)
) {
    /**
     * Flags that carry extra facts about the type which the names cannot express.
     */
    enum class OmissionTypeFlags {
        DefaultArgument,
        Boolean,
        Function,
    }

    /** [Name] under the name the pruning code reads it by. */
    @get:JvmName("nameAlias")
    val name: String
        get() = Name

    /** [CollectionElement] under the name the pruning code reads it by. */
    @get:JvmName("collectionElementAlias")
    val collectionElement: String
        get() = CollectionElement

    /**
     * Copies the option set before changing it, so this instance keeps its flags. Passing false
     * clears the flag on the copy. EnumSet.copyOf accepts an empty EnumSet, so an instance with no
     * flags is handled too.
     */
    fun withDefaultArgument(defaultArgument: Boolean = true): OmissionTypeName {
        val NewOptions = EnumSet.copyOf(Options)
        if (defaultArgument)
            NewOptions.add(OmissionTypeFlags.DefaultArgument)
        else
            NewOptions.remove(OmissionTypeFlags.DefaultArgument)

        return OmissionTypeName(Name, CollectionElement, NewOptions)
    }

    fun hasDefaultArgument(): Boolean {
        return Options.contains(OmissionTypeFlags.DefaultArgument)
    }

    fun isBoolean(): Boolean {
        return Options.contains(OmissionTypeFlags.Boolean)
    }

    fun isFunction(): Boolean {
        return Options.contains(OmissionTypeFlags.Function)
    }

    /**
     * Only Name is checked, so an instance that has just a CollectionElement still counts as
     * empty. The calculator returns this empty value for types it cannot name.
     */
    fun empty(): Boolean {
        return Name.isEmpty()
    }

    // Options are intentionally left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OmissionTypeName

        if (Name != other.Name) return false
        if (CollectionElement != other.CollectionElement) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal instances get equal hashes.
     */
    override fun hashCode(): Int {
        var result = Name.hashCode()
        result = 31 * result + CollectionElement.hashCode()
        return result
    }

    override fun toString(): String {
        return "$Name[$CollectionElement], Options=$Options)"
    }
}
