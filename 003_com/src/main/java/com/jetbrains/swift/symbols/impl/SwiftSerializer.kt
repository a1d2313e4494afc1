/*
 * Registers a long list of Swift symbol, type, reference, parameter-name, variable-info, attribute
 * and cached-resolve classes on the Kryo instance of a FileSymbolTableSerializer. For each class
 * it picks how objects are written and how an empty object is made when reading. Most classes get
 * Kryo's reflective FieldSerializer. Symbols and references listed with
 * SwiftProjectAndFileOwnerSerializer get that serializer instead. Three info classes get
 * InterningFieldSerializer with their companion intern functions, shared constant objects go
 * through registerSingletonSerializer, and local symbol classes get NeverSerializer. Kryo numbers
 * classes registered without an explicit ID in call order, so the order of calls in
 * registerSerializers is part of the stored format that getVersion labels.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.serializers.FieldSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.InterningArraySerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.InterningFieldSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.NeverSerializer
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializerProvider
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.codeinsight.resolve.SwiftIntersectedScope
import com.jetbrains.swift.codeinsight.resolve.SwiftSimpleScope
import com.jetbrains.swift.codeinsight.resolve.SwiftTinyScope
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedClassType
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedModuleSymbol
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedReferenceResults
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedRegularSymbol
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveItem
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveParameterItem
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolvePart
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveResult
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSelfClassType
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSubstitutorInfoImpl
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSymbolSerializer
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftDefaultSubstitutorInfo
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftEmptySubstitutorInfo
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftResolvedTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftEmptyTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeSelfReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftQualifiedGlobalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSimpleGlobalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.lang.compiler.SwiftCompilerKind
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem
import com.jetbrains.swift.psi.impl.types.SubstitutedParameterItem
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftAttributedFunctionType
import com.jetbrains.swift.psi.impl.types.SwiftAttributedReferenceClassTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftBuiltinClassTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftInoutIsolatedTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftPlaceholderType
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftSimpleReferenceClassTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftUniformTupleType
import com.jetbrains.swift.psi.impl.types.SwiftVoidDomainImpl
import com.jetbrains.swift.psi.impl.types.SwiftVoidVoidFunctionType
import com.jetbrains.swift.psi.impl.types.TupleItem
import com.jetbrains.swift.psi.impl.types.UnwrappedIsolatedParameterItem
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl
import com.jetbrains.swift.psi.types.SwiftAttributedParameterFunctionTypeImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftExistentialType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftOpaqueType
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftLabelSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity
import com.jetbrains.swift.symbols.SwiftParameterNameInfo
import com.jetbrains.swift.symbols.SwiftProjectInitializable
import com.jetbrains.swift.symbols.SwiftRequirementInfo
import com.jetbrains.swift.symbols.SwiftStaticness
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftThrowKind
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeObjcImpl
import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousDomainTypeItemSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousFirstTupleTypeItemSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftLocalParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftNamedDomainTypeItemSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftRawValueParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftTupleTypeItemSymbolImpl
import com.jetbrains.swift.symbols.impl.parameter.SwiftUnnamedDomainTypeItemSymbol
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftExternalInternalParameterName
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftInternalParameterName
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftParameterNameInfoImpl
import com.jetbrains.swift.symbols.impl.parameter.name.SwiftWildCardAndInternalName
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftActorSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftClassSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftEnumSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalActorSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalClassSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalEnumSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalProtocolSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftLocalStructSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftProtocolSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftStructSymbolImpl
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftSyntheticExtensionSymbol
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.LazyTypeAnnotationAndInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.SingleItemTupleInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.SwiftGlobalVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftLocalVariableSymbolImpl
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.impl.variable.TupleInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationAndInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo
import com.jetbrains.swift.symbols.impl.variable.WeakTypeInfo
import org.objenesis.instantiator.ObjectInstantiator

/**
 * Has no fields, so both methods depend only on the classes they name and on the
 * FileSymbolTableSerializer passed to registerSerializers. Calling registerSerializers on two
 * different FileSymbolTableSerializer instances sets up each one's kryo independently.
 */
class SwiftSerializer : SerializerProvider {
  /**
   * Returns a fixed format number for this provider; it is the only format marker this class
   * reports. It does not change by itself when registrations below are added, removed, reordered
   * or switched to another serializer. Each such edit changes the class IDs or field layouts in
   * written data, so data written before the edit is no longer read the same way.
   */
  override fun getVersion(): Int = 241

  /**
   * Works straight down one fixed sequence of registrations on serializer.kryo. Each register call
   * without an explicit ID takes Kryo's next free ID, so a class's ID depends on every
   * registration made before it, including any the FileSymbolTableSerializer made earlier.
   * Example: if SwiftLocalParameterSymbol below receives ID n, SwiftLocalVariableSymbolImpl
   * receives n + 1 and SwiftLocalProtocolSymbolImpl n + 2. Inserting one class anywhere in the
   * middle shifts every later ID by one.
   */
  override fun registerSerializers(serializer: FileSymbolTableSerializer) {
    // From here to SwiftLibraryModuleSymbol, eight classes are registered with NeverSerializer,
    // and they are the only NeverSerializer registrations in this method. Each still occupies an
    // ID in the sequence. None of them gets an instantiator, unlike the FieldSerializer and
    // owner-serializer blocks further down.
    serializer.kryo.register(
      SwiftLocalParameterSymbol::class.java, NeverSerializer(serializer.kryo, SwiftLocalParameterSymbol::class.java)
    )
    // SwiftLocalVariableSymbolImpl is separate from SwiftGlobalVariableSymbolImpl and
    // SwiftPropertySymbolImpl further down. Those get real serializers, while this local form gets
    // NeverSerializer. Kryo matches registrations by exact class, so the global form's
    // registration does not cover this one.
    serializer.kryo.register(
      SwiftLocalVariableSymbolImpl::class.java, NeverSerializer(
        serializer.kryo, SwiftLocalVariableSymbolImpl::class.java
      )
    )
    serializer.kryo.register(
      SwiftLocalProtocolSymbolImpl::class.java, NeverSerializer(
        serializer.kryo, SwiftLocalProtocolSymbolImpl::class.java
      )
    )
    // The local class, actor, struct and enum symbol classes below mirror SwiftClassSymbolImpl,
    // SwiftActorSymbolImpl, SwiftStructSymbolImpl and SwiftEnumSymbolImpl. Those are registered
    // later with SwiftProjectAndFileOwnerSerializer. Each local and non-local pair gets two
    // independent registrations and two IDs.
    serializer.kryo.register(
      SwiftLocalClassSymbolImpl::class.java, NeverSerializer(serializer.kryo, SwiftLocalClassSymbolImpl::class.java)
    )
    serializer.kryo.register(
      SwiftLocalActorSymbolImpl::class.java, NeverSerializer(serializer.kryo, SwiftLocalActorSymbolImpl::class.java)
    )
    serializer.kryo.register(
      SwiftLocalStructSymbolImpl::class.java, NeverSerializer(serializer.kryo, SwiftLocalStructSymbolImpl::class.java)
    )
    serializer.kryo.register(SwiftLocalEnumSymbolImpl::class.java, NeverSerializer(serializer.kryo, SwiftLocalEnumSymbolImpl::class.java))
    // SwiftLibraryModuleSymbol is the one class in the NeverSerializer group without Local in its
    // name. It is registered the same way as the seven local symbol classes before it.
    serializer.kryo.register(SwiftLibraryModuleSymbol::class.java, NeverSerializer(serializer.kryo, SwiftLibraryModuleSymbol::class.java))
    // registerSingletonSerializer receives the SwiftCompilerKind object itself rather than a
    // Class. This call and the other registerSingletonSerializer calls below work on one shared
    // instance each, not on a type whose objects are built field by field.
    serializer.registerSingletonSerializer(SwiftCompilerKind)
    // Each block names a local after the class with a Clazz suffix and reads the Class once. It
    // then reuses that Class for the serializer, the registration and the instantiator, so all
    // three always agree on the exact class.
    val SwiftSimpleScopeClazz: Class<SwiftSimpleScope> = SwiftSimpleScope::class.java
    assert(!SwiftSimpleScopeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSimpleScopeClazz.isInstance(SwiftProjectInitializable::class.java))
    // Kryo's FieldSerializer writes the non-transient fields of SwiftSimpleScope by reflection.
    // When reading, it first asks the registration's instantiator for an empty object and then
    // fills the fields in. register returns the Registration, and setInstantiator is chained onto
    // it directly.
    serializer.kryo.register(
      SwiftSimpleScopeClazz, FieldSerializer<SwiftSimpleScope>(
        serializer.kryo, SwiftSimpleScopeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftSimpleScope> {
      // getDeclaredConstructor() with no arguments finds the no-argument constructor whatever its
      // visibility, and isAccessible = true lets a private or protected one be called. If the
      // class has no such constructor, getDeclaredConstructor throws NoSuchMethodException when
      // Kryo first needs a new instance while reading, not here at registration. The lookup sits
      // inside the lambda, so it runs again for each object created.
      SwiftSimpleScopeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftTinyScope follows the same pattern. The constructor runs first, so field initializers
    // and init blocks execute, and then FieldSerializer overwrites every serialized field. A
    // transient field keeps whatever value the constructor gave it, because FieldSerializer skips
    // transient fields by default.
    val SwiftTinyScopeClazz: Class<SwiftTinyScope> = SwiftTinyScope::class.java
    assert(!SwiftTinyScopeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftTinyScopeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftTinyScopeClazz, FieldSerializer<SwiftTinyScope>(
        serializer.kryo, SwiftTinyScopeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftTinyScope> {
      SwiftTinyScopeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // For fields whose declared type is not final, FieldSerializer writes the value's class ID
    // before the value. A SwiftIntersectedScope field holding any class registered in this method
    // is therefore written through that class's own registration and serializer.
    val SwiftIntersectedScopeClazz: Class<SwiftIntersectedScope> = SwiftIntersectedScope::class.java
    assert(!SwiftIntersectedScopeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftIntersectedScopeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftIntersectedScopeClazz, FieldSerializer<SwiftIntersectedScope>(
        serializer.kryo, SwiftIntersectedScopeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftIntersectedScope> {
      SwiftIntersectedScopeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftStructSymbolImpl is the first class given SwiftProjectAndFileOwnerSerializer. That
    // serializer is built from the whole FileSymbolTableSerializer passed into this method, not
    // only from serializer.kryo as FieldSerializer is. The Registration that register returns is
    // held in the serializerForCurrentVersion variable.
    val SwiftStructSymbolImplClazz: Class<SwiftStructSymbolImpl> = SwiftStructSymbolImpl::class.java
    // serializerForCurrentVersion is a var that every later owner-serializer block reassigns. It
    // only carries one Registration from its register call to the following setInstantiator call,
    // and no value survives from one block to the next.
    var serializerForCurrentVersion = serializer.kryo.register(
      SwiftStructSymbolImplClazz,
      SwiftProjectAndFileOwnerSerializer<SwiftStructSymbolImpl>(
        serializer, SwiftStructSymbolImplClazz
      )
    )
    // The instantiator is attached to the Registration rather than to the serializer. It makes the
    // empty object with the same reflective no-argument-constructor call that the FieldSerializer
    // blocks use.
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftStructSymbolImpl> {
      SwiftStructSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftClassSymbolImpl uses the same owner-serializer pattern as the struct symbol. Its
    // registration takes the next ID after SwiftStructSymbolImpl's, so the two must stay in this
    // order for previously written data to keep its meaning.
    val SwiftClassSymbolImplClazz: Class<SwiftClassSymbolImpl> = SwiftClassSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftClassSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftClassSymbolImpl>(
        serializer, SwiftClassSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftClassSymbolImpl> {
      SwiftClassSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftActorSymbolImpl is registered separately from SwiftClassSymbolImpl even if the two
    // share fields. Kryo resolves serializers by exact runtime class, so an object of this class
    // would not be handled by the class-symbol registration.
    val SwiftActorSymbolImplClazz: Class<SwiftActorSymbolImpl> = SwiftActorSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftActorSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftActorSymbolImpl>(
        serializer, SwiftActorSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftActorSymbolImpl> {
      SwiftActorSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // The struct, class, actor and enum symbol implementations all use
    // SwiftProjectAndFileOwnerSerializer. The two enum case symbol classes that follow use plain
    // FieldSerializer instead.
    val SwiftEnumSymbolImplClazz: Class<SwiftEnumSymbolImpl> = SwiftEnumSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftEnumSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftEnumSymbolImpl>(
        serializer, SwiftEnumSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftEnumSymbolImpl> {
      SwiftEnumSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftRawEnumCaseSymbolImpl goes back to Kryo's plain FieldSerializer, built from
    // serializer.kryo alone. Its fields are copied one by one with no access to the
    // FileSymbolTableSerializer.
    val SwiftRawEnumCaseSymbolImplClazz: Class<SwiftRawEnumCaseSymbolImpl> = SwiftRawEnumCaseSymbolImpl::class.java
    assert(!SwiftRawEnumCaseSymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftRawEnumCaseSymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftRawEnumCaseSymbolImplClazz, FieldSerializer<SwiftRawEnumCaseSymbolImpl>(
        serializer.kryo, SwiftRawEnumCaseSymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftRawEnumCaseSymbolImpl> {
      SwiftRawEnumCaseSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftTaggedEnumCaseSymbolImpl is handled exactly like the raw enum case symbol:
    // FieldSerializer plus a reflective no-argument-constructor instantiator.
    val SwiftTaggedEnumCaseSymbolImplClazz: Class<SwiftTaggedEnumCaseSymbolImpl> = SwiftTaggedEnumCaseSymbolImpl::class.java
    assert(!SwiftTaggedEnumCaseSymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftTaggedEnumCaseSymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftTaggedEnumCaseSymbolImplClazz, FieldSerializer<SwiftTaggedEnumCaseSymbolImpl>(
        serializer.kryo, SwiftTaggedEnumCaseSymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftTaggedEnumCaseSymbolImpl> {
      SwiftTaggedEnumCaseSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftFunctionSymbolImpl returns to SwiftProjectAndFileOwnerSerializer. The blocks from here
    // to the parameter symbols alternate between the two serializer kinds, and the choice is made
    // per class, not per group.
    val SwiftFunctionSymbolImplClazz: Class<SwiftFunctionSymbolImpl> = SwiftFunctionSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftFunctionSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftFunctionSymbolImpl>(
        serializer, SwiftFunctionSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftFunctionSymbolImpl> {
      SwiftFunctionSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftDeinitializerSymbolImpl uses plain FieldSerializer. The function symbol before it and
    // the initializer symbol after it both use SwiftProjectAndFileOwnerSerializer.
    val SwiftDeinitializerSymbolImplClazz: Class<SwiftDeinitializerSymbolImpl> = SwiftDeinitializerSymbolImpl::class.java
    assert(!SwiftDeinitializerSymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftDeinitializerSymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftDeinitializerSymbolImplClazz, FieldSerializer<SwiftDeinitializerSymbolImpl>(
        serializer.kryo, SwiftDeinitializerSymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftDeinitializerSymbolImpl> {
      SwiftDeinitializerSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftInitializerSymbolImpl uses the owner serializer, like SwiftFunctionSymbolImpl. The
    // Registration again passes through serializerForCurrentVersion only to receive its
    // instantiator.
    val SwiftInitializerSymbolImplClazz: Class<SwiftInitializerSymbolImpl> = SwiftInitializerSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftInitializerSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftInitializerSymbolImpl>(
        serializer, SwiftInitializerSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftInitializerSymbolImpl> {
      SwiftInitializerSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // Swift3OperatorSymbol is one of the few classes here whose name does not end in Impl. It is
    // registered with the owner serializer and the standard reflective instantiator like the
    // others.
    val Swift3OperatorSymbolClazz: Class<Swift3OperatorSymbol> = Swift3OperatorSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      Swift3OperatorSymbolClazz, SwiftProjectAndFileOwnerSerializer<Swift3OperatorSymbol>(
        serializer, Swift3OperatorSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<Swift3OperatorSymbol> {
      Swift3OperatorSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftGlobalParameterSymbol gets SwiftProjectAndFileOwnerSerializer, while
    // SwiftLocalParameterSymbol was given NeverSerializer at the start. The two parameter forms
    // are separate classes with separate IDs.
    val SwiftGlobalParameterSymbolClazz: Class<SwiftGlobalParameterSymbol> = SwiftGlobalParameterSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftGlobalParameterSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftGlobalParameterSymbol>(
        serializer, SwiftGlobalParameterSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftGlobalParameterSymbol> {
      SwiftGlobalParameterSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // The tuple-type item symbol and the four anonymous, named and unnamed item symbol classes
    // that follow all use SwiftProjectAndFileOwnerSerializer. Each is registered under its own
    // exact class, because Kryo does not fall back to a superclass registration.
    val SwiftTupleTypeItemSymbolImplClazz: Class<SwiftTupleTypeItemSymbolImpl> = SwiftTupleTypeItemSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftTupleTypeItemSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftTupleTypeItemSymbolImpl>(
        serializer, SwiftTupleTypeItemSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftTupleTypeItemSymbolImpl> {
      SwiftTupleTypeItemSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAnonymousFirstTupleTypeItemSymbol is registered in its own block even if it is related
    // to SwiftTupleTypeItemSymbolImpl. An object of this class looks for its registration by exact
    // class.
    val SwiftAnonymousFirstTupleTypeItemSymbolClazz: Class<SwiftAnonymousFirstTupleTypeItemSymbol> = SwiftAnonymousFirstTupleTypeItemSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftAnonymousFirstTupleTypeItemSymbolClazz,
      SwiftProjectAndFileOwnerSerializer<SwiftAnonymousFirstTupleTypeItemSymbol>(
        serializer, SwiftAnonymousFirstTupleTypeItemSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftAnonymousFirstTupleTypeItemSymbol> {
      SwiftAnonymousFirstTupleTypeItemSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftNamedDomainTypeItemSymbol is the first of three domain item symbol classes registered
    // in a row, all with the owner serializer and no-argument-constructor instantiators.
    val SwiftNamedDomainTypeItemSymbolClazz: Class<SwiftNamedDomainTypeItemSymbol> = SwiftNamedDomainTypeItemSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftNamedDomainTypeItemSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftNamedDomainTypeItemSymbol>(
        serializer, SwiftNamedDomainTypeItemSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftNamedDomainTypeItemSymbol> {
      SwiftNamedDomainTypeItemSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAnonymousDomainTypeItemSymbol uses the same pattern. Its ID sits between the named and
    // unnamed domain item symbols, so reordering these three blocks would swap IDs in stored data.
    val SwiftAnonymousDomainTypeItemSymbolClazz: Class<SwiftAnonymousDomainTypeItemSymbol> = SwiftAnonymousDomainTypeItemSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftAnonymousDomainTypeItemSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftAnonymousDomainTypeItemSymbol>(
        serializer, SwiftAnonymousDomainTypeItemSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftAnonymousDomainTypeItemSymbol> {
      SwiftAnonymousDomainTypeItemSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftUnnamedDomainTypeItemSymbol is the last owner-serializer class before the
    // parameter-name classes, which all switch to plain FieldSerializer.
    val SwiftUnnamedDomainTypeItemSymbolClazz: Class<SwiftUnnamedDomainTypeItemSymbol> = SwiftUnnamedDomainTypeItemSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftUnnamedDomainTypeItemSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftUnnamedDomainTypeItemSymbol>(
        serializer, SwiftUnnamedDomainTypeItemSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftUnnamedDomainTypeItemSymbol> {
      SwiftUnnamedDomainTypeItemSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // The four parameter-name classes from here down use FieldSerializer. Their fields are copied
    // directly, with no access to the FileSymbolTableSerializer.
    val SwiftParameterNameInfoImplClazz: Class<SwiftParameterNameInfoImpl> = SwiftParameterNameInfoImpl::class.java
    assert(!SwiftParameterNameInfoImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftParameterNameInfoImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftParameterNameInfoImplClazz, FieldSerializer<SwiftParameterNameInfoImpl>(
        serializer.kryo, SwiftParameterNameInfoImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftParameterNameInfoImpl> {
      SwiftParameterNameInfoImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftExternalInternalParameterName follows the same FieldSerializer pattern. Its
    // instantiator requires a declared no-argument constructor even if the class also has
    // constructors that take the names.
    val SwiftExternalInternalParameterNameClazz: Class<SwiftExternalInternalParameterName> = SwiftExternalInternalParameterName::class.java
    assert(!SwiftExternalInternalParameterNameClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftExternalInternalParameterNameClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftExternalInternalParameterNameClazz, FieldSerializer<SwiftExternalInternalParameterName>(
        serializer.kryo, SwiftExternalInternalParameterNameClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftExternalInternalParameterName> {
      SwiftExternalInternalParameterNameClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftInternalParameterName uses the same pattern. Each parameter-name class needs its own
    // registration, because Kryo selects a serializer by the exact runtime class of the value
    // being written.
    val SwiftInternalParameterNameClazz: Class<SwiftInternalParameterName> = SwiftInternalParameterName::class.java
    assert(!SwiftInternalParameterNameClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftInternalParameterNameClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftInternalParameterNameClazz, FieldSerializer<SwiftInternalParameterName>(
        serializer.kryo, SwiftInternalParameterNameClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftInternalParameterName> {
      SwiftInternalParameterNameClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftWildCardAndInternalName is the last parameter-name class. After it, the shared
    // SwiftParameterNameInfo.EMPTY instance is registered through the singleton path rather than
    // as a class.
    val SwiftWildCardAndInternalNameClazz: Class<SwiftWildCardAndInternalName> = SwiftWildCardAndInternalName::class.java
    assert(!SwiftWildCardAndInternalNameClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftWildCardAndInternalNameClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftWildCardAndInternalNameClazz, FieldSerializer<SwiftWildCardAndInternalName>(
        serializer.kryo, SwiftWildCardAndInternalNameClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftWildCardAndInternalName> {
      SwiftWildCardAndInternalNameClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftParameterNameInfo.EMPTY is passed as an instance, so this registration concerns that
    // one shared object, separate from the SwiftParameterNameInfoImpl class registered above.
    serializer.registerSingletonSerializer(SwiftParameterNameInfo.EMPTY)
    // Protocol symbols return to SwiftProjectAndFileOwnerSerializer. SwiftLocalProtocolSymbolImpl
    // at the top is the separate local form that received NeverSerializer.
    val SwiftProtocolSymbolImplClazz: Class<SwiftProtocolSymbolImpl> = SwiftProtocolSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftProtocolSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftProtocolSymbolImpl>(
        serializer, SwiftProtocolSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftProtocolSymbolImpl> {
      SwiftProtocolSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftBuiltinProtocolImpl gets its own owner-serializer registration next to
    // SwiftProtocolSymbolImpl, with the usual reflective instantiator.
    val SwiftBuiltinProtocolImplClazz: Class<SwiftBuiltinProtocolImpl> = SwiftBuiltinProtocolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftBuiltinProtocolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftBuiltinProtocolImpl>(
        serializer, SwiftBuiltinProtocolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftBuiltinProtocolImpl> {
      SwiftBuiltinProtocolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSubscriptSymbolImpl uses the owner serializer like the function and initializer
    // symbols.
    val SwiftSubscriptSymbolImplClazz: Class<SwiftSubscriptSymbolImpl> = SwiftSubscriptSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftSubscriptSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftSubscriptSymbolImpl>(
        serializer, SwiftSubscriptSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftSubscriptSymbolImpl> {
      SwiftSubscriptSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftTypeAliasSymbolImpl also uses the owner serializer. SwiftAssociatedTypeSymbolImpl,
    // which follows, uses plain FieldSerializer.
    val SwiftTypeAliasSymbolImplClazz: Class<SwiftTypeAliasSymbolImpl> = SwiftTypeAliasSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftTypeAliasSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftTypeAliasSymbolImpl>(
        serializer, SwiftTypeAliasSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftTypeAliasSymbolImpl> {
      SwiftTypeAliasSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAssociatedTypeSymbolImpl is written field by field with FieldSerializer, although the
    // type alias symbol just before it uses the owner serializer.
    val SwiftAssociatedTypeSymbolImplClazz: Class<SwiftAssociatedTypeSymbolImpl> = SwiftAssociatedTypeSymbolImpl::class.java
    assert(!SwiftAssociatedTypeSymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAssociatedTypeSymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAssociatedTypeSymbolImplClazz, FieldSerializer<SwiftAssociatedTypeSymbolImpl>(
        serializer.kryo, SwiftAssociatedTypeSymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftAssociatedTypeSymbolImpl> {
      SwiftAssociatedTypeSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftPropertySymbolImpl uses plain FieldSerializer, while SwiftGlobalVariableSymbolImpl
    // right after it uses SwiftProjectAndFileOwnerSerializer. Property, global variable and local
    // variable symbols thus get three different serializers.
    val SwiftPropertySymbolImplClazz: Class<SwiftPropertySymbolImpl> = SwiftPropertySymbolImpl::class.java
    assert(!SwiftPropertySymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftPropertySymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftPropertySymbolImplClazz, FieldSerializer<SwiftPropertySymbolImpl>(
        serializer.kryo, SwiftPropertySymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftPropertySymbolImpl> {
      SwiftPropertySymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftGlobalVariableSymbolImpl is the owner-serializer counterpart to the local variable
    // symbol given NeverSerializer at the top.
    val SwiftGlobalVariableSymbolImplClazz: Class<SwiftGlobalVariableSymbolImpl> = SwiftGlobalVariableSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftGlobalVariableSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftGlobalVariableSymbolImpl>(
        serializer, SwiftGlobalVariableSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftGlobalVariableSymbolImpl> {
      SwiftGlobalVariableSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftLabelSymbol comes from the com.jetbrains.swift.symbols package rather than impl, but it
    // is registered with the same owner serializer and instantiator as the impl symbol classes.
    val SwiftLabelSymbolClazz: Class<SwiftLabelSymbol> = SwiftLabelSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftLabelSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftLabelSymbol>(
        serializer, SwiftLabelSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftLabelSymbol> {
      SwiftLabelSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftImportSymbolImpl is registered with the owner serializer. Its ID follows
    // SwiftLabelSymbol's.
    val SwiftImportSymbolImplClazz: Class<SwiftImportSymbolImpl> = SwiftImportSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftImportSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftImportSymbolImpl>(
        serializer, SwiftImportSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftImportSymbolImpl> {
      SwiftImportSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftExtensionSymbolImpl uses the owner serializer. SwiftSyntheticExtensionSymbol is
    // registered much later as a separate class, so each kind of extension symbol has its own ID.
    val SwiftExtensionSymbolImplClazz: Class<SwiftExtensionSymbolImpl> = SwiftExtensionSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftExtensionSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftExtensionSymbolImpl>(
        serializer, SwiftExtensionSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftExtensionSymbolImpl> {
      SwiftExtensionSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftGenericParameterSymbolImpl is the last symbol class in this stretch and uses
    // FieldSerializer. The type implementation classes begin right after the SwiftDeclarationKind
    // registration.
    val SwiftGenericParameterSymbolImplClazz: Class<SwiftGenericParameterSymbolImpl> = SwiftGenericParameterSymbolImpl::class.java
    assert(!SwiftGenericParameterSymbolImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftGenericParameterSymbolImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftGenericParameterSymbolImplClazz, FieldSerializer<SwiftGenericParameterSymbolImpl>(
        serializer.kryo, SwiftGenericParameterSymbolImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftGenericParameterSymbolImpl> {
      SwiftGenericParameterSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // register with only a Class lets Kryo choose its default serializer for SwiftDeclarationKind.
    // The call sets no instantiator, and it takes the next ID like every other registration.
    serializer.kryo.register(SwiftDeclarationKind::class.java)
    // From here to SwiftProtocolMetaType, nearly every type implementation uses plain
    // FieldSerializer with a no-argument-constructor instantiator. The exceptions are the two
    // InterningArraySerializer registrations and the SwiftVoidVoidFunctionType singleton.
    val SwiftBuiltinClassTypeImplClazz: Class<SwiftBuiltinClassTypeImpl> = SwiftBuiltinClassTypeImpl::class.java
    assert(!SwiftBuiltinClassTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftBuiltinClassTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftBuiltinClassTypeImplClazz, FieldSerializer<SwiftBuiltinClassTypeImpl>(
        serializer.kryo, SwiftBuiltinClassTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftBuiltinClassTypeImpl> {
      SwiftBuiltinClassTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftImmediateClassType is registered the same way as SwiftBuiltinClassTypeImpl. A
    // class-type object reached through a field is written under whichever of these registrations
    // matches its exact runtime class.
    val SwiftImmediateClassTypeClazz: Class<SwiftImmediateClassType> = SwiftImmediateClassType::class.java
    assert(!SwiftImmediateClassTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftImmediateClassTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftImmediateClassTypeClazz, FieldSerializer<SwiftImmediateClassType>(
        serializer.kryo, SwiftImmediateClassTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftImmediateClassType> {
      SwiftImmediateClassTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSimpleReferenceClassTypeImpl follows the standard FieldSerializer block. The
    // setInstantiator argument is only wrapped over more lines here and behaves like the others.
    val SwiftSimpleReferenceClassTypeImplClazz: Class<SwiftSimpleReferenceClassTypeImpl> = SwiftSimpleReferenceClassTypeImpl::class.java
    assert(!SwiftSimpleReferenceClassTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSimpleReferenceClassTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSimpleReferenceClassTypeImplClazz, FieldSerializer<SwiftSimpleReferenceClassTypeImpl>(
        serializer.kryo, SwiftSimpleReferenceClassTypeImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftSimpleReferenceClassTypeImpl> {
        SwiftSimpleReferenceClassTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftAttributedReferenceClassTypeImpl is a separate class from the simple reference class
    // type, so it needs its own registration and ID.
    val SwiftAttributedReferenceClassTypeImplClazz: Class<SwiftAttributedReferenceClassTypeImpl> = SwiftAttributedReferenceClassTypeImpl::class.java
    assert(!SwiftAttributedReferenceClassTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAttributedReferenceClassTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAttributedReferenceClassTypeImplClazz, FieldSerializer<SwiftAttributedReferenceClassTypeImpl>(
        serializer.kryo, SwiftAttributedReferenceClassTypeImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftAttributedReferenceClassTypeImpl> {
        SwiftAttributedReferenceClassTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftArrayTypeImpl is written with FieldSerializer. An element type stored in one of its
    // fields is written through the registration of that element object's own class.
    val SwiftArrayTypeImplClazz: Class<SwiftArrayTypeImpl> = SwiftArrayTypeImpl::class.java
    assert(!SwiftArrayTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftArrayTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftArrayTypeImplClazz, FieldSerializer<SwiftArrayTypeImpl>(
        serializer.kryo, SwiftArrayTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftArrayTypeImpl> {
      SwiftArrayTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftEllipsisTypeImpl uses the same FieldSerializer pattern with the reflective
    // instantiator.
    val SwiftEllipsisTypeImplClazz: Class<SwiftEllipsisTypeImpl> = SwiftEllipsisTypeImpl::class.java
    assert(!SwiftEllipsisTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftEllipsisTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftEllipsisTypeImplClazz, FieldSerializer<SwiftEllipsisTypeImpl>(
        serializer.kryo, SwiftEllipsisTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftEllipsisTypeImpl> {
      SwiftEllipsisTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftDictionaryTypeImpl uses the same pattern. Any key and value types held in its fields
    // are written recursively through their own registrations.
    val SwiftDictionaryTypeImplClazz: Class<SwiftDictionaryTypeImpl> = SwiftDictionaryTypeImpl::class.java
    assert(!SwiftDictionaryTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftDictionaryTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftDictionaryTypeImplClazz, FieldSerializer<SwiftDictionaryTypeImpl>(
        serializer.kryo, SwiftDictionaryTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftDictionaryTypeImpl> {
      SwiftDictionaryTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftTupleTypeImpl and SwiftUniformTupleType are registered separately. Kryo does not share
    // a registration between related classes.
    val SwiftTupleTypeImplClazz: Class<SwiftTupleTypeImpl> = SwiftTupleTypeImpl::class.java
    assert(!SwiftTupleTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftTupleTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftTupleTypeImplClazz, FieldSerializer<SwiftTupleTypeImpl>(
        serializer.kryo, SwiftTupleTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftTupleTypeImpl> {
      SwiftTupleTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftUniformTupleType gets its own FieldSerializer block, right before the tuple item
    // classes.
    val SwiftUniformTupleTypeClazz: Class<SwiftUniformTupleType> = SwiftUniformTupleType::class.java
    assert(!SwiftUniformTupleTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftUniformTupleTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftUniformTupleTypeClazz, FieldSerializer<SwiftUniformTupleType>(
        serializer.kryo, SwiftUniformTupleTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftUniformTupleType> {
      SwiftUniformTupleTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // TupleItem and the delegating and substituted item classes below are all written with
    // FieldSerializer. Each needs a declared no-argument constructor for its instantiator.
    val TupleItemClazz: Class<TupleItem> = TupleItem::class.java
    assert(!TupleItemClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!TupleItemClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      TupleItemClazz, FieldSerializer<TupleItem>(
        serializer.kryo, TupleItemClazz
      )
    ).setInstantiator(ObjectInstantiator<TupleItem> {
      TupleItemClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // DelegatingTupleItem is registered on its own. If it holds another item in a field, that item
    // is written through the registration for its own exact class.
    val DelegatingTupleItemClazz: Class<DelegatingTupleItem> = DelegatingTupleItem::class.java
    assert(!DelegatingTupleItemClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!DelegatingTupleItemClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      DelegatingTupleItemClazz, FieldSerializer<DelegatingTupleItem>(
        serializer.kryo, DelegatingTupleItemClazz
      )
    ).setInstantiator(ObjectInstantiator<DelegatingTupleItem> {
      DelegatingTupleItemClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // DelegatingParameterItem follows the same FieldSerializer pattern as the tuple item classes.
    val DelegatingParameterItemClazz: Class<DelegatingParameterItem> = DelegatingParameterItem::class.java
    assert(!DelegatingParameterItemClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!DelegatingParameterItemClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      DelegatingParameterItemClazz, FieldSerializer<DelegatingParameterItem>(
        serializer.kryo, DelegatingParameterItemClazz
      )
    ).setInstantiator(ObjectInstantiator<DelegatingParameterItem> {
      DelegatingParameterItemClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SubstitutedParameterItem is registered with FieldSerializer, like the other parameter item
    // classes around it.
    val SubstitutedParameterItemClazz: Class<SubstitutedParameterItem> = SubstitutedParameterItem::class.java
    assert(!SubstitutedParameterItemClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SubstitutedParameterItemClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SubstitutedParameterItemClazz, FieldSerializer<SubstitutedParameterItem>(
        serializer.kryo, SubstitutedParameterItemClazz
      )
    ).setInstantiator(ObjectInstantiator<SubstitutedParameterItem> {
      SubstitutedParameterItemClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // UnwrappedIsolatedParameterItem is the last standalone parameter item class before the
    // function domain type and its nested item classes.
    val UnwrappedIsolatedParameterItemClazz: Class<UnwrappedIsolatedParameterItem> = UnwrappedIsolatedParameterItem::class.java
    assert(!UnwrappedIsolatedParameterItemClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!UnwrappedIsolatedParameterItemClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      UnwrappedIsolatedParameterItemClazz, FieldSerializer<UnwrappedIsolatedParameterItem>(
        serializer.kryo, UnwrappedIsolatedParameterItemClazz
      )
    ).setInstantiator(ObjectInstantiator<UnwrappedIsolatedParameterItem> {
      UnwrappedIsolatedParameterItemClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftFunctionDomainTypeImpl comes just before its two nested item classes. Their
    // registrations follow in this order and take consecutive IDs.
    val SwiftFunctionDomainTypeImplClazz: Class<SwiftFunctionDomainTypeImpl> = SwiftFunctionDomainTypeImpl::class.java
    assert(!SwiftFunctionDomainTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftFunctionDomainTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftFunctionDomainTypeImplClazz, FieldSerializer<SwiftFunctionDomainTypeImpl>(
        serializer.kryo, SwiftFunctionDomainTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftFunctionDomainTypeImpl> {
      SwiftFunctionDomainTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // ParameterItemImpl is a nested class of SwiftFunctionDomainTypeImpl. It is registered with
    // its full nested Class, and getDeclaredConstructor() on it still has to find a no-argument
    // constructor.
    val ParameterItemImplClazz: Class<SwiftFunctionDomainTypeImpl.ParameterItemImpl> = SwiftFunctionDomainTypeImpl.ParameterItemImpl::class.java
    assert(!ParameterItemImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!ParameterItemImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      ParameterItemImplClazz, FieldSerializer<SwiftFunctionDomainTypeImpl.ParameterItemImpl>(
        serializer.kryo, ParameterItemImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftFunctionDomainTypeImpl.ParameterItemImpl> {
      ParameterItemImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SymbolParameterItemImpl, also nested in SwiftFunctionDomainTypeImpl, is registered in the
    // same way, right after ParameterItemImpl.
    val SymbolParameterItemImplClazz: Class<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl> =
      SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl::class.java
    assert(!SymbolParameterItemImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SymbolParameterItemImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SymbolParameterItemImplClazz, FieldSerializer<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl>(
        serializer.kryo, SymbolParameterItemImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl> {
      SymbolParameterItemImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // The array class is taken from the shared EMPTY_ARRAY object rather than named directly.
    // javaClass on an array instance gives its runtime array type, which here is the array class
    // of SwiftSequencedType.Item. The same empty instance is handed to InterningArraySerializer
    // together with that class.
    val arrayInstance = SwiftSequencedType.Item.EMPTY_ARRAY
    val arrayClass = arrayInstance.javaClass
    val arraySerializer = InterningArraySerializer(arrayInstance, serializer.kryo, arrayClass)
    // With setElementsCanBeNull(false), Kryo's array serializer writes no null marker per element.
    // For example, a three-item array is written as three element records with nothing in between.
    // Arrays written through this registration must therefore contain no null elements, and
    // reading relies on the same setting.
    arraySerializer.setElementsCanBeNull(false)
    serializer.kryo.register(arrayClass, arraySerializer)
    // This is a second array registration built the same way, for the array class of
    // SwiftFunctionDomainType.ParameterItem. It is separate from the Item array above because Kryo
    // keys registrations on the exact array class.
    val arrayInstance0 = SwiftFunctionDomainType.ParameterItem.EMPTY_ARRAY
    val arrayClass0 = arrayInstance0.javaClass
    val arraySerializer0 = InterningArraySerializer(arrayInstance0, serializer.kryo, arrayClass0)
    arraySerializer0.setElementsCanBeNull(false)
    serializer.kryo.register(arrayClass0, arraySerializer0)
    // The function type classes start here. SwiftFunctionTypeImpl, SwiftAttributedFunctionType and
    // SwiftAttributedParameterFunctionTypeImpl each get their own FieldSerializer registration.
    val SwiftFunctionTypeImplClazz: Class<SwiftFunctionTypeImpl> = SwiftFunctionTypeImpl::class.java
    assert(!SwiftFunctionTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftFunctionTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftFunctionTypeImplClazz, FieldSerializer<SwiftFunctionTypeImpl>(
        serializer.kryo, SwiftFunctionTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftFunctionTypeImpl> {
      SwiftFunctionTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAttributedFunctionType is registered in its own block with the standard reflective
    // instantiator.
    val SwiftAttributedFunctionTypeClazz: Class<SwiftAttributedFunctionType> = SwiftAttributedFunctionType::class.java
    assert(!SwiftAttributedFunctionTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAttributedFunctionTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAttributedFunctionTypeClazz, FieldSerializer<SwiftAttributedFunctionType>(
        serializer.kryo, SwiftAttributedFunctionTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftAttributedFunctionType> {
      SwiftAttributedFunctionTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAttributedParameterFunctionTypeImpl is imported from com.jetbrains.swift.psi.types
    // rather than psi.impl.types, but it is handled with the same FieldSerializer pattern.
    val SwiftAttributedParameterFunctionTypeImplClazz: Class<SwiftAttributedParameterFunctionTypeImpl> = SwiftAttributedParameterFunctionTypeImpl::class.java
    assert(!SwiftAttributedParameterFunctionTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAttributedParameterFunctionTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAttributedParameterFunctionTypeImplClazz, FieldSerializer<SwiftAttributedParameterFunctionTypeImpl>(
        serializer.kryo, SwiftAttributedParameterFunctionTypeImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftAttributedParameterFunctionTypeImpl> {
        SwiftAttributedParameterFunctionTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftVoidVoidFunctionType is passed as an object instance to registerSingletonSerializer, in
    // the middle of the function type classes.
    serializer.registerSingletonSerializer(SwiftVoidVoidFunctionType)
    // SwiftOptionalTypeImpl and SwiftImplicitlyUnwrappedTypeImpl are separate classes and get
    // separate FieldSerializer registrations.
    val SwiftOptionalTypeImplClazz: Class<SwiftOptionalTypeImpl> = SwiftOptionalTypeImpl::class.java
    assert(!SwiftOptionalTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftOptionalTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftOptionalTypeImplClazz, FieldSerializer<SwiftOptionalTypeImpl>(
        serializer.kryo, SwiftOptionalTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftOptionalTypeImpl> {
      SwiftOptionalTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftImplicitlyUnwrappedTypeImpl uses the same pattern as the optional type, wrapped over
    // more lines.
    val SwiftImplicitlyUnwrappedTypeImplClazz: Class<SwiftImplicitlyUnwrappedTypeImpl> = SwiftImplicitlyUnwrappedTypeImpl::class.java
    assert(!SwiftImplicitlyUnwrappedTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftImplicitlyUnwrappedTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftImplicitlyUnwrappedTypeImplClazz, FieldSerializer<SwiftImplicitlyUnwrappedTypeImpl>(
        serializer.kryo, SwiftImplicitlyUnwrappedTypeImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftImplicitlyUnwrappedTypeImpl> {
        SwiftImplicitlyUnwrappedTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftProtocolCompositionTypeImpl is written field by field. Any component types it holds in
    // its fields go through their own registrations.
    val SwiftProtocolCompositionTypeImplClazz: Class<SwiftProtocolCompositionTypeImpl> = SwiftProtocolCompositionTypeImpl::class.java
    assert(!SwiftProtocolCompositionTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftProtocolCompositionTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftProtocolCompositionTypeImplClazz, FieldSerializer<SwiftProtocolCompositionTypeImpl>(
        serializer.kryo, SwiftProtocolCompositionTypeImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftProtocolCompositionTypeImpl> {
        SwiftProtocolCompositionTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftInoutIsolatedTypeImpl follows the standard FieldSerializer block.
    val SwiftInoutIsolatedTypeImplClazz: Class<SwiftInoutIsolatedTypeImpl> = SwiftInoutIsolatedTypeImpl::class.java
    assert(!SwiftInoutIsolatedTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftInoutIsolatedTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftInoutIsolatedTypeImplClazz, FieldSerializer<SwiftInoutIsolatedTypeImpl>(
        serializer.kryo, SwiftInoutIsolatedTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftInoutIsolatedTypeImpl> {
      SwiftInoutIsolatedTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftOpaqueType and SwiftExistentialType come from com.jetbrains.swift.psi.types. They are
    // still registered with FieldSerializer and no-argument-constructor instantiators.
    val SwiftOpaqueTypeClazz: Class<SwiftOpaqueType> = SwiftOpaqueType::class.java
    assert(!SwiftOpaqueTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftOpaqueTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftOpaqueTypeClazz, FieldSerializer<SwiftOpaqueType>(
        serializer.kryo, SwiftOpaqueTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftOpaqueType> {
      SwiftOpaqueTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftExistentialType uses the same pattern as SwiftOpaqueType, registered directly after it.
    val SwiftExistentialTypeClazz: Class<SwiftExistentialType> = SwiftExistentialType::class.java
    assert(!SwiftExistentialTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftExistentialTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftExistentialTypeClazz, FieldSerializer<SwiftExistentialType>(
        serializer.kryo, SwiftExistentialTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftExistentialType> {
      SwiftExistentialTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSelfTypeImpl is registered with FieldSerializer. It is a separate registration from the
    // cached self class type further down.
    val SwiftSelfTypeImplClazz: Class<SwiftSelfTypeImpl> = SwiftSelfTypeImpl::class.java
    assert(!SwiftSelfTypeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSelfTypeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSelfTypeImplClazz, FieldSerializer<SwiftSelfTypeImpl>(
        serializer.kryo, SwiftSelfTypeImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftSelfTypeImpl> {
      SwiftSelfTypeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftImplementationMetaType and SwiftProtocolMetaType are the last type classes given
    // FieldSerializer before the shared type constants.
    val SwiftImplementationMetaTypeClazz: Class<SwiftImplementationMetaType> = SwiftImplementationMetaType::class.java
    assert(!SwiftImplementationMetaTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftImplementationMetaTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftImplementationMetaTypeClazz, FieldSerializer<SwiftImplementationMetaType>(
        serializer.kryo, SwiftImplementationMetaTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftImplementationMetaType> {
      SwiftImplementationMetaTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftProtocolMetaType follows the same FieldSerializer pattern as
    // SwiftImplementationMetaType.
    val SwiftProtocolMetaTypeClazz: Class<SwiftProtocolMetaType> = SwiftProtocolMetaType::class.java
    assert(!SwiftProtocolMetaTypeClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftProtocolMetaTypeClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftProtocolMetaTypeClazz, FieldSerializer<SwiftProtocolMetaType>(
        serializer.kryo, SwiftProtocolMetaTypeClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftProtocolMetaType> {
      SwiftProtocolMetaTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // These seven calls pass shared constant objects, not classes, to registerSingletonSerializer:
    // UNKNOWN, NIL, SOFT, VOID, the void domain, ANY and SwiftPlaceholderType.
    serializer.registerSingletonSerializer(SwiftType.UNKNOWN)
    serializer.registerSingletonSerializer(SwiftType.NIL)
    serializer.registerSingletonSerializer(SwiftType.SOFT)
    serializer.registerSingletonSerializer(SwiftType.VOID)
    serializer.registerSingletonSerializer(SwiftVoidDomainImpl.INSTANCE)
    serializer.registerSingletonSerializer(SwiftType.ANY)
    serializer.registerSingletonSerializer(SwiftPlaceholderType)
    // The same array pattern is used for SwiftType.EMPTY_ARRAY. The runtime class comes from the
    // empty instance, and elements may not be null.
    val arrayInstance1 = SwiftType.EMPTY_ARRAY
    val arrayClass1 = arrayInstance1.javaClass
    val arraySerializer1 = InterningArraySerializer(arrayInstance1, serializer.kryo, arrayClass1)
    arraySerializer1.setElementsCanBeNull(false)
    serializer.kryo.register(arrayClass1, arraySerializer1)
    // SwiftClassType.EMPTY_ARRAY gets its own registration. Registrations are looked up by exact
    // class, so an array typed with SwiftClassType elements is not covered by the SwiftType array
    // registration, even where SwiftClassType extends SwiftType.
    val arrayInstance2 = SwiftClassType.EMPTY_ARRAY
    val arrayClass2 = arrayInstance2.javaClass
    val arraySerializer2 = InterningArraySerializer(arrayInstance2, serializer.kryo, arrayClass2)
    arraySerializer2.setElementsCanBeNull(false)
    serializer.kryo.register(arrayClass2, arraySerializer2)
    // The type reference classes start here. SwiftGlobalTypeReferenceImpl uses
    // SwiftProjectAndFileOwnerSerializer, while the qualified and simple global reference classes
    // after it use plain FieldSerializer.
    val SwiftGlobalTypeReferenceImplClazz: Class<SwiftGlobalTypeReferenceImpl> = SwiftGlobalTypeReferenceImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftGlobalTypeReferenceImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftGlobalTypeReferenceImpl>(
        serializer, SwiftGlobalTypeReferenceImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftGlobalTypeReferenceImpl> {
      SwiftGlobalTypeReferenceImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftQualifiedGlobalTypeReferenceImpl is written with FieldSerializer, even though
    // SwiftGlobalTypeReferenceImpl just above uses the owner serializer.
    val SwiftQualifiedGlobalTypeReferenceImplClazz: Class<SwiftQualifiedGlobalTypeReferenceImpl> = SwiftQualifiedGlobalTypeReferenceImpl::class.java
    assert(!SwiftQualifiedGlobalTypeReferenceImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftQualifiedGlobalTypeReferenceImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftQualifiedGlobalTypeReferenceImplClazz, FieldSerializer<SwiftQualifiedGlobalTypeReferenceImpl>(
        serializer.kryo, SwiftQualifiedGlobalTypeReferenceImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftQualifiedGlobalTypeReferenceImpl> {
        SwiftQualifiedGlobalTypeReferenceImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftSimpleGlobalTypeReferenceImpl also uses FieldSerializer. It is registered directly
    // after the qualified form.
    val SwiftSimpleGlobalTypeReferenceImplClazz: Class<SwiftSimpleGlobalTypeReferenceImpl> = SwiftSimpleGlobalTypeReferenceImpl::class.java
    assert(!SwiftSimpleGlobalTypeReferenceImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSimpleGlobalTypeReferenceImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSimpleGlobalTypeReferenceImplClazz, FieldSerializer<SwiftSimpleGlobalTypeReferenceImpl>(
        serializer.kryo, SwiftSimpleGlobalTypeReferenceImplClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SwiftSimpleGlobalTypeReferenceImpl> {
        SwiftSimpleGlobalTypeReferenceImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftGlobalTypeSelfReference goes back to the owner serializer, as does
    // SwiftModuleTypeReference after it.
    val SwiftGlobalTypeSelfReferenceClazz: Class<SwiftGlobalTypeSelfReference> = SwiftGlobalTypeSelfReference::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftGlobalTypeSelfReferenceClazz, SwiftProjectAndFileOwnerSerializer<SwiftGlobalTypeSelfReference>(
        serializer, SwiftGlobalTypeSelfReferenceClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftGlobalTypeSelfReference> {
      SwiftGlobalTypeSelfReferenceClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftModuleTypeReference is registered with the owner serializer, just before the
    // SwiftEmptyTypeReference singleton.
    val SwiftModuleTypeReferenceClazz: Class<SwiftModuleTypeReference> = SwiftModuleTypeReference::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftModuleTypeReferenceClazz, SwiftProjectAndFileOwnerSerializer<SwiftModuleTypeReference>(
        serializer, SwiftModuleTypeReferenceClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftModuleTypeReference> {
      SwiftModuleTypeReferenceClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftEmptyTypeReference is passed as an object instance, so the singleton registration
    // concerns that one shared reference object.
    serializer.registerSingletonSerializer(SwiftEmptyTypeReference)
    // The variable-info classes start here. The two Lazy classes use
    // SwiftProjectAndFileOwnerSerializer, while the remaining info classes below use
    // FieldSerializer.
    val LazyVariableInitializerInfoClazz: Class<LazyVariableInitializerInfo> = LazyVariableInitializerInfo::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      LazyVariableInitializerInfoClazz, SwiftProjectAndFileOwnerSerializer<LazyVariableInitializerInfo>(
        serializer, LazyVariableInitializerInfoClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<LazyVariableInitializerInfo> {
      LazyVariableInitializerInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // LazyTypeAnnotationAndInitializerInfo is the second owner-serializer info class. It is
    // separate from TypeAnnotationAndInitializerInfo, which is registered with FieldSerializer
    // below.
    val LazyTypeAnnotationAndInitializerInfoClazz: Class<LazyTypeAnnotationAndInitializerInfo> = LazyTypeAnnotationAndInitializerInfo::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      LazyTypeAnnotationAndInitializerInfoClazz,
      SwiftProjectAndFileOwnerSerializer<LazyTypeAnnotationAndInitializerInfo>(
        serializer, LazyTypeAnnotationAndInitializerInfoClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<LazyTypeAnnotationAndInitializerInfo> {
      LazyTypeAnnotationAndInitializerInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // WeakTypeInfo and the four info classes after it are all written with FieldSerializer and
    // created through their declared no-argument constructors.
    val WeakTypeInfoClazz: Class<WeakTypeInfo> = WeakTypeInfo::class.java
    assert(!WeakTypeInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!WeakTypeInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      WeakTypeInfoClazz, FieldSerializer<WeakTypeInfo>(
        serializer.kryo, WeakTypeInfoClazz
      )
    ).setInstantiator(ObjectInstantiator<WeakTypeInfo> {
      WeakTypeInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // TupleInitializerInfo and SingleItemTupleInitializerInfo are separate classes with separate
    // registrations and consecutive IDs.
    val TupleInitializerInfoClazz: Class<TupleInitializerInfo> = TupleInitializerInfo::class.java
    assert(!TupleInitializerInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!TupleInitializerInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      TupleInitializerInfoClazz, FieldSerializer<TupleInitializerInfo>(
        serializer.kryo, TupleInitializerInfoClazz
      )
    ).setInstantiator(ObjectInstantiator<TupleInitializerInfo> {
      TupleInitializerInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SingleItemTupleInitializerInfo follows the standard FieldSerializer block.
    val SingleItemTupleInitializerInfoClazz: Class<SingleItemTupleInitializerInfo> = SingleItemTupleInitializerInfo::class.java
    assert(!SingleItemTupleInitializerInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SingleItemTupleInitializerInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SingleItemTupleInitializerInfoClazz, FieldSerializer<SingleItemTupleInitializerInfo>(
        serializer.kryo, SingleItemTupleInitializerInfoClazz
      )
    ).setInstantiator(
      ObjectInstantiator<SingleItemTupleInitializerInfo> {
        SingleItemTupleInitializerInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // TypeAnnotationInfo is registered before TypeAnnotationAndInitializerInfo, and that order
    // fixes which of the two gets the lower ID.
    val TypeAnnotationInfoClazz: Class<TypeAnnotationInfo> = TypeAnnotationInfo::class.java
    assert(!TypeAnnotationInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!TypeAnnotationInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      TypeAnnotationInfoClazz, FieldSerializer<TypeAnnotationInfo>(
        serializer.kryo, TypeAnnotationInfoClazz
      )
    ).setInstantiator(ObjectInstantiator<TypeAnnotationInfo> {
      TypeAnnotationInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // TypeAnnotationAndInitializerInfo is the plain FieldSerializer counterpart of the Lazy form
    // registered above.
    val TypeAnnotationAndInitializerInfoClazz: Class<TypeAnnotationAndInitializerInfo> = TypeAnnotationAndInitializerInfo::class.java
    assert(!TypeAnnotationAndInitializerInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!TypeAnnotationAndInitializerInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      TypeAnnotationAndInitializerInfoClazz, FieldSerializer<TypeAnnotationAndInitializerInfo>(
        serializer.kryo, TypeAnnotationAndInitializerInfoClazz
      )
    ).setInstantiator(
      ObjectInstantiator<TypeAnnotationAndInitializerInfo> {
        TypeAnnotationAndInitializerInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      })
    // SwiftVariableTypeInfo.EMPTY and DefaultInitializerInfo.INSTANCE are shared instances, so
    // they go through the singleton path rather than a class registration.
    serializer.registerSingletonSerializer(SwiftVariableTypeInfo.EMPTY)
    serializer.registerSingletonSerializer(DefaultInitializerInfo.INSTANCE)
    // SwiftOperatorAssociativity is registered with Kryo's default serializer for its class and
    // with no instantiator.
    serializer.kryo.register(SwiftOperatorAssociativity::class.java)
    // SwiftSubstitutor.EMPTY is registered as a singleton instance before the SwiftSubstitutorImpl
    // class, which gets a FieldSerializer.
    serializer.registerSingletonSerializer(SwiftSubstitutor.EMPTY)
    // SwiftSubstitutorImpl is written field by field. Its instantiator needs the class's declared
    // no-argument constructor.
    val SwiftSubstitutorImplClazz: Class<SwiftSubstitutorImpl> = SwiftSubstitutorImpl::class.java
    assert(!SwiftSubstitutorImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSubstitutorImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSubstitutorImplClazz, FieldSerializer<SwiftSubstitutorImpl>(
        serializer.kryo, SwiftSubstitutorImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftSubstitutorImpl> {
      SwiftSubstitutorImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftRequirementInfoImpl is written with FieldSerializer. Its nested Kind type is registered
    // separately right after it.
    val SwiftRequirementInfoImplClazz: Class<SwiftRequirementInfoImpl> = SwiftRequirementInfoImpl::class.java
    assert(!SwiftRequirementInfoImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftRequirementInfoImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftRequirementInfoImplClazz, FieldSerializer<SwiftRequirementInfoImpl>(
        serializer.kryo, SwiftRequirementInfoImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftRequirementInfoImpl> {
      SwiftRequirementInfoImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // These three nested types are registered with Kryo's default serializers and no
    // instantiators: SwiftRequirementInfo.Kind, SwiftTypeReference.Place and
    // SwiftTupleType.Producer.
    serializer.kryo.register(SwiftRequirementInfo.Kind::class.java)
    serializer.kryo.register(SwiftTypeReference.Place::class.java)
    serializer.kryo.register(SwiftTupleType.Producer::class.java)
    // SwiftAttributesInfoImpl is the first class given InterningFieldSerializer. Besides the kryo
    // and the class, it receives SwiftAttributesInfoImpl.Companion::intern as a function
    // reference, while plain FieldSerializer receives only the kryo and the class.
    val SwiftAttributesInfoImplClazz: Class<SwiftAttributesInfoImpl> = SwiftAttributesInfoImpl::class.java
    assert(!SwiftAttributesInfoImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAttributesInfoImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAttributesInfoImplClazz, InterningFieldSerializer<SwiftAttributesInfoImpl>(
        serializer.kryo, SwiftAttributesInfoImplClazz, SwiftAttributesInfoImpl.Companion::intern
      )
    ).setInstantiator(ObjectInstantiator<SwiftAttributesInfoImpl> {
      SwiftAttributesInfoImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAttributesOnlyInfo uses plain FieldSerializer with no intern function, although it is
    // registered between two interning registrations.
    val SwiftAttributesOnlyInfoClazz: Class<SwiftAttributesOnlyInfo> = SwiftAttributesOnlyInfo::class.java
    assert(!SwiftAttributesOnlyInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftAttributesOnlyInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftAttributesOnlyInfoClazz, FieldSerializer<SwiftAttributesOnlyInfo>(
        serializer.kryo, SwiftAttributesOnlyInfoClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftAttributesOnlyInfo> {
      SwiftAttributesOnlyInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSymbolAttributeImpl also uses InterningFieldSerializer, here with
    // SwiftSymbolAttributeImpl.Companion::intern.
    val SwiftSymbolAttributeImplClazz: Class<SwiftSymbolAttributeImpl> = SwiftSymbolAttributeImpl::class.java
    assert(!SwiftSymbolAttributeImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSymbolAttributeImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSymbolAttributeImplClazz, InterningFieldSerializer<SwiftSymbolAttributeImpl>(
        serializer.kryo, SwiftSymbolAttributeImplClazz, SwiftSymbolAttributeImpl.Companion::intern
      )
    ).setInstantiator(ObjectInstantiator<SwiftSymbolAttributeImpl> {
      SwiftSymbolAttributeImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftAttributeKind is registered with Kryo's default serializer, right before the attribute
    // array registration.
    serializer.kryo.register(SwiftAttributeKind::class.java)
    // The array of SwiftSymbolAttribute uses InterningArraySerializer built from
    // SwiftSymbolAttribute.EMPTY_ARRAY, with null elements disallowed.
    val arrayInstance3 = SwiftSymbolAttribute.EMPTY_ARRAY
    val arrayClass3 = arrayInstance3.javaClass
    val arraySerializer3 = InterningArraySerializer(arrayInstance3, serializer.kryo, arrayClass3)
    arraySerializer3.setElementsCanBeNull(false)
    serializer.kryo.register(arrayClass3, arraySerializer3)
    // SwiftSymbolAttributeObjcImpl is written with plain FieldSerializer rather than
    // InterningFieldSerializer, unlike SwiftSymbolAttributeImpl. Its NoArg instance is registered
    // separately as a singleton.
    val SwiftSymbolAttributeObjcImplClazz: Class<SwiftSymbolAttributeObjcImpl> = SwiftSymbolAttributeObjcImpl::class.java
    assert(!SwiftSymbolAttributeObjcImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftSymbolAttributeObjcImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftSymbolAttributeObjcImplClazz, FieldSerializer<SwiftSymbolAttributeObjcImpl>(
        serializer.kryo, SwiftSymbolAttributeObjcImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftSymbolAttributeObjcImpl> {
      SwiftSymbolAttributeObjcImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSymbolAttributeObjcImpl.NoArg is passed as an instance, apart from the
    // SwiftSymbolAttributeObjcImpl class registration above.
    serializer.registerSingletonSerializer(SwiftSymbolAttributeObjcImpl.NoArg)
    // SwiftGenericParametersInfoImpl uses FieldSerializer. Its shared EMPTY instance is registered
    // through the singleton path right after.
    val SwiftGenericParametersInfoImplClazz: Class<SwiftGenericParametersInfoImpl> = SwiftGenericParametersInfoImpl::class.java
    assert(!SwiftGenericParametersInfoImplClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftGenericParametersInfoImplClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftGenericParametersInfoImplClazz, FieldSerializer<SwiftGenericParametersInfoImpl>(
        serializer.kryo, SwiftGenericParametersInfoImplClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftGenericParametersInfoImpl> {
      SwiftGenericParametersInfoImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    serializer.registerSingletonSerializer(SwiftGenericParametersInfo.EMPTY)
    // SwiftThrowKind and SwiftStaticness are registered with Kryo's default serializers and no
    // instantiators.
    serializer.kryo.register(SwiftThrowKind::class.java)
    serializer.kryo.register(SwiftStaticness::class.java)
    // SwiftModifierInfo is the third class given InterningFieldSerializer, with
    // SwiftModifierInfo.Companion::intern as its function reference.
    val SwiftModifierInfoClazz: Class<SwiftModifierInfo> = SwiftModifierInfo::class.java
    assert(!SwiftModifierInfoClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftModifierInfoClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftModifierInfoClazz, InterningFieldSerializer<SwiftModifierInfo>(
        serializer.kryo, SwiftModifierInfoClazz, SwiftModifierInfo.Companion::intern
      )
    ).setInstantiator(ObjectInstantiator<SwiftModifierInfo> {
      SwiftModifierInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // These three types are registered with Kryo's default serializers:
    // SwiftModifierInfo.Modifier, SwiftDeclarationSpecifiers and SwiftFailableStatus.
    serializer.kryo.register(SwiftModifierInfo.Modifier::class.java)
    serializer.kryo.register(SwiftDeclarationSpecifiers::class.java)
    serializer.kryo.register(SwiftFailableStatus::class.java)
    // SwiftPrecedenceGroupSymbolImpl and SwiftPrecedenceGroupReference both use
    // SwiftProjectAndFileOwnerSerializer and are registered one after the other.
    val SwiftPrecedenceGroupSymbolImplClazz: Class<SwiftPrecedenceGroupSymbolImpl> = SwiftPrecedenceGroupSymbolImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftPrecedenceGroupSymbolImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftPrecedenceGroupSymbolImpl>(
        serializer, SwiftPrecedenceGroupSymbolImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftPrecedenceGroupSymbolImpl> {
      SwiftPrecedenceGroupSymbolImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftPrecedenceGroupReference gets the owner serializer, like the global and module type
    // references.
    val SwiftPrecedenceGroupReferenceClazz: Class<SwiftPrecedenceGroupReference> = SwiftPrecedenceGroupReference::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftPrecedenceGroupReferenceClazz, SwiftProjectAndFileOwnerSerializer<SwiftPrecedenceGroupReference>(
        serializer, SwiftPrecedenceGroupReferenceClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftPrecedenceGroupReference> {
      SwiftPrecedenceGroupReferenceClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftRawValueParameterSymbol uses plain FieldSerializer, unlike SwiftGlobalParameterSymbol,
    // which received the owner serializer.
    val SwiftRawValueParameterSymbolClazz: Class<SwiftRawValueParameterSymbol> = SwiftRawValueParameterSymbol::class.java
    assert(!SwiftRawValueParameterSymbolClazz.isInstance(SwiftContextInitializable::class.java))
    assert(!SwiftRawValueParameterSymbolClazz.isInstance(SwiftProjectInitializable::class.java))
    serializer.kryo.register(
      SwiftRawValueParameterSymbolClazz, FieldSerializer<SwiftRawValueParameterSymbol>(
        serializer.kryo, SwiftRawValueParameterSymbolClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftRawValueParameterSymbol> {
      SwiftRawValueParameterSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftSyntheticExtensionSymbol uses the owner serializer and is registered separately from
    // SwiftExtensionSymbolImpl.
    val SwiftSyntheticExtensionSymbolClazz: Class<SwiftSyntheticExtensionSymbol> = SwiftSyntheticExtensionSymbol::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftSyntheticExtensionSymbolClazz, SwiftProjectAndFileOwnerSerializer<SwiftSyntheticExtensionSymbol>(
        serializer, SwiftSyntheticExtensionSymbolClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftSyntheticExtensionSymbol> {
      SwiftSyntheticExtensionSymbolClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftResolvedTypeReferenceImpl is registered with the owner serializer, just before the
    // cached-resolve classes.
    val SwiftResolvedTypeReferenceImplClazz: Class<SwiftResolvedTypeReferenceImpl> = SwiftResolvedTypeReferenceImpl::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftResolvedTypeReferenceImplClazz, SwiftProjectAndFileOwnerSerializer<SwiftResolvedTypeReferenceImpl>(
        serializer, SwiftResolvedTypeReferenceImplClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftResolvedTypeReferenceImpl> {
      SwiftResolvedTypeReferenceImplClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // The cached-resolve classes use FileSymbolTableSerializer.registerFieldSerializer, which
    // takes the Class and an instantiator in one call. The instantiator is the same reflective
    // no-argument-constructor call used in the inline blocks.
    serializer.registerFieldSerializer(SwiftCachedResolvePart::class.java, ObjectInstantiator<SwiftCachedResolvePart> {
      SwiftCachedResolvePart::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedReferenceResults goes through the same registerFieldSerializer helper, with its
    // own no-argument-constructor instantiator.
    serializer.registerFieldSerializer(
      SwiftCachedReferenceResults::class.java, ObjectInstantiator<SwiftCachedReferenceResults> {
        SwiftCachedReferenceResults::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      }
    )
    // SwiftCachedRegularSymbol is registered with SwiftCachedSymbolSerializer, which is built with
    // no arguments. No instantiator is set here, so creating the object on read is left to that
    // serializer.
    serializer.kryo.register(SwiftCachedRegularSymbol::class.java, SwiftCachedSymbolSerializer())
    // SwiftCachedModuleSymbol is registered separately from SwiftCachedRegularSymbol and uses the
    // registerFieldSerializer helper rather than the dedicated cached symbol serializer.
    serializer.registerFieldSerializer(SwiftCachedModuleSymbol::class.java, ObjectInstantiator<SwiftCachedModuleSymbol> {
      SwiftCachedModuleSymbol::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedResolveResult uses the registerFieldSerializer helper with a reflective
    // instantiator.
    serializer.registerFieldSerializer(SwiftCachedResolveResult::class.java, ObjectInstantiator<SwiftCachedResolveResult> {
      SwiftCachedResolveResult::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedSubstitutorInfoImpl also uses the helper. Its empty and default counterparts are
    // registered at the end of the method.
    serializer.registerFieldSerializer(
      SwiftCachedSubstitutorInfoImpl::class.java, ObjectInstantiator<SwiftCachedSubstitutorInfoImpl> {
        SwiftCachedSubstitutorInfoImpl::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      }
    )
    // SwiftCachedClassType and SwiftCachedSelfClassType break the run of helper calls and use
    // SwiftProjectAndFileOwnerSerializer with instantiators set on the returned Registration.
    val SwiftCachedClassTypeClazz: Class<SwiftCachedClassType> = SwiftCachedClassType::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftCachedClassTypeClazz, SwiftProjectAndFileOwnerSerializer<SwiftCachedClassType>(
        serializer, SwiftCachedClassTypeClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftCachedClassType> {
      SwiftCachedClassTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedSelfClassType is registered with the owner serializer directly after
    // SwiftCachedClassType.
    val SwiftCachedSelfClassTypeClazz: Class<SwiftCachedSelfClassType> = SwiftCachedSelfClassType::class.java
    serializerForCurrentVersion = serializer.kryo.register(
      SwiftCachedSelfClassTypeClazz, SwiftProjectAndFileOwnerSerializer<SwiftCachedSelfClassType>(
        serializer, SwiftCachedSelfClassTypeClazz
      )
    )
    serializerForCurrentVersion.setInstantiator(ObjectInstantiator<SwiftCachedSelfClassType> {
      SwiftCachedSelfClassTypeClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedResolveItem and SwiftCachedResolveParameterItem go back to the
    // registerFieldSerializer helper.
    serializer.registerFieldSerializer(SwiftCachedResolveItem::class.java, ObjectInstantiator<SwiftCachedResolveItem> {
      SwiftCachedResolveItem::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
    // SwiftCachedResolveParameterItem is registered right after SwiftCachedResolveItem, so the two
    // take consecutive IDs.
    serializer.registerFieldSerializer(
      SwiftCachedResolveParameterItem::class.java, ObjectInstantiator<SwiftCachedResolveParameterItem> {
        SwiftCachedResolveParameterItem::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      }
    )
    // SwiftEmptySubstitutorInfo is passed as an object instance to the singleton path.
    serializer.registerSingletonSerializer(SwiftEmptySubstitutorInfo)
    // SwiftDefaultSubstitutorInfo is the only class in this method given
    // SwiftProjectOwnerSerializer. Like SwiftProjectAndFileOwnerSerializer, it is built from the
    // whole FileSymbolTableSerializer. As the last registration here, it takes the highest ID this
    // method assigns.
    val SwiftDefaultSubstitutorInfoClazz: Class<SwiftDefaultSubstitutorInfo> = SwiftDefaultSubstitutorInfo::class.java
    assert(!SwiftDefaultSubstitutorInfoClazz.isInstance(SwiftContextInitializable::class.java))
    // register returns the Registration, and setInstantiator is chained onto it directly rather
    // than going through serializerForCurrentVersion. The instantiator uses the same reflective
    // no-argument-constructor call as the other blocks.
    serializer.kryo.register(
      SwiftDefaultSubstitutorInfoClazz, SwiftProjectOwnerSerializer<SwiftDefaultSubstitutorInfo>(
        serializer, SwiftDefaultSubstitutorInfoClazz
      )
    ).setInstantiator(ObjectInstantiator<SwiftDefaultSubstitutorInfo> {
      SwiftDefaultSubstitutorInfoClazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    })
  }
}
