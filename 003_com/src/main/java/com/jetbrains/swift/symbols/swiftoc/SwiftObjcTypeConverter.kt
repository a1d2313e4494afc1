/*
 * Converts types from the Objective-C/C type model into Swift types, as a visitor in which each
 * visit method maps one kind of OC type to a SwiftType. Names are resolved through the apinotes
 * manager, the name converter and NameMapper, and the results are built by the Swift type
 * factories. Each instance carries a conversion context (Simple, Pointer, Generic,
 * GenericInFoundationClass) that changes how nullability, `id` and BOOL come out. Pointees and
 * generic arguments are converted by a sibling converter built for the matching context, and the
 * outer nullability is applied last. The companion object infers Swift default arguments for
 * method parameters and detects methods with a related result type.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.psi.OCEnum
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCSymbolReference
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.types.ARCAttribute
import com.jetbrains.cidr.lang.types.ArcAnnotatedType
import com.jetbrains.cidr.lang.types.CTypeId
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCAutoType
import com.jetbrains.cidr.lang.types.OCBlockPointerType
import com.jetbrains.cidr.lang.types.OCBracedInitListType
import com.jetbrains.cidr.lang.types.OCCppReferenceType
import com.jetbrains.cidr.lang.types.OCDeferredType
import com.jetbrains.cidr.lang.types.OCEllipsisType
import com.jetbrains.cidr.lang.types.OCExpansionPackType
import com.jetbrains.cidr.lang.types.OCFunctionType
import com.jetbrains.cidr.lang.types.OCIdType
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCMagicType
import com.jetbrains.cidr.lang.types.OCNullability
import com.jetbrains.cidr.lang.types.OCNumericType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCPointerType
import com.jetbrains.cidr.lang.types.OCRealType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.cidr.lang.types.OCStructuredBindingType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCTypeArgument
import com.jetbrains.cidr.lang.types.OCTypeParameterType
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.types.OCVariadicType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.types.SwiftArrayType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftDictionaryType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.naming.CamelCaseWords
import com.jetbrains.swift.symbols.swiftoc.naming.DefaultArgumentKind
import com.jetbrains.swift.symbols.swiftoc.naming.OptionalTypeKind
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcInitializerInfo
import com.jetbrains.swift.symbols.swiftoc.naming.getFirstWord
import com.jetbrains.swift.symbols.swiftoc.naming.sameWordIgnoreFirstCase

/**
 * mySymbolContext is the Swift member or type the converted type belongs to; it is needed for
 * `instancetype`/Self results and for resolving generic parameters of an Objective-C class, and
 * both paths are skipped when it is null. myConversionContextType defaults to Simple for top-level
 * declarations.
 */
class SwiftObjcTypeConverter(private val myVirtualFile: VirtualFile?,
                             private val myProject: Project,
                             private val myNameConverter: SwiftObjcNameConverter,
                             private val myContext: OCResolveContext,
                             private val mySymbolContext: SwiftMemberSymbol? = null,
                             private val myConversionContextType: ConversionContextType = ConversionContextType.Simple
) : OCTypeVisitor<SwiftType> {

  /**
   * Builds most of the Swift types returned here; the raw and typed pointer types, OpaquePointer
   * and the Self types of initializers go through SwiftTypeFactory.getInstance() instead.
   */
  private val myTypeFactory = SwiftCachingTypeFactory(myVirtualFile, myProject)
  private val mySwiftContext = SwiftContext.interned(myVirtualFile, myProject)
  /**
   * PSI element of the resolve context, passed to every apinotes lookup so bridge and Swift names
   * are looked up from that element.
   */
  private val myPsiContext = myContext.element
  private val myApinotesManager: SwiftApinotesManager = SwiftApinotesManager.getInstance(myProject)

  /**
   * Entry point for all conversions: the type's accept dispatches to the visit method for its
   * concrete kind, so nested calls keep this converter's context.
   */
  fun convertType(type: OCType): SwiftType {
    return type.accept(this)
  }

  /**
   * Builtin C names are mapped through NameMapper with the current context passed along, so the
   * same name may map differently inside pointers or generic arguments.
   */
  private fun translate(name: String): QualifiedName {
    return NameMapper.translate(name, this.myConversionContextType)
  }

  /**
   * Reuses this instance when the context already matches; otherwise it makes a sibling sharing
   * file, project, name converter, resolve context and symbol context. For example, a Simple
   * converter asked for Pointer returns a new converter, while a Pointer converter returns itself.
   */
  private fun createTypeConverter(conversionContextType: ConversionContextType):
          SwiftObjcTypeConverter {
    if (conversionContextType != myConversionContextType) {
      return SwiftObjcTypeConverter(myVirtualFile, myProject, myNameConverter, myContext,
        mySymbolContext, conversionContextType)
    }
    return this
  }

  /**
   * UNKNOWN is returned unwrapped so a failed conversion never turns into an Optional or
   * implicitly unwrapped type.
   */
  private fun applyNullability(swiftType: SwiftType,
                               explicitNullability: OCNullability?): SwiftType {
    if (swiftType == SwiftType.UNKNOWN) {
      return swiftType
    }
    // The context can override the declared nullability: a pointee with no or unspecified
    // nullability is taken as nullable, and generic arguments are always non-null. For example, an
    // unannotated `NSString *` converted in Pointer context becomes `NSString?`, and in Generic
    // context plain `NSString`.
    val nullability = when (myConversionContextType) {
      ConversionContextType.Pointer -> when (explicitNullability) {
        null, OCNullability.UNSPECIFIED -> OCNullability.NULLABLE
        else -> explicitNullability
      }
      ConversionContextType.Generic, ConversionContextType.GenericInFoundationClass -> {
        OCNullability.NONNULL
      }
      else -> explicitNullability
    }
    // The `as?` checks reuse a type that is already Optional or implicitly unwrapped, so
    // converting an already wrapped result never nests a second wrapper.
    return when (nullability) {
      null, OCNullability.UNSPECIFIED -> swiftType as? SwiftImplicitlyUnwrappedType
        ?: myTypeFactory.createImplicitlyUnwrappedType(swiftType, mySwiftContext)
      OCNullability.NONNULL -> swiftType
      OCNullability.NULLABLE, OCNullability.NULLABLE_RESULT -> (swiftType as? SwiftOptionalType
        ?: myTypeFactory.createOptionalType(swiftType, mySwiftContext))
    }
  }

  /**
   * A bare C function type becomes CFunctionPointer with the Swift function type as its single
   * argument; no nullability is applied here.
   */
  override fun visitFunctionType(type: OCFunctionType): SwiftType {
    val functionType = buildFunctionType(type)
    return myTypeFactory.createClassType("CFunctionPointer",
      listOf(functionType), mySwiftContext)
  }

  override fun visitObjectType(type: OCObjectType): SwiftType {

    // When no interface resolves, the type is referenced by its raw OC name without generic
    // arguments.
    val anInterface = type.`interface` ?: return createReferenceType(type.name)

    // Generic classes are not imported as bridged types.
    val bridgedName = (if (myConversionContextType != ConversionContextType.Generic)
      myApinotesManager.getSwiftBridge(anInterface, myPsiContext) else null)
                      ?: myNameConverter.convertSymbol(anInterface, myContext).qualifiedName
    // The interface's generic arguments are converted in Generic context; a bridged name equal to
    // Swift Array, Dictionary or Set takes the collection path of the qualified overload.
    return createReferenceType(bridgedName, anInterface.genericArguments)
  }

  /**
   * A C array is treated as a pointer to its element type, with constness taken from the element
   * and never autoreleasing.
   */
  override fun visitArrayType(type: OCArrayType): SwiftType {
    return createPointerType(type.arrayElementType, type.nullability,
      type.arrayElementType.isConst, false)
  }

  /**
   * The checks run in a fixed order: `instancetype`, pointers to `id`, typedef aliases, `NSError
   * **`, `_NSZone *`, object pointers, and finally generic pointers; moving one later lets an
   * earlier, more general case claim the type.
   */
  override fun visitPointerType(type: OCPointerType): SwiftType {

    // `instancetype` becomes Self only when a symbol context exists; without one it falls through
    // to the checks below.
    if (type.name == "instancetype" && mySymbolContext != null) return applyNullability(
      myTypeFactory.createSelfType(mySymbolContext, false), type.nullability)

    if (type.isPointerToID) {
      // The nullability sits on the pointer, so it is applied after converting the `id` pointee.
      return applyNullability(convertType((type.refType)), type.nullability)
    }

    val aliasName = type.aliasName
    // A typedef alias on the pointer wins over conversion of the pointee, so the alias keeps its
    // own Swift name.
    if (aliasName != null) {
      val convertedTypedef = convertTypedef(aliasName, type)
      if (convertedTypedef != null) {
        return convertedTypedef
      }
    }

    val refType = type.refType.resolve(myContext)
    // A pointer to a pointer to NSError becomes NSErrorPointer directly, with no nullability
    // applied.
    if (refType is OCPointerType) {
      val firstLevel = refType.refType.resolve(myContext)
      if (firstLevel.name == "NSError") {
        return createReferenceType(SwiftCommonClassNames.nsErrorPointer)
      }
    }

    if (refType is OCStructType) {
      when (refType.name) {
        "_NSZone" -> {
          return applyNullability(createReferenceType(SwiftCommonClassNames.nsZone),
            type.nullability)
        }
      }
    }

    // Object pointers convert to the class type itself, carrying the pointer's nullability.
    if (refType is OCObjectType) {
      return applyNullability(convertType(refType), type.nullability)
    }

    // All other pointees become typed, raw or opaque pointers; only non-const pointers to objects
    // or type parameters can be autoreleasing.
    return createPointerType(type.refType, type.nullability, type.isPointerToConst,
      isAutoreleasingPointer(type))
  }

  /**
   * Const pointers are never autoreleasing; a non-const pointer is autoreleasing if either shape
   * check below matches.
   */
  private fun isAutoreleasingPointer(pointerType: OCPointerType): Boolean {
    if (!pointerType.isPointerToConst)
      return isAutoreleasingPointerToObject(pointerType)
             || isAutoreleasingPointerToTemplateParameter(pointerType)
    return false
  }

  /**
   * Two shapes count: a pointer to a pointer to a reference type, where both inner levels allow
   * autoreleasing and the reference resolves to an object type; or a pointer whose pointee
   * resolves to a pointer to `id`, decided by the pointee's ARC attribute.
   */
  private fun isAutoreleasingPointerToObject(pointerType: OCPointerType): Boolean {
    val refType = pointerType.refType
    val pointerRefRef = (refType as? OCPointerType)?.refType
    if (pointerRefRef is OCReferenceType) {
      val isArcAttributesAutoreleasing = refType.isAutoreleasingType
                                         && pointerRefRef.isAutoreleasingType
      return isArcAttributesAutoreleasing
             && pointerRefRef.resolve(myContext) is OCObjectType
    }
    val isFoundationIdType = refType.resolve(myContext).isPointerToID
    if (isFoundationIdType) {
      return refType.isAutoreleasingType
    }
    return false
  }

  /**
   * Matches `T *` where T is a reference resolving to a generic type parameter, with the
   * reference's ARC attribute deciding.
   */
  private fun isAutoreleasingPointerToTemplateParameter(pointerType: OCPointerType): Boolean {
    val referenceType = pointerType.refType as? OCReferenceType
    if (referenceType != null && referenceType.resolve(myContext) is OCTypeParameterType) {
      return referenceType.isAutoreleasingType
    }
    return false
  }

  /**
   * A missing attribute counts as autoreleasing, as do unsafe_unretained and autoreleasing; any
   * other ARC attribute does not.
   */
  private val OCType.isAutoreleasingType: Boolean
    get() {
      return when (arcAttribute) {
        null, ARCAttribute.UNSAFE_UNRETAINED, ARCAttribute.AUTO_RELEASING -> true
        else -> false
      }
    }

  /**
   * Null whenever the type is not ArcAnnotatedType, which the property above then treats as
   * autoreleasing.
   */
  private val OCType.arcAttribute: ARCAttribute?
    get() {
      val type = this as? ArcAnnotatedType
      return type?.arcAttribute
    }

  /**
   * Decides whether a converted pointee is wrapped in a typed pointer; the listed kinds always
   * are, and any other pointee is checked by its CV-unqualified name against NameMapper.
   */
  private fun isCTypeMirror(refType: OCType): Boolean {
    return when (refType) {
      is OCReferenceType, is OCTypeParameterType, is OCPointerType, is OCStructType,
      is OCNumericType, is OCEnum -> true
      else -> {
        val mirrorName = refType.cloneWithoutCVQualifiers(myProject).name
        NameMapper.isCTypeMirror(mirrorName)
      }
    }
  }

  private fun createPointerType(refType: OCType,
                                nullability: OCNullability?,
                                isPointerToConst: Boolean,
                                isAutoreleasing: Boolean): SwiftType {

    // A pointee that is itself a pointer is kept as is; any other pointee is resolved first so the
    // checks below see the resolved kind.
    val refTypeDereferenced = refType as? OCPointerType ?: refType.resolve(myContext)
    // A `long double` pointee maps to OpaquePointer, since visitRealType gives UNKNOWN for `long
    // double` and a typed pointer could not be built.
    if ((refTypeDereferenced as? OCNumericType)?.cTypeId == CTypeId.LONG_DOUBLE) {
      return applyNullability(SwiftTypeFactory.getInstance().createClassType(
        "OpaquePointer", emptyList<SwiftType>(),
        mySwiftContext), nullability)
    }

    // `void *` becomes UnsafeRawPointer or UnsafeMutableRawPointer; object and reference pointees
    // convert to the pointee type itself, adding no extra pointer level.
    val result = when (refTypeDereferenced) {
      is OCVoidType -> PointerBuilder(true, isPointerToConst, false, SwiftType.VOID).build()
      is OCObjectType, is OCReferenceType -> convertType(refTypeDereferenced)
      else -> {
        // Other pointees are converted in pointer context and wrapped into a typed pointer if they mirror a C type
        val c = refType.accept(createTypeConverter(ConversionContextType.Pointer))

        // Any non-class result collapses to UNKNOWN. For example, `const int *` converts `int`
        // through NameMapper in Pointer context and, being numeric, is wrapped into UnsafePointer
        // of that type.
        when {
          c !is SwiftClassType -> SwiftType.UNKNOWN
          isCTypeMirror(refTypeDereferenced) -> PointerBuilder(false, isPointerToConst,
            isAutoreleasing, c).build()
          else -> c
        }
      }
    }
    // The outer pointer's nullability is applied last, on top of the pointer type.
    return applyNullability(result, nullability)
  }

  /**
   * Composes the Swift pointer type name from three flags and attaches the pointee type as the
   * generic argument when the pointer is not raw.
   */
  inner class PointerBuilder(private val isRaw: Boolean,
                             private val isConst: Boolean,
                             private val isAutoreleasing: Boolean,
                             val component: SwiftType) {

    /**
     * Raw pointers carry no generic argument, so component is ignored for them.
     */
    fun build(): SwiftType {
      if (isRaw) {
        return SwiftTypeFactory.getInstance().createClassType(buildName(),
          emptyList<SwiftType>(), mySwiftContext)
      } else {
        return SwiftTypeFactory.getInstance().createClassType(buildName(),
          listOf(component), mySwiftContext)
      }
    }

    /**
     * Words are appended in a fixed order. For example, isAutoreleasing true, isConst false and
     * isRaw false give AutoreleasingUnsafeMutablePointer, and a const raw pointer gives
     * UnsafeRawPointer, both qualified in the Swift module.
     */
    private fun buildName(): QualifiedName {
      val builder = StringBuilder()
      if (isAutoreleasing) {
        builder.append("Autoreleasing")
      }
      builder.append("Unsafe")
      if (!isConst) {
        builder.append("Mutable")
      }
      if (isRaw) {
        builder.append("Raw")
      }
      builder.append("Pointer")
      return QualifiedName(SwiftNames.SWIFT_MODULE, builder.toString())
    }
  }

  /**
   * A block over a function type becomes the Swift function type; any other pointee becomes a
   * function with an unknown parameter list that returns the converted pointee.
   */
  override fun visitBlockPointerType(type: OCBlockPointerType): SwiftType {
    val refType = type.refType
    if (refType is OCFunctionType) {
      return applyNullability(buildFunctionType(refType), type.nullability)
    }
    val image = convertType(refType)
    return applyNullability(
      myTypeFactory.createFunctionType(myTypeFactory.createDomainType(SwiftType.UNKNOWN), image),
      type.nullability)
  }

  /**
   * `id` with no protocols becomes Any in Simple context and AnyObject elsewhere; with protocols,
   * even a single one goes through the protocol composition factory.
   */
  override fun visitIdType(type: OCIdType): SwiftType {

    if (type.augmentedProtocols.isEmpty()) {
      return anyType()
    }

    val protocols = type.augmentedProtocols
    val protocolNames = protocols.mapTo(ArrayList()) { it.name }
    return convertProtocolCompositionType(protocolNames)
  }

  /**
   * Protocol names that do not convert to class types are dropped from the composition without any
   * error.
   */
  private fun convertProtocolCompositionType(protocolNames: List<String>) =
    myTypeFactory.createProtocolCompositionType(
      protocolNames.mapNotNull { convertProtocolType(it) as? SwiftClassType })

  /**
   * CV qualifiers are stripped first so `const int` and `int` translate to the same Swift name.
   */
  override fun visitIntType(type: OCIntType): SwiftType {
    val name = type.cloneWithoutCVQualifiers(myProject).name
    return createReferenceType(translate(name))
  }

  override fun visitRealType(type: OCRealType): SwiftType {
    val name = type.cloneWithoutCVQualifiers(myProject).name
    // `long double` has no Swift mapping here and yields UNKNOWN; visitPointerType turns a pointer
    // to it into OpaquePointer instead.
    return if (name == "long double") SwiftType.UNKNOWN
    else createReferenceType(translate(name))
  }

  override fun visitReferenceType(type: OCReferenceType): SwiftType {

    // Only the first resolved symbol is used; an unresolved reference gives null and skips the
    // symbol-based cases below.
    val symbol = type.reference.resolveToSymbols(myContext).getOrNull(0)

    // Inside a member of a generic Objective-C class, a generic parameter is referenced relative
    // to the symbol context, except in Generic context.
    if (myConversionContextType != ConversionContextType.Generic
        && mySymbolContext is SwiftObjcTypeSymbol
        && mySymbolContext.genericParameters.isNotEmpty() && symbol is OCGenericParameterSymbol) {
      return applyNullability(createReferenceType(symbol.name, mySymbolContext), type.nullability)
    }

    // An `id` spelled through a reference picks by protocol count: exactly one gives that
    // protocol's type, none gives Any or AnyObject, and several give a composition.
    if (symbol != null && symbol.name == "id") {

      val protocolNames = type.protocolNames
      val protocolType = when (protocolNames.size) {
        1 -> convertProtocolType(protocolNames.get(0))
        0 -> anyType()
        else -> convertProtocolCompositionType(protocolNames.asList())
      }
      return applyNullability(protocolType, type.nullability)
    }

    // For typedefs the apinotes Swift name wins and is returned without applying nullability;
    // otherwise convertTypedef maps the typedef name.
    if (symbol != null && symbol.kind == OCSymbolKind.TYPEDEF) {

      val bridgeName = myApinotesManager.getSwiftName(symbol, myPsiContext)
      if (bridgeName != null)
        return createReferenceType(bridgeName)
      val convertedTypedef = convertTypedef(symbol.name, type)
      if (convertedTypedef != null)
        return convertedTypedef
    }

    // A reference with no name cannot be converted and yields UNKNOWN.
    val typeName = type.reference.qualifiedName.name ?: return SwiftType.UNKNOWN
    val resolveResult = type.resolve(myContext)
    // The identity check detects whether resolution produced a different type; if it did, that
    // type is converted recursively, and only references that resolve to themselves fall through
    // to name mapping.
    if (resolveResult !== type)
      return convertType(resolveResult)

    // Elaborated prefixes are stripped before translation, so `struct CGPoint` is looked up as
    // `CGPoint`.
    val name = StringUtil.trimStart(typeName, "struct ")
    val sansEnum = StringUtil.trimStart(name, "enum ")
    return createReferenceType(translate(sansEnum))
  }

  /**
   * BOOL and Boolean become Swift Bool only in Simple context; other contexts and other names use
   * NameMapper's typedef mapping, falling back to the typedef's own name.
   */
  private fun convertTypedef(@NlsSafe name: String, type: OCType): SwiftType? {
    val translatedName =
      if ((name == "BOOL" || name == "Boolean")
          && myConversionContextType == ConversionContextType.Simple) {
        SwiftCommonClassNames.swiftBool
      }
      else {
        NameMapper.translateTypedef(name)
      }
    val resolvedType = type.resolve(myContext)

    val qualifiedName = translatedName ?: QualifiedName.asQualifiedName(name)
    val result = createReferenceType(qualifiedName)
    // Nullability is applied only when the typedef resolves to a pointer, so a typedef of a struct
    // or number never becomes Optional.
    return if (resolvedType.isPointer) applyNullability(result, type.nullability) else result
  }

  /**
   * Pointer and generic contexts need a class-constrained type, hence AnyObject there and Any only
   * at top level.
   */
  private fun anyType() =
    if (myConversionContextType == ConversionContextType.Simple) SwiftType.ANY
    else createReferenceType(SwiftCommonClassNames.swiftAnyObject)

  /**
   * Returns the converted type argument at index, or defaultType when it is missing or not a type.
   * An `id` argument with no protocols and a non-pointer NSObject also give the default; anything
   * else is converted in GenericInFoundationClass context, which makes it non-null.
   */
  private fun genericParameterOrDefault(typeArguments: List<OCTypeArgument>, index: Int,
                                        defaultType: SwiftType): SwiftType {
    if (typeArguments.size > index) {

      val arrayGenericType = typeArguments.get(index)
      if (arrayGenericType is OCType) {

        if (arrayGenericType.isPointerToID) {

          val idType = (arrayGenericType as OCPointerType).refType as OCIdType
          if (idType.allProtocols.isEmpty()) return defaultType

          return convertType(idType)
        }

        if (arrayGenericType !is OCPointerType && arrayGenericType.name == "NSObject") {
          return defaultType
        }

        return arrayGenericType.accept(
          createTypeConverter(ConversionContextType.GenericInFoundationClass))
      }
    }
    return defaultType
  }

  /**
   * Dotted names are delegated to the qualified overload, and `<unnamed>` is logged and gives
   * UNKNOWN. Any other name becomes a class type whose arguments are converted in Generic context;
   * an argument that is not an OCType becomes UNKNOWN.
   */
  private fun createReferenceType(simpleOrQualifiedRef: String,
                                  typeArguments: List<OCTypeArgument> = emptyList()): SwiftType {
    if (simpleOrQualifiedRef.contains('.')) {
      return createReferenceType(QualifiedName.asQualifiedName(simpleOrQualifiedRef), typeArguments)
    }
    if (simpleOrQualifiedRef == "<unnamed>") {
      OCLog.LOG.error("Don't create reference type for unnamed symbol!")
      return SwiftType.UNKNOWN
    }
    return myTypeFactory.createClassType(simpleOrQualifiedRef,
      typeArguments.map {
        (it as? OCType)?.accept(createTypeConverter(
          ConversionContextType.Generic)) ?: SwiftType.UNKNOWN
      },
      mySwiftContext)
  }

  /**
   * Swift Array, Dictionary and Set become collection types with defaults for missing arguments.
   * For example, an unparameterized NSDictionary bridged to Dictionary gives `[AnyHashable: Any]`
   * in Simple context, and NSArray without arguments gives `[Any]`.
   */
  fun createReferenceType(qualifiedRef: QualifiedName,
                          typeArguments: List<OCTypeArgument> = emptyList()): SwiftType {
    if (qualifiedRef == SwiftCommonClassNames.swiftArray) {
      return createArrayType(
        genericParameterOrDefault(typeArguments, 0, anyType()))
    }
    if (qualifiedRef == SwiftCommonClassNames.swiftDictionary) {
      return createDictionaryType(
        genericParameterOrDefault(typeArguments, 0,
          createReferenceType(SwiftCommonClassNames.anyHashable)),
        genericParameterOrDefault(typeArguments, 1, anyType()))
    }

    return myTypeFactory.createClassType(qualifiedRef,
      if (qualifiedRef == SwiftCommonClassNames.swiftSet) listOf(
        genericParameterOrDefault(typeArguments, 0,
          createReferenceType(SwiftCommonClassNames.anyHashable)))
      else typeArguments.map {
        (it as? OCType)?.accept(createTypeConverter(ConversionContextType.Generic))
        ?: SwiftType.UNKNOWN
      }, mySwiftContext)
  }

  /**
   * Creates a reference resolved relative to the given member symbol, as used for generic
   * parameters, with no type arguments.
   */
  private fun createReferenceType(simpleName: String, context: SwiftMemberSymbol?): SwiftType {
    if (simpleName == "<unnamed>") {
      OCLog.LOG.error("Don't create reference type for unnamed symbol!")
      return SwiftType.UNKNOWN
    }
    return myTypeFactory.createClassType(simpleName, null, emptyList(), context, mySwiftContext)
  }

  private fun createArrayType(componentType: SwiftType): SwiftArrayType {
    return myTypeFactory.createArrayType(componentType, mySwiftContext)
  }

  private fun createDictionaryType(key: SwiftType, value: SwiftType): SwiftDictionaryType {
    return myTypeFactory.createDictionaryType(key, value, mySwiftContext)
  }

  /**
   * Struct and enum names come from the name converter; an anonymous one falls back to its typedef
   * name, or UNKNOWN if it has none.
   */
  override fun visitStructType(type: OCStructType): SwiftType {
    val name = myNameConverter.convertSymbol(type.symbol, myContext).qualifiedName
    if (name.name == "<unnamed>") {
      val typedefName = type.typedefName
      if (typedefName != null) return createReferenceType(typedefName)
      return SwiftType.UNKNOWN
    }
    return createReferenceType(name)
  }

  /**
   * A type parameter without a generic parameter symbol gives UNKNOWN; otherwise it references the
   * symbol context and keeps its own nullability.
   */
  override fun visitTypeParameterType(type: OCTypeParameterType): SwiftType {
    val name = (type.symbol as? OCGenericParameterSymbol)?.name ?: return SwiftType.UNKNOWN
    return applyNullability(createReferenceType(name, mySymbolContext), type.nullability)
  }

  override fun visitVoidType(type: OCVoidType): SwiftType {
    return SwiftType.VOID
  }

  override fun visitEllipsisReferenceType(type: OCEllipsisType): SwiftType {
    return SwiftType.UNKNOWN
  }

  override fun visitUnknownType(type: OCUnknownType): SwiftType {
    return SwiftType.UNKNOWN
  }

  /**
   * Deferred types are resolved and visited by this same converter, so the current context carries
   * over.
   */
  override fun visitDeferredType(type: OCDeferredType): SwiftType {
    return type.getActualType(myContext).accept(this)
  }

  /**
   * The return type and each parameter are converted in the current context; parameter names may
   * be missing, in which case every item gets a null name.
   */
  private fun buildFunctionType(type: OCFunctionType): SwiftFunctionType {

    val im = convertType(type.returnType)
    val parameterNames = type.parameterNames
    val parameterTypes = type.parameterTypes

    val items =
      parameterTypes.mapIndexed { i, pType -> SwiftObjcParameterItem(parameterNames?.get(i),
        convertType(pType)) }

    val dom = myTypeFactory.createDomainTypeOfItems(items)
    return myTypeFactory.createFunctionType(dom, im)
  }

  /**
   * The name is resolved only among protocol symbols. The Swift name is taken from apinotes, then
   * the name converter, and an unresolved protocol keeps its Objective-C name.
   */
  fun convertProtocolType(protocolType: String): SwiftType {

    val ref = OCSymbolReference.getGlobalReference(OCQualifiedName.with(protocolType),
      null, null, -1) { it.kind == OCSymbolKind.PROTOCOL
    }
    val symbol = myContext.resolveToSymbols(ref).getOrNull(0)

    val swiftName =
      if (symbol != null) myApinotesManager.getSwiftName(symbol, myPsiContext)
                          ?: myNameConverter.convertSymbol(symbol, myContext).qualifiedName
      else QualifiedName.of(protocolType)

    return createReferenceType(swiftName)
  }

  /**
   * A reference spelled exactly BOOL becomes Swift Bool regardless of context; every other type
   * uses the normal conversion.
   */
  fun convertTypeInFunctionOrClassMember(type: OCType) =
    if (type is OCReferenceType && "BOOL" == type.reference.qualifiedName.nameWithParent) {
      createReferenceType(SwiftCommonClassNames.swiftBool)
    }
    else convertType(type)

  fun convertMethodReturnType(type: OCType, isRelatedType: Boolean,
                              convertedName: SwiftObjcNameConverter.Result): SwiftType {
    // When an Objective-C method with a related result type is treated as an initializer, we use the
    // self type as the result type.
    val errorImportInfo = convertedName.errorImportInfo
    // For methods imported as throwing, the error info may adjust the return type before
    // conversion.
    val ocReturnType = errorImportInfo?.adjustResultTypeForThrowingFunction(type) ?: type

    val containingClass = mySymbolContext as? SwiftTypeSymbol
    if (containingClass != null && (convertedName.isInitializer || isRelatedType)) {
      val factory = SwiftTypeFactory.getInstance()
      val self = factory.createSelfType(containingClass, false)
      return when (ocReturnType.nullability) {
        // With no nullability at all, the Self result is implicitly unwrapped unless the method
        // has error import info, in which case it stays plain Self.
        null -> if (convertedName.errorImportInfo == null) factory.createImplicitlyUnwrappedType(
          self, mySwiftContext)
        else self
        OCNullability.UNSPECIFIED -> factory.createImplicitlyUnwrappedType(self, mySwiftContext)
        OCNullability.NONNULL -> self
        OCNullability.NULLABLE,
        OCNullability.NULLABLE_RESULT -> factory.createOptionalType(self, mySwiftContext)
      }
    }
    else return convertTypeInFunctionOrClassMember(ocReturnType)
  }

  /**
   * C++-only type kinds have no Swift counterpart here and all convert to UNKNOWN.
   */
  override fun visitCppReferenceType(type: OCCppReferenceType) = SwiftType.UNKNOWN
  override fun visitAutoType(type: OCAutoType) = SwiftType.UNKNOWN
  override fun visitMagicType(type: OCMagicType) = SwiftType.UNKNOWN
  override fun visitVariadicType(type: OCVariadicType) = SwiftType.UNKNOWN
  override fun visitExpansionPackType(type: OCExpansionPackType) = SwiftType.UNKNOWN
  override fun visitBracedInitListType(type: OCBracedInitListType?) = SwiftType.UNKNOWN
  override fun visitStructuredBindingType(type: OCStructuredBindingType?) = SwiftType.UNKNOWN

  /**
   * Selects how nullability, `id`, BOOL and bridging are handled for the type being converted.
   */
  enum class ConversionContextType {
    /**
     * Top-level types of declarations: explicit nullability is used, `id` becomes Any and BOOL
     * becomes Bool.
     */
    Simple,
    /**
     * Type arguments of bridged Array, Dictionary and Set: always non-null.
     */
    GenericInFoundationClass,
    /**
     * Other generic arguments: always non-null, and object types are not bridged.
     */
    Generic,
    /**
     * Pointees: missing or unspecified nullability becomes nullable.
     */
    Pointer
  }

  companion object {

    /**
     * Returns None for an index outside the parameter count. The last parameter is the final one,
     * or the one before it when the error parameter comes last; for example, with three parameters
     * and errorParamIndex 2, index 1 counts as last. Optionality comes from the declared type,
     * while the rules use the resolved type.
     */
    fun inferDefaultArgument(symbol: OCMethodSymbol, index: Int, context: OCResolveContext,
                             errorParamIndex: Int?): DefaultArgumentKind {
      val selectors = symbol.selectors
      val parametersAmount = selectors.count { it.parameter != null }

      if (index < 0 || index >= parametersAmount)
        return DefaultArgumentKind.None

      val initializerInfo = SwiftObjcInitializerInfo.create(symbol, context)
      val methodName = SwiftObjcNameConverter.getBaseMethodName(symbol, initializerInfo)
      val selector = selectors[index]
      val seleNameWords = SwiftObjcNameConverter.getBaseArgumentName(selector, index,
        initializerInfo)

      val isLastParameter = (index == parametersAmount - 1) ||
                            (index == parametersAmount - 2 && errorParamIndex != null && errorParamIndex == parametersAmount - 1)

      val param = selector.parameter ?: return DefaultArgumentKind.None

      return inferDefaultArgument(param.type.resolve(context),
        getParamOptionality(param, false),
        methodName, parametersAmount, seleNameWords, index == 0, isLastParameter)
    }

    /**
     * The rules run in order and the first match wins. A single-parameter method whose base name
     * starts with `set` never gets a default, even for an optional block.
     */
    private fun inferDefaultArgument(type: OCType, clangOptionality: OptionalTypeKind,
                                     baseName: String, numParams: Int,
                                     argumentLabel: String, isFirstParameter: Boolean,
                                     isLastParameter: Boolean): DefaultArgumentKind {
      if (numParams == 1 && getFirstWord(baseName) == "set") {
        return DefaultArgumentKind.None
      }

      // Catch the "NSZonePtr = nil" special case.
      if (clangOptionality == OptionalTypeKind.Optional) {
        // An optional trailing block or function pointer defaults to nil, as does an optional
        // pointer to `_NSZone` or `NSZone`.
        if (isLastParameter && (type is OCBlockPointerType || type is OCPointerType
                                && type.refType is OCFunctionType))
          return DefaultArgumentKind.Nil
        if (type is OCPointerType) {
          val pointeeType = type.refType
          if (pointeeType is OCStructType && (pointeeType.name == "_NSZone" || pointeeType.name == "NSZone")) {
            return DefaultArgumentKind.Nil
          }
        }
      }

      // Apart from the nil cases above, the first parameter of a `set` method gets no default.
      if (isFirstParameter && getFirstWord(baseName) == "set") {
        return DefaultArgumentKind.None
      }

      // NS_OPTIONS sets whose name contains the word "options" default to [].
      if (type is OCStructType && type.kind == OCSymbolKind.ENUM &&
          type.symbol.hasAttribute("NS_OPTIONS")) {
        val name = type.symbol.name
        // Every word is checked from the end, with the first letter's case ignored, so an
        // NS_OPTIONS enum named for example FooOptions defaults to an empty set.
        for (word in CamelCaseWords(name).reverseIterator()) {
          if (sameWordIgnoreFirstCase(word,
              "options"))
            return DefaultArgumentKind.EmptyArray
        }
      }

      // Note: would be nice to find a way to express the rules of the following checks in a natural
      // way with any of the available argument attributes.  Right now the best way is through names.
      if (type is OCPointerType) {
        val pointeeType = type.refType
        if (pointeeType is OCObjectType) {
          val objcClass = pointeeType.classSymbol
          if (objcClass!=null && objcClass.name == "NSDictionary") {
            // Okay.  Is this parameter named "options", possibly with a qualifying word?
            val searchStr = if (argumentLabel.isEmpty() && baseName.isNotEmpty()) baseName else argumentLabel
            // Set when `info` is seen and reset after any other non-matching word, so `user` must
            // come right before `info`, as in `userInfo`.
            var infoUser = false
            // An optional NSDictionary defaults to nil and a non-optional one to an empty
            // dictionary.
            val result = if (clangOptionality == OptionalTypeKind.Optional) DefaultArgumentKind.Nil else DefaultArgumentKind.EmptyDictionary
            // Words are checked from the end. With a label, every word is scanned; when the base
            // name is used, only its last word counts, except that a trailing `info` also checks
            // the word before it for `user`.
            for (word in CamelCaseWords(searchStr).reverseIterator()) {
              if (sameWordIgnoreFirstCase(word, "options"))
                return result
              if (sameWordIgnoreFirstCase(word, "attributes"))
                return result
              if (sameWordIgnoreFirstCase(word, "info")) {
                infoUser = true
                continue
              }
              if (infoUser && sameWordIgnoreFirstCase(word, "user"))
                return result
              if (argumentLabel.isEmpty()) {
                // Only use the base name for determining the default argument if there is no label.
                // If there is any label, stop here.
                break
              }
              infoUser = false
            }
          }
        }
      }
      return DefaultArgumentKind.None
    }

    /**
     * Pointer and reference types use their own nullability; NULLABLE_RESULT, non-pointer types
     * and types with no nullability fall through to the attribute check. knownNonNull or a
     * `nonnull` attribute gives None, and anything else gives implicitly unwrapped.
     */
    private fun getParamOptionality(parameter: OCDeclaratorSymbol, knownNonNull: Boolean): OptionalTypeKind {
      val type = parameter.type
      if (type is OCPointerType || type is OCReferenceType) {
        when (type.nullability) {
          null, OCNullability.UNSPECIFIED -> return OptionalTypeKind.ImplicitlyUnwrappedOptional
          OCNullability.NONNULL -> return OptionalTypeKind.None
          OCNullability.NULLABLE -> return OptionalTypeKind.Optional
          else -> {}
        }
      }
      if (knownNonNull || parameter.hasAttribute("nonnull")) return OptionalTypeKind.None
      return OptionalTypeKind.ImplicitlyUnwrappedOptional
    }

    /**
     * `instancetype` always counts as related. `id` counts only for class methods whose first word
     * is alloc or new, or instance methods whose first word is init; for example, `+newFoo`
     * returning `id` is related, while `-copy` returning `id` is not.
     */
    fun isMethodWithRelatedResultType(method: OCMethodSymbol, project: Project): Boolean {
      val returnType = method.getReturnType(project)
      val returnTypeName = returnType.name
      if (returnTypeName == "instancetype") return true
      if (returnTypeName != "id") return false
      val firstWord = getFirstWord(method.name)
      val isStatic = method.isStatic
      return if (isStatic) firstWord == "alloc" || firstWord == "new" else firstWord == "init"
    }

    /**
     * Answers through NameMapper whether the Swift type name is an integer C type mirror.
     */
    @JvmStatic
    fun isIntegerCTypeMirror(swiftTypeName: String) = NameMapper.isIntegerCTypeMirror(
      swiftTypeName)
  }
}
