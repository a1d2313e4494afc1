/*
 * Reads and writes resolve flags, a validity mark and a generic substitutor on an IntelliJ
 * ResolveState through private keys, so callers work only with these extensions. Each
 * with-function returns a new state from ResolveState.put and leaves the receiver unchanged, so
 * results must be chained or reassigned.
 */
@file:JvmName("SwiftResolveStateUtil")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.KeyWithDefaultValue
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity
import com.jetbrains.swift.psi.types.SwiftSubstitutor

private val BRIDGED_IMPLEMENTATION_KEY: Key<Boolean> = Key.create<Boolean>("bridged_implementation")
private val STATIC_KEY: Key<Boolean> = Key.create<Boolean>("is_static")
private val INHERITED_KEY: Key<Boolean> = Key.create<Boolean>("inherited")
private val META_PROTOCOL_KEY: Key<Boolean> = Key.create<Boolean>("meta_protocol")
/**
 * Both this key and the substitutor key carry defaults, VALID and SwiftSubstitutor.EMPTY, which
 * ResolveState.get returns when the key was never put, so the validity and substitutor getters
 * need no null check.
 */
private val VALIDITY_KEY: KeyWithDefaultValue<Validity> = KeyWithDefaultValue.create("validity", Validity.VALID)
private val SUBSTITUTOR: Key<SwiftSubstitutor> = KeyWithDefaultValue.create("substitutor", SwiftSubstitutor.EMPTY)

val ResolveState.validity: Validity
    get() = get(VALIDITY_KEY)

fun ResolveState.isInvalid(): Boolean = !this.validity.isValid

fun ResolveState.withValidity(reason: Validity): ResolveState = put(VALIDITY_KEY, reason)

fun ResolveState.withInvalidMark(): ResolveState = withValidity(Validity.INVALID)

/**
 * Presence alone decides here and for the inherited flag: any stored value counts, and the setters
 * in this file only write true.
 */
fun ResolveState.isStatic(): Boolean = get(STATIC_KEY) != null

fun ResolveState.withStatic(): ResolveState = put(STATIC_KEY, true)

fun ResolveState.isInherited(): Boolean = get(INHERITED_KEY) != null

fun ResolveState.withIsInherited(): ResolveState = put(INHERITED_KEY, true)

/**
 * Three states: unset means neither, true marks a meta protocol and false marks its
 * implementation, so both checks are false on a fresh state.
 */
fun ResolveState.isMetaProtocol(): Boolean = get(META_PROTOCOL_KEY) == true

fun ResolveState.isMetaProtocolImpl(): Boolean = get(META_PROTOCOL_KEY) == false

fun ResolveState.withIsMetaProtocol(): ResolveState = put(META_PROTOCOL_KEY, true)

fun ResolveState.withIsMetaProtocolImpl(): ResolveState = put(META_PROTOCOL_KEY, false)

/**
 * Null when never set, letting callers tell an unknown state apart from false.
 */
fun ResolveState.isBridgedImplementation(): Boolean? = get(BRIDGED_IMPLEMENTATION_KEY)

fun ResolveState.withIsBridgedImplementation(value: Boolean): ResolveState = put(BRIDGED_IMPLEMENTATION_KEY, value)

val ResolveState.substitutor: SwiftSubstitutor
    get() = get(SUBSTITUTOR)

fun ResolveState.withSubstitutor(value: SwiftSubstitutor): ResolveState = put(SUBSTITUTOR, value)

fun ResolveState.updateSubstitutor(transform: (SwiftSubstitutor) -> SwiftSubstitutor): ResolveState = withSubstitutor(transform(substitutor))
