/*
 * Registers every Swift symbol, type, reference and metadata class that can appear in a stored
 * symbol table with the Kryo instance of a file symbol table serializer. Each class is paired with
 * the serializer that writes it. Symbols and references use the table's own symbol serializer,
 * plain value objects use reflective field serializers, shared constants use singleton
 * serializers, enums are written by ordinal and arrays element by element. Kryo hands out class
 * IDs in registration order, so the sequence of calls in registerSerializers is part of what gets
 * written, and getVersion reports a number beside it.
 */
package com.jetbrains.swift.symbols;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.esotericsoftware.kryo.serializers.MapSerializer;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.NeverSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.OCSerializer;
import com.jetbrains.cidr.lang.symbols.symtable.SerializerProvider;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSelfReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.DelegatingParameterItem;
import com.jetbrains.swift.psi.impl.types.DelegatingTupleItem;
import com.jetbrains.swift.psi.impl.types.SwiftAnyTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftNilTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolCompositionTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSoftTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftUnknownTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftVoidDomainImpl;
import com.jetbrains.swift.psi.impl.types.SwiftVoidTypeImpl;
import com.jetbrains.swift.psi.impl.types.TupleItem;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttribute;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeImpl;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeObjc;
import com.jetbrains.swift.symbols.attribute.SwiftSymbolAttributeObjcImpl;
import com.jetbrains.swift.symbols.parameter.SwiftAnonymousTupleTypeItemSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftGlobalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftLocalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftSimpleTupleTypeItemSymbol;
import com.jetbrains.swift.symbols.parameter.SwiftTupleTypeItemSymbol;
import com.jetbrains.swift.symbols.parameter.name.Swift2GlobalParameterSymbol;
import com.jetbrains.swift.symbols.parameter.name.SwiftExternalInternalParameterName;
import com.jetbrains.swift.symbols.parameter.name.SwiftInternalParameterName;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfoImpl;
import com.jetbrains.swift.symbols.parameter.name.SwiftWildCardAndInternalName;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftClassSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftEnumSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftExtensionSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftProtocolSymbolImpl;
import com.jetbrains.swift.symbols.typeDeclarations.SwiftStructSymbolImpl;
import com.jetbrains.swift.symbols.variable.DefaultInitializerInfo;
import com.jetbrains.swift.symbols.variable.LazyVariableInitializerInfo;
import com.jetbrains.swift.symbols.variable.SingleItemTupleInitializerInfo;
import com.jetbrains.swift.symbols.variable.SwiftGlobalVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.SwiftLocalVariableSymbolImpl;
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbolImpl;
import com.jetbrains.swift.symbols.variable.TupleInitializerInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationAndInitializerInfo;
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;
import com.jetbrains.swift.symbols.variable.WeakTypeInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the serializer provider contract for Swift: a caller passes its file symbol table
 * serializer to registerSerializers and can ask getVersion for a number. The class holds no state
 * of its own, so each call works only on the Kryo instance it is given.
 */
public class SwiftSerializer implements SerializerProvider {
  @Override
  public void registerSerializers(FileSymbolTableSerializer fileSymbolTableSerializer) {
    // Every registration below goes onto this one Kryo object, owned by the passed serializer, so
    // it applies to everything that Kryo instance writes or reads afterwards.
    Kryo kryo = fileSymbolTableSerializer.getKryo();
    // The JDK's unmodifiable list wrapper is not a public class, so its class is taken from a live
    // instance; wrapping an ArrayList gives the random-access variant, and a list wrapped around a
    // non-random-access list would have a different class that is not registered here.
    kryo.register(Collections.unmodifiableList(new ArrayList<>()).getClass());

    // symbol serializers are bound to the enclosing file symbol table serializer
    kryo.register(SwiftStructSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftStructSymbolImpl>(SwiftStructSymbolImpl.class) {});
    // Each trailing pair of braces makes an anonymous subclass of the symbol serializer, whose
    // generic superclass records the symbol type argument for reflection, in addition to the class
    // passed to the constructor.
    kryo.register(SwiftClassSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftClassSymbolImpl>(SwiftClassSymbolImpl.class) {});
    kryo.register(SwiftEnumSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftEnumSymbolImpl>(SwiftEnumSymbolImpl.class) {});
    kryo.register(SwiftEnumCaseSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftEnumCaseSymbolImpl>(SwiftEnumCaseSymbolImpl.class) {});
    kryo.register(SwiftFunctionSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftFunctionSymbolImpl>(SwiftFunctionSymbolImpl.class) {});
    kryo.register(SwiftInitializerSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftInitializerSymbolImpl>(SwiftInitializerSymbolImpl.class) {});
    // Kryo chooses a serializer by the exact runtime class of an object, so the two operator
    // symbol classes each need their own registration; neither is covered by a registration of a
    // shared parent.
    kryo.register(Swift2OperatorSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<Swift2OperatorSymbol>(Swift2OperatorSymbol.class) {});
    kryo.register(Swift3OperatorSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<Swift3OperatorSymbol>(Swift3OperatorSymbol.class) {});
    kryo.register(SwiftLocalParameterSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftLocalParameterSymbol>(SwiftLocalParameterSymbol.class) {});
    kryo.register(SwiftGlobalParameterSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftGlobalParameterSymbol>(SwiftGlobalParameterSymbol.class) {});
    kryo.register(Swift2GlobalParameterSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<Swift2GlobalParameterSymbol>(Swift2GlobalParameterSymbol.class) {});
    kryo.register(SwiftSimpleTupleTypeItemSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftSimpleTupleTypeItemSymbol>(SwiftSimpleTupleTypeItemSymbol.class) {});
    kryo.register(SwiftAnonymousTupleTypeItemSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftAnonymousTupleTypeItemSymbol>(SwiftAnonymousTupleTypeItemSymbol.class) {});
    // The general tuple item symbol is registered after its simple and anonymous variants; with no
    // explicit ID, each of the three receives the next free number, so their relative order is
    // fixed by these lines.
    kryo.register(SwiftTupleTypeItemSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftTupleTypeItemSymbol>(SwiftTupleTypeItemSymbol.class) {});

    // A field serializer copies the non-transient, non-static fields of the object by reflection,
    // so adding a field to one of these name classes changes what is written, and the new field's
    // type must itself be known to this Kryo.
    kryo.register(SwiftParameterNameInfoImpl.class, new FieldSerializer<SwiftParameterNameInfoImpl>(kryo, SwiftParameterNameInfoImpl.class) {});
    kryo.register(SwiftExternalInternalParameterName.class, new FieldSerializer<SwiftExternalInternalParameterName>(kryo, SwiftExternalInternalParameterName.class) {});
    kryo.register(SwiftInternalParameterName.class, new FieldSerializer<SwiftInternalParameterName>(kryo, SwiftInternalParameterName.class) {});
    kryo.register(SwiftWildCardAndInternalName.class, new FieldSerializer<SwiftWildCardAndInternalName>(kryo, SwiftWildCardAndInternalName.class) {});
    // The EMPTY constant is registered by its runtime class, whatever that is, and its serializer
    // is handed the constant itself rather than a class.
    kryo.register(SwiftParameterNameInfo.EMPTY.getClass(), new OCSerializer.SingletonSerializer(SwiftParameterNameInfo.EMPTY));

    kryo.register(SwiftProtocolSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftProtocolSymbolImpl>(SwiftProtocolSymbolImpl.class) {});
    kryo.register(SwiftSubscriptSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftSubscriptSymbolImpl>(SwiftSubscriptSymbolImpl.class) {});
    kryo.register(SwiftTypeAliasSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftTypeAliasSymbolImpl>(SwiftTypeAliasSymbolImpl.class) {});
    kryo.register(SwiftAssociatedTypeSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftAssociatedTypeSymbol>(SwiftAssociatedTypeSymbol.class) {});
    kryo.register(SwiftPropertySymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftPropertySymbolImpl>(SwiftPropertySymbolImpl.class) {});
    kryo.register(SwiftLocalVariableSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftLocalVariableSymbolImpl>(SwiftLocalVariableSymbolImpl.class) {});
    kryo.register(SwiftGlobalVariableSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftGlobalVariableSymbolImpl>(SwiftGlobalVariableSymbolImpl.class) {});
    kryo.register(SwiftLabelSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftLabelSymbol>(SwiftLabelSymbol.class) {});
    kryo.register(SwiftImportSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftImportSymbolImpl>(SwiftImportSymbolImpl.class) {});
    kryo.register(SwiftExtensionSymbolImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftExtensionSymbolImpl>(SwiftExtensionSymbolImpl.class) {});
    kryo.register(SwiftGenericParameterSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftGenericParameterSymbol>(SwiftGenericParameterSymbol.class) {});

    // The library module symbol gets a NeverSerializer instead of the symbol serializer used for
    // the other symbol kinds; it still takes a class ID at this point in the order.
    kryo.register(SwiftLibraryModuleSymbol.class, new NeverSerializer(kryo, SwiftLibraryModuleSymbol.class));

    // Kryo's enum serializer writes the constant's ordinal plus one and uses zero for null, so a
    // constant at ordinal 2 is stored as 3; reordering or inserting constants in any enum
    // registered here changes how stored numbers map back to constants.
    kryo.register(SwiftDeclarationKind.class, new DefaultSerializers.EnumSerializer(SwiftDeclarationKind.class));

    // The class types, and the composite types below, are written field by field, so a type nested
    // inside another type is written through whichever registration matches its own runtime class.
    kryo.register(SwiftImmediateClassType.class, new FieldSerializer<SwiftImmediateClassType>(kryo, SwiftImmediateClassType.class) {});
    kryo.register(SwiftReferenceClassTypeImpl.class, new FieldSerializer<SwiftReferenceClassTypeImpl>(kryo, SwiftReferenceClassTypeImpl.class) {});

    kryo.register(SwiftArrayTypeImpl.class, new FieldSerializer<SwiftArrayTypeImpl>(kryo, SwiftArrayTypeImpl.class) {});
    kryo.register(SwiftEllipsisTypeImpl.class, new FieldSerializer<SwiftEllipsisTypeImpl>(kryo, SwiftEllipsisTypeImpl.class) {});
    kryo.register(SwiftDictionaryTypeImpl.class, new FieldSerializer<SwiftDictionaryTypeImpl>(kryo, SwiftDictionaryTypeImpl.class) {});
    kryo.register(SwiftTupleTypeImpl.class, new FieldSerializer<SwiftTupleTypeImpl>(kryo, SwiftTupleTypeImpl.class) {});
    kryo.register(TupleItem.class, new FieldSerializer<TupleItem>(kryo, TupleItem.class) {});
    kryo.register(DelegatingTupleItem.class, new FieldSerializer<DelegatingTupleItem>(kryo, DelegatingTupleItem.class) {});
    kryo.register(DelegatingParameterItem.class, new FieldSerializer<DelegatingParameterItem>(kryo, DelegatingParameterItem.class) {});
    kryo.register(SwiftFunctionDomainTypeImpl.class, new FieldSerializer<SwiftFunctionDomainTypeImpl>(kryo, SwiftFunctionDomainTypeImpl.class) {});
    kryo.register(SwiftFunctionDomainTypeImpl.ParameterItemImpl.class, new FieldSerializer<SwiftFunctionDomainTypeImpl.ParameterItemImpl>(kryo, SwiftFunctionDomainTypeImpl.ParameterItemImpl.class) {});
    kryo.register(SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl.class, new FieldSerializer<SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl>(kryo, SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl.class) {});
    // An array class is distinct from its element class, so each array type that appears in a
    // field gets its own object array serializer, which writes the length followed by each element
    // with its class.
    kryo.register(SwiftSequencedType.Item[].class, new DefaultArraySerializers.ObjectArraySerializer(kryo, SwiftSequencedType.Item[].class));
    kryo.register(SwiftFunctionDomainType.ParameterItem[].class, new DefaultArraySerializers.ObjectArraySerializer(kryo, SwiftFunctionDomainType.ParameterItem[].class));
    kryo.register(SwiftFunctionTypeImpl.class, new FieldSerializer<SwiftFunctionTypeImpl>(kryo, SwiftFunctionTypeImpl.class) {});
    kryo.register(SwiftImplicitSelfMethodTypeImpl.class, new FieldSerializer<SwiftImplicitSelfMethodTypeImpl>(kryo, SwiftImplicitSelfMethodTypeImpl.class) {});
    kryo.register(SwiftOptionalTypeImpl.class, new FieldSerializer<SwiftOptionalTypeImpl>(kryo, SwiftOptionalTypeImpl.class) {});
    kryo.register(SwiftImplicitlyUnwrappedTypeImpl.class, new FieldSerializer<SwiftImplicitlyUnwrappedTypeImpl>(kryo, SwiftImplicitlyUnwrappedTypeImpl.class) {});
    kryo.register(SwiftProtocolCompositionTypeImpl.class, new FieldSerializer<SwiftProtocolCompositionTypeImpl>(kryo, SwiftProtocolCompositionTypeImpl.class) {});
    kryo.register(SwiftInoutTypeImpl.class, new FieldSerializer<SwiftInoutTypeImpl>(kryo, SwiftInoutTypeImpl.class) {});
    kryo.register(SwiftSelfTypeImpl.class, new FieldSerializer<SwiftSelfTypeImpl>(kryo, SwiftSelfTypeImpl.class) {});
    kryo.register(SwiftImplementationMetaType.class, new FieldSerializer<SwiftImplementationMetaType>(kryo, SwiftImplementationMetaType.class) {});
    kryo.register(SwiftProtocolMetaType.class, new FieldSerializer<SwiftProtocolMetaType>(kryo, SwiftProtocolMetaType.class) {});
    // These singletons are registered by class literal, so any instance of the class goes through
    // the serializer that holds the one constant.
    kryo.register(SwiftUnknownTypeImpl.class, new OCSerializer.SingletonSerializer(SwiftUnknownTypeImpl.UNKNOWN));
    kryo.register(SwiftNilTypeImpl.class, new OCSerializer.SingletonSerializer(SwiftNilTypeImpl.NIL));
    kryo.register(SwiftSoftTypeImpl.class, new OCSerializer.SingletonSerializer(SwiftSoftTypeImpl.SOFT));
    kryo.register(SwiftVoidTypeImpl.class, new OCSerializer.SingletonSerializer(SwiftVoidTypeImpl.VOID));
    kryo.register(SwiftVoidDomainImpl.class, new OCSerializer.SingletonSerializer(SwiftVoidDomainImpl.INSTANCE));
    kryo.register(SwiftAnyTypeImpl.class, new OCSerializer.SingletonSerializer(SwiftAnyTypeImpl.ANY));
    kryo.register(SwiftType[].class, new DefaultArraySerializers.ObjectArraySerializer(kryo, SwiftType[].class));
    kryo.register(SwiftClassType[].class, new DefaultArraySerializers.ObjectArraySerializer(kryo, SwiftClassType[].class));

    // The type references use the file table's symbol serializer like the symbols above, not a
    // field serializer.
    kryo.register(SwiftGlobalTypeReferenceImpl.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftGlobalTypeReferenceImpl>(SwiftGlobalTypeReferenceImpl.class) {});
    kryo.register(SwiftSelfReference.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftSelfReference>(SwiftSelfReference.class) {});
    kryo.register(SwiftModuleTypeReference.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftModuleTypeReference>(SwiftModuleTypeReference.class) {});

    // The variable type info classes are written field by field; whatever type or initializer they
    // hold must also be registered for the write to succeed.
    kryo.register(LazyVariableInitializerInfo.class, new FieldSerializer<LazyVariableInitializerInfo>(kryo, LazyVariableInitializerInfo.class) {});
    kryo.register(WeakTypeInfo.class, new FieldSerializer<WeakTypeInfo>(kryo, WeakTypeInfo.class) {});
    kryo.register(TupleInitializerInfo.class, new FieldSerializer<TupleInitializerInfo>(kryo, TupleInitializerInfo.class) {});
    kryo.register(SingleItemTupleInitializerInfo.class, new FieldSerializer<SingleItemTupleInitializerInfo>(kryo, SingleItemTupleInitializerInfo.class) {});
    kryo.register(TypeAnnotationInfo.class, new FieldSerializer<TypeAnnotationInfo>(kryo, TypeAnnotationInfo.class) {});
    kryo.register(TypeAnnotationAndInitializerInfo.class, new FieldSerializer<TypeAnnotationAndInitializerInfo>(kryo, TypeAnnotationAndInitializerInfo.class) {});
    // VariableTypeInfo.EMPTY is registered through its runtime class, while DefaultInitializerInfo
    // is registered by class literal with its INSTANCE constant.
    kryo.register(VariableTypeInfo.EMPTY.getClass(), new OCSerializer.SingletonSerializer(VariableTypeInfo.EMPTY));
    kryo.register(DefaultInitializerInfo.class, new OCSerializer.SingletonSerializer(DefaultInitializerInfo.INSTANCE));

    kryo.register(SwiftOperatorAssociativity.class, new DefaultSerializers.EnumSerializer(SwiftOperatorAssociativity.class));

    // The empty substitutor is registered as a singleton through its runtime class, separately
    // from the reflective serializer used for the general substitutor implementation.
    kryo.register(SwiftSubstitutor.EMPTY.getClass(), new OCSerializer.SingletonSerializer(SwiftSubstitutor.EMPTY));
    kryo.register(SwiftSubstitutorImpl.class, new FieldSerializer<SwiftSubstitutorImpl>(kryo, SwiftSubstitutorImpl.class) {});
    kryo.register(SwiftRequirementInfoImpl.class, new FieldSerializer<SwiftRequirementInfoImpl>(kryo, SwiftRequirementInfoImpl.class) {});
    kryo.register(SwiftRequirementInfo.Kind.class, new DefaultSerializers.EnumSerializer(SwiftRequirementInfo.Kind.class));
    kryo.register(SwiftTypeReference.Place.class, new DefaultSerializers.EnumSerializer(SwiftTypeReference.Place.class));
    kryo.register(SwiftTupleType.Producer.class, new DefaultSerializers.EnumSerializer(SwiftTupleType.Producer.class));
    kryo.register(SwiftAttributesInfoImpl.class, new FieldSerializer<SwiftAttributesInfoImpl>(kryo, SwiftAttributesInfoImpl.class) {});
    kryo.register(SwiftSymbolAttributeImpl.class, new FieldSerializer<SwiftSymbolAttributeImpl>(kryo, SwiftSymbolAttributeImpl.class) {});
    kryo.register(SwiftSymbolAttribute[].class, new DefaultArraySerializers.ObjectArraySerializer(kryo, SwiftSymbolAttribute[].class));
    kryo.register(SwiftSymbolAttributeObjcImpl.class, new FieldSerializer<SwiftSymbolAttributeObjcImpl>(kryo, SwiftSymbolAttributeObjcImpl.class) {});
    kryo.register(SwiftSymbolAttributeObjc.ValueKind.class, new DefaultSerializers.EnumSerializer(SwiftSymbolAttributeObjc.ValueKind.class));
    kryo.register(SwiftAttributesInfo.EMPTY.getClass(), new OCSerializer.SingletonSerializer(SwiftAttributesInfo.EMPTY));
    kryo.register(SwiftGenericParametersInfoImpl.class, new FieldSerializer<SwiftGenericParametersInfoImpl>(kryo, SwiftGenericParametersInfoImpl.class) {});
    kryo.register(SwiftGenericParametersInfo.EMPTY.getClass(), new OCSerializer.SingletonSerializer(SwiftGenericParametersInfo.EMPTY));
    kryo.register(SwiftCallableSymbol.ThrowKind.class, new DefaultSerializers.EnumSerializer(SwiftCallableSymbol.ThrowKind.class));
    kryo.register(SwiftCanBeStatic.Staticness.class, new DefaultSerializers.EnumSerializer(SwiftCanBeStatic.Staticness.class));
    kryo.register(SwiftModifierInfoImpl.class, new FieldSerializer<SwiftModifierInfoImpl>(kryo, SwiftModifierInfoImpl.class) {});
    kryo.register(SwiftModifierInfo.Modifier.class, new DefaultSerializers.EnumSerializer(SwiftModifierInfo.Modifier.class));
    // Each modifier constant's class is registered on its own; Kryo keeps one serializer per
    // class, so each singleton stays distinct only while these constants have distinct runtime
    // classes.
    kryo.register(SwiftModifierInfo.EMPTY.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.EMPTY));
    kryo.register(SwiftModifierInfo.LET.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.LET));
    kryo.register(SwiftModifierInfo.VAR.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.VAR));
    kryo.register(SwiftModifierInfo.GET.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.GET));
    kryo.register(SwiftModifierInfo.GET_SET.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.GET_SET));
    kryo.register(SwiftModifierInfo.INOUT.getClass(), new OCSerializer.SingletonSerializer(SwiftModifierInfo.INOUT));
    kryo.register(SwiftDeclarationSpecifiers.class, new DefaultSerializers.EnumSerializer(SwiftDeclarationSpecifiers.class));
    kryo.register(SwiftFailableStatus.class, new DefaultSerializers.EnumSerializer(SwiftFailableStatus.class));

    // The map class is taken from a live instance created by ContainerUtil, and an anonymous
    // MapSerializer subclass writes its entries.
    kryo.register(ContainerUtil.newLinkedHashMap().getClass(), new MapSerializer() {});
    // Registrations appended at the end leave the IDs of all earlier ones unchanged; a class
    // inserted in the middle would move every later ID up by one, for example shifting the ID that
    // SwiftClassSymbolImpl received.
    kryo.register(SwiftPrecedenceGroupSymbol.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftPrecedenceGroupSymbol>(SwiftPrecedenceGroupSymbol.class) {});
    kryo.register(SwiftPrecedenceGroupReference.class, fileSymbolTableSerializer.new SymbolSerializer<SwiftPrecedenceGroupReference>(SwiftPrecedenceGroupReference.class) {});
  }

  /**
   * Returns the fixed value 129. Nothing in this method follows the registration list, so changing
   * the registrations above leaves this number the same unless it is also edited.
   */
  @Override
  public int getVersion() {
    return 129;
  }
}
