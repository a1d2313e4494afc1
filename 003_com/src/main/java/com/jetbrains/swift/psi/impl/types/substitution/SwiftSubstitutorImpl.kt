/*
 * Maps Swift generic parameters and associated-type names to concrete types, and applies that
 * mapping to types, function domains and generic symbols. Instances come from the companion
 * factories, which either copy the caller's maps or keep them as given, and which return
 * SwiftSubstitutor.EMPTY when nothing would be substituted. The private constructor then
 * normalizes empty maps and logs any null keys or values. substitute(type) hands the walk to a
 * SwiftSubstitutionVisitor bound to this instance, while substitute(domain) wraps each parameter
 * item and may flatten a single unlabeled tuple. No member here mutates the maps, and callers only
 * see them through unmodifiable views.
 */
package com.jetbrains.swift.psi.impl.types.substitution

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Comparing
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.impl.types.SubstitutedParameterItem
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain
import com.jetbrains.swift.psi.impl.types.asTupleType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.Collections
import java.util.LinkedHashMap

class SwiftSubstitutorImpl : SwiftAbstractSubstitutor, Cloneable {
    /**
     * The no-argument constructor leaves this unassigned, so any read before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var genericTypeMap: Map<SwiftGenericParameterSymbol, SwiftType>
    /**
     * Keyed by name alone, so associated types with the same name from different owners share one
     * entry.
     */
    private lateinit var associatedTypeMap: Map<String, SwiftType>
    override var self: SwiftTypeSymbol? = null
        private set

    override var parameterSelf: SwiftTypeSymbol? = null
        private set

    @Deprecated("for serialization only")
    constructor()

    private constructor(genericTypeMap: Map<SwiftGenericParameterSymbol, SwiftType>,
                        associatedTypeMap: Map<String, SwiftType>,
                        self: SwiftTypeSymbol?,
                        parameterSelf: SwiftTypeSymbol?) {
        this.genericTypeMap = if (genericTypeMap.isEmpty()) emptyMap() else genericTypeMap
        // The shared empty map is used only when both maps are empty; with generics present and no
        // associated types, a new empty LinkedHashMap is stored instead.
        this.associatedTypeMap = if (associatedTypeMap.isEmpty() && genericTypeMap.isEmpty()) {
            emptyMap()
        }
        else if (associatedTypeMap.isEmpty()) {
            LinkedHashMap()
        }
        else {
            associatedTypeMap
        }
        this.self = self
        this.parameterSelf = parameterSelf

        // Null entries are only logged as errors; construction still succeeds.
        checkMap(this.genericTypeMap)
        checkMap(this.associatedTypeMap)
    }

    /**
     * Generic parameters are looked up by symbol and associated types by name; any other
     * SwiftGenericSymbol kind throws UnsupportedOperationException carrying the symbol's text.
     */
    override fun getSubstitution(parameter: SwiftGenericSymbol): SwiftType? {
        if (parameter is SwiftGenericParameterSymbol) {
            return genericTypeMap[parameter]
        }
        else if (parameter is SwiftAssociatedTypeSymbol) {
            return associatedTypeMap[parameter.name]
        }
        else {
            throw UnsupportedOperationException(parameter.toString())
        }
    }

    override fun getSubstitution(associatedType: String): SwiftType? {
        return associatedTypeMap[associatedType]
    }

    override val associatedTypeSubstitutionMap: Map<String, SwiftType>
        get() = Collections.unmodifiableMap(associatedTypeMap)

    override fun substitute(type: SwiftType): SwiftType {
        // Lets a cancelled progress indicator abort before the recursive visitor walk starts.
        ProgressManager.checkCanceled()
        return type.accept(SwiftSubstitutionVisitor(this))
    }

    override val genericParameterSubstitutionMap: Map<SwiftGenericParameterSymbol, SwiftType>
        get() = Collections.unmodifiableMap(genericTypeMap)

    override fun substitute(domain: SwiftFunctionDomainType): SwiftFunctionDomainType {
        // A dynamic domain performs its own substitution, so no items are wrapped here.
        if (domain is SwiftDynamicDomain) {
            return domain.substitute(this)
        }
        else {
            val items = domain.items.map {
                SubstitutedParameterItem(it, this)
            }

            val factory = SwiftTypeFactory.getInstance()

            // A lone item without a resolved symbol whose type is a tuple is spread into separate
            // items; for example, one item of type (Int, String) becomes a two-item domain Int,
            // String. A resolved or non-tuple item stays as one item.
            if (items.size == 1) {
                val item = items[0]
                if (item.resolveResult.symbol == null) {
                    val itemType = item.swiftType.asTupleType()
                    if (itemType != null) {
                        return factory.createDomainType(
                                *itemType
                                        .items
                                        .map({ it.swiftType })
                                        .toTypedArray())
                    }
                }
            }

            return factory.createDomainTypeOfItems(items)
        }
    }

    override fun substitute(parameter: SwiftGenericSymbol): SwiftType {
        // An unmapped parameter falls back to a class type of the parameter itself, which requires
        // it to also be a SwiftTypeSymbol.
        return getSubstitution(parameter) ?: SwiftTypeFactory.getInstance().createClassType(parameter as SwiftTypeSymbol)
    }

    public override fun clone(): SwiftSubstitutorImpl {
        // The new instance shares the same map objects, and the constructor's empty-map
        // normalization runs again.
        return SwiftSubstitutorImpl(genericTypeMap, associatedTypeMap, self, parameterSelf)
    }

    /**
     * parameterSelf takes no part here, matching hashCode, which leaves it out too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as SwiftSubstitutorImpl

        if (!Comparing.equal(self, that.self)) return false
        if (genericTypeMap != that.genericTypeMap) return false
        return if (associatedTypeMap != that.associatedTypeMap) false else true

    }

    override fun equalsInContext(other: SwiftSubstitutor, context: SwiftContext): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other.javaClass) {
            return false
        }

        val that = other as SwiftSubstitutorImpl

        if (!Comparing.equal(self, that.self)) {
            return false
        }

        // Equal sizes plus a lookup of every key of this map in the other make the check cover
        // both directions; a missing key yields false.
        if (genericTypeMap.size != that.genericTypeMap.size) return false
        if (associatedTypeMap.size != that.associatedTypeMap.size) return false

        return genericTypeMap.entries.all {
            that.genericTypeMap[it.key]?.equalsInContext(it.value, context) ?: false
        } && associatedTypeMap.entries.all {
            that.associatedTypeMap[it.key]?.equalsInContext(it.value, context) ?: false
        }
    }

    override fun hashCode(): Int {
        var result = genericTypeMap.hashCode()
        result = 31 * result + associatedTypeMap.hashCode()
        result = 31 * result + (self?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Example result: "T: Int (Element: String) self = Foo", with entries in map iteration
        // order.
        val sb = StringBuilder()
        if (genericTypeMap.isNotEmpty()) {
            genericTypeMap.entries.joinTo(sb, ", ") { (key, value) -> "${key.name}: ${value.presentableText}" }
        }
        if (associatedTypeMap.isNotEmpty()) {
            if (sb.isNotEmpty()) sb.append(' ')
            associatedTypeMap.entries.joinTo(sb, ", ", "(", ")") { "${it.key}: ${it.value.presentableText}" }
        }
        if (self != null) {
            if (sb.isNotEmpty()) sb.append(' ')
            sb.append("self = ")
            sb.append(self!!.presentableText)
        }
        if (parameterSelf != null) {
            if (sb.isNotEmpty()) sb.append(' ')
            sb.append("contravariantSelf = ")
            sb.append(parameterSelf!!.presentableText)
        }
        return sb.toString()
    }

    /**
     * Keys and values typed non-null can still be null when the maps come from Java callers.
     */
    private fun checkMap(map: Map<*, *>) {
        for ((key, value) in map) {
            if (key == null) {
                OCLog.LOG.error("key is null")
            }
            if (value == null) {
                OCLog.LOG.error("value is null")
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(generics: Map<out SwiftGenericParameterSymbol, SwiftType>, self: SwiftTypeSymbol?, parameterSelf: SwiftTypeSymbol?): SwiftSubstitutor {
            return create(generics, emptyMap(), self, parameterSelf)
        }

        /**
         * Non-empty inputs are copied into LinkedHashMap, so later changes to the caller's maps do
         * not reach the substitutor and insertion order is kept.
         */
        @JvmOverloads
        @JvmStatic
        fun create(generics: Map<out SwiftGenericParameterSymbol, SwiftType>, associatedTypes: Map<String, SwiftType> = emptyMap(), self: SwiftTypeSymbol? = null, parameterSelf: SwiftTypeSymbol? = null): SwiftSubstitutor {
            val gtm: Map<SwiftGenericParameterSymbol, SwiftType> =
                    if (generics.isEmpty()) emptyMap() else LinkedHashMap(generics)
            val atm: Map<String, SwiftType> =
                    if (associatedTypes.isEmpty()) emptyMap() else LinkedHashMap(associatedTypes)
            return SwiftSubstitutorImpl.createWithoutCopying(gtm, atm, self, parameterSelf)
        }

        /**
         * Stores the caller's maps as they are, so the caller must not change them afterwards.
         * When every input is empty or null, the result is the EMPTY singleton rather than a
         * SwiftSubstitutorImpl.
         */
        @JvmStatic
        fun createWithoutCopying(generics: Map<SwiftGenericParameterSymbol, SwiftType>,
                                          associatedTypes: Map<String, SwiftType>,
                                          self: SwiftTypeSymbol?,
                                          parameterSelf: SwiftTypeSymbol?): SwiftSubstitutor {
            val gtm = if (generics.isEmpty()) emptyMap() else generics
            val atm = if (associatedTypes.isEmpty()) emptyMap() else associatedTypes
            return if (gtm.isEmpty() && atm.isEmpty() && self == null && parameterSelf == null) {
                SwiftSubstitutor.EMPTY
            }
            else {
                SwiftSubstitutorImpl(gtm, atm, self, parameterSelf)
            }
        }
    }
}
