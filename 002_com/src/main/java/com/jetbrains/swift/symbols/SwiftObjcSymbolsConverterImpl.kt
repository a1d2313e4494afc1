/*
 * Turns the Objective-C symbols of one file's symbol table into Swift symbols, so that Swift code
 * resolving against that file sees Swift-shaped declarations. processSymbols walks the table, and
 * for each symbol ConvertingProcessor builds a top-level ConvertingContext whose convertTopLevel
 * dispatches on the symbol kind. Types are built with an empty member map and handed to a derived
 * context (derive) that carries the new type as containing class and fills that map. Every
 * conversion goes through cache, which asks the project-wide SwiftObjcSymbolMapping first.
 * Typedefs marked swift_wrapper are remembered in a shared WrapperRegistry, so global constants of
 * that typedef met later in the walk become cases or fields of the wrapper instead of globals; the
 * order of symbols therefore matters.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.util.ProcessingContext
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.parser.OCElementTypes
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCLiteralExpression
import com.jetbrains.cidr.lang.psi.OCUnaryExpression
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCGenericParameterSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer
import com.jetbrains.cidr.lang.types.OCNullability
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCType
import com.jetbrains.cidr.lang.types.OCVoidType
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftObjcSymbolMapping
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftImplicitlyUnwrappedTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftObjcPointerTypeImpl
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.parameter.SwiftGlobalParameterSymbol
import com.jetbrains.swift.symbols.parameter.SwiftRawValueParameterSymbol
import com.jetbrains.swift.symbols.parameter.name.SwiftParameterNameInfo
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcClassSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcConstantEnumWrapperSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcConstantStructWrapperSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumCaseSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcExtensionSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcFunctionSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcGlobalVariableSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcInitializerSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcMacroSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcMethodSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcNameConverter
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcOptionSetFieldSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcOptionSetSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcParameterSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcPropertySymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcProtocolSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcStructSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcStructureField
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeAliasSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeConverter
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.naming.DefaultArgumentKind
import com.jetbrains.swift.symbols.swiftoc.naming.getCommonPluralPrefix
import com.jetbrains.swift.symbols.swiftoc.naming.getLastWord
import com.jetbrains.swift.symbols.typeDeclarations.SwiftExtensionSymbolImpl
import com.jetbrains.swift.symbols.variable.DefaultInitializerInfo
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbolImpl
import com.jetbrains.swift.symbols.variable.TypeAnnotationAndInitializerInfo
import com.jetbrains.swift.symbols.variable.TypeAnnotationInfo
import java.util.Collections
import java.util.EnumSet

/**
 * Converts the symbols visible from myFile under myContext. Subclasses can override isSdkSymbol
 * and findSwiftSymbolAndAddImport and can add framework names to myUsedFrameworks, which
 * processImports reports after the symbol walk.
 */
open class SwiftObjcSymbolsConverterImpl(protected val myProject: Project, protected val myContext: OCInclusionContext, protected val myFile: PsiFile) : SwiftObjcSymbolsConverter {
  /**
   * The Swift version read from the compiler settings of the inclusion context's configuration;
   * several branches below only run for Swift 3 or later.
   */
  internal val mySwiftVersion: Version = SwiftCompilerSettings.getSwiftVersion(myContext.configuration)
  /**
   * One name converter for this version and file, shared by every ConvertingContext and by the
   * type converters they build.
   */
  internal val myNameConverter: SwiftObjcNameConverter = SwiftObjcNameConverter.create(mySwiftVersion, myFile)
  /**
   * Project-level store that cache reads before computing a conversion and writes after.
   */
  private val myMapping: SwiftObjcSymbolMapping = SwiftObjcSymbolMapping.getInstance(myProject)
  /**
   * A LinkedHashSet keeps each framework name once and reports imports in the order the names were
   * added.
   */
  protected val myUsedFrameworks: LinkedHashSet<String> = ContainerUtil.newLinkedHashSet()
  /**
   * One registry per converter, so it outlives the single ConvertingContext of each top-level
   * symbol; convertTypedef and createWrapperExtensionIfNecessary write it, and
   * convertGlobalVariable reads it.
   */
  private val myWrapperRegistry = WrapperRegistry()

  /**
   * A file without a symbol table has nothing to report, so the walk counts as finished. Otherwise
   * symbols go first; because of the short-circuiting &&, imports are skipped once the processor
   * has asked to stop.
   */
  override fun processSymbols(processor: Processor<in SwiftSymbol>): Boolean {
    val table = FileSymbolTable.forFile(myFile, myContext) ?: return true
    return table.processSymbols(createConvertingProcessor(processor), null, null, myContext) && processImports(processor)
  }

  /**
   * By default no symbol is treated as an SDK symbol; the flag is passed with the symbol to every
   * mapping lookup and store in cache.
   */
  protected open fun isSdkSymbol(symbol: OCSymbol<PsiElement>): Boolean = false

  /**
   * With this default every Objective-C class is converted; when an override returns true,
   * convertClass produces nothing for that class.
   */
  protected open fun findSwiftSymbolAndAddImport(symbol: OCSymbol<*>, processor: SwiftSymbolProcessor) = false

  /**
   * The virtual file is read once here and becomes the file of every symbol built for this walk.
   */
  private fun createConvertingProcessor(swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>): Processor<OCSymbol<PsiElement>> {
    val contextFile = myFile.virtualFile
    return ConvertingProcessor(this, contextFile, swiftGlobalSymbolsProcessor)
  }

  /**
   * Adapter that lets the OC symbol table feed converted symbols to the Swift processor.
   */
  private class ConvertingProcessor(private val context: SwiftObjcSymbolsConverterImpl, private val virtualFile: VirtualFile, private val swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>) : Processor<OCSymbol<PsiElement>> {
    /**
     * Each top-level symbol gets a fresh context with no containing class and no member map, so
     * only convertTopLevel can act on it; the member converters need a derived context.
     */
    override fun process(p: OCSymbol<PsiElement>): Boolean {
      val isSdkSymbol = context.isSdkSymbol(p)
      val convertingContext = context.ConvertingContext(
        swiftGlobalSymbolsProcessor,
        virtualFile,
        myIsSdkSymbol = isSdkSymbol
      )
      // A symbol that converts to null is skipped and the walk goes on (true); otherwise the
      // downstream processor's answer decides whether to continue.
      val converted = context.cache(p, isSdkSymbol, convertingContext::convertTopLevel)
      return converted == null || swiftGlobalSymbolsProcessor.process(converted)
    }
  }

  /**
   * Each framework name becomes an import symbol with offset -1 and no owner; all stops at the
   * first name the processor rejects and returns false.
   */
  fun processImports(processor: Processor<in SwiftImportSymbol>): Boolean {
    return myUsedFrameworks
      .map { SymbolProps(myProject, myFile.virtualFile, it, -1, SwiftAttributesInfo.EMPTY, null, null) }
      .map { SwiftImportSymbolImpl(it, null) }
      .all { processor.process(it) }
  }

  /** Swift types wrapping Objective-C constants, looked up by the name of the wrapped typedef. */
  internal class WrapperRegistry {
    /**
     * Wrappers created from swift_wrapper typedefs, keyed by the Objective-C typedef name.
     */
    private val myRegistry = ContainerUtil.newHashMap<String, Record>()
    /**
     * Extensions created for extern constants of a wrapper typedef, under the same key as the
     * wrapper they extend.
     */
    private val myExtensionRegistry = ContainerUtil.newHashMap<String, Record>()

    /**
     * Adding a record under a name that already exists in the chosen map replaces the earlier
     * record.
     */
    fun add(name: String,
            wrapperSymbol: SwiftTypeSymbol,
            members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
            wrapperKind: Kind = Kind.wrapper) {
      when (wrapperKind) {
        SwiftObjcSymbolsConverterImpl.WrapperRegistry.Kind.wrapper -> myRegistry
        SwiftObjcSymbolsConverterImpl.WrapperRegistry.Kind.extension -> myExtensionRegistry
      }[name] = Record(wrapperSymbol, members)
    }

    /**
     * Returns null when no record exists for the name in the chosen map.
     */
    operator fun get(name: String, wrapperKind: Kind = Kind.wrapper) = when (wrapperKind) {
      SwiftObjcSymbolsConverterImpl.WrapperRegistry.Kind.wrapper -> myRegistry
      SwiftObjcSymbolsConverterImpl.WrapperRegistry.Kind.extension -> myExtensionRegistry
    }[name]

    enum class Kind {wrapper, extension}

    /**
     * The member map is kept alongside the type because constants converted later add themselves
     * to it after the type has already been passed to the processor.
     */
    data class Record(val containingClass: SwiftTypeSymbol, val members: MostlySingularMultiMap<String, SwiftMemberSymbol>)
  }

  /**
   * On a mapping hit the computation never runs. On a miss, a null result is returned without
   * being stored, so it is computed again the next time; a non-null result is stored through
   * cacheOrGet, and whatever that returns is what the caller gets.
   */
  internal fun cache(symbol: OCSymbol<*>, isSdkSymbol: Boolean, computation: (OCSymbol<*>) -> SwiftSymbol?): SwiftSymbol? {
    val swiftSymbol = myMapping[symbol, isSdkSymbol]
    if (swiftSymbol != null) return swiftSymbol

    return computation(symbol)?.let { myMapping.cacheOrGet(symbol, it, isSdkSymbol) }
  }

  /**
   * State for one conversion step. The top-level context has no containing class and no member
   * map; contexts made by derive carry the Swift type being built and the map its members go into.
   * The default type converter is built for the containing class given here.
   */
  inner class ConvertingContext(
    val swiftGlobalSymbolsProcessor: Processor<in SwiftSymbol>,
    val myVirtualFile: VirtualFile,
    val myResolveContext: OCResolveContext = OCResolveContext(myFile),
    val myContainingClass: SwiftTypeSymbol? = null,
    val myMembers: MostlySingularMultiMap<String, SwiftMemberSymbol>? = null,
    val myIsSdkSymbol: Boolean = false,
    val myTypeConverter: SwiftObjcTypeConverter = SwiftObjcTypeConverter(
      myVirtualFile,
      myProject,
      mySwiftVersion,
      myNameConverter,
      myResolveContext,
      myContainingClass
    )
  ) {

    /**
     * The checks run in order: functions and declarators come before the predeclaration test, so a
     * GLOBAL_VARIABLE_PREDECLARATION still reaches convertDeclarator, while other predeclarations
     * yield null. An interface with a category name becomes an extension of its class.
     */
    fun convertTopLevel(symbol: OCSymbol<*>): SwiftSymbol? {
      return when {
        symbol is OCFunctionSymbol -> convertFunction(symbol)
        symbol is OCDeclaratorSymbol -> convertDeclarator(symbol)
        symbol.isPredeclaration -> null
        symbol is OCProtocolSymbol -> convertProtocol(symbol)
        symbol is OCInterfaceSymbol -> if (symbol.categoryName == null) convertClass(symbol) else convertExtension(symbol)
        symbol is OCMacroSymbol -> convertSimpleMacro(symbol)
        symbol is OCStructSymbol -> when (symbol.kind) {
          OCSymbolKind.ENUM -> convertEnum(symbol)
          OCSymbolKind.STRUCT -> convertStruct(symbol, isUnion = false)
          OCSymbolKind.UNION -> convertStruct(symbol, isUnion = true)
          else -> null
        }
        else -> null
      }
    }

    /**
     * Yields null unless the macro parser can infer a Swift type; the symbol then keeps the type
     * and the literal text of the macro body.
     */
    private fun convertSimpleMacro(symbol: OCMacroSymbol): SwiftSymbol? {
      return OCMacroTypeParser.getMacroTypeAndValue(symbol, myTypeConverter, myResolveContext)?.let {
        val (swiftType, text) = it
        SwiftObjcMacroSymbol(symbol, symbol.name, swiftType, text)
      }
    }

    /**
     * Only global variables, including their predeclarations, and typedefs are converted; any
     * other declarator kind yields null.
     */
    private fun convertDeclarator(symbol: OCDeclaratorSymbol): SwiftSymbol? {
      return when (symbol.kind) {
        OCSymbolKind.GLOBAL_VARIABLE, OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION -> convertGlobalVariable(symbol)
        OCSymbolKind.TYPEDEF -> convertTypedef(symbol)
        else -> null
      }
    }

    /**
     * A global of a wrapper typedef becomes a member of that wrapper; any other global becomes a
     * Swift global variable.
     */
    private fun convertGlobalVariable(symbol: OCDeclaratorSymbol): SwiftSymbol? {
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      // Dropping const and volatile makes the type name match the typedef name that the registries
      // are keyed by.
      val variableType = symbol.type.cloneWithoutCVQualifiers(myProject)
      // Extern constants are looked up among the extensions, others among the wrappers themselves.
      val wrapperKind = if (symbol.isExtern) WrapperRegistry.Kind.extension else WrapperRegistry.Kind.wrapper

      // This must run before the lookup below, so that the first extern constant of a wrapper
      // already finds the extension it is about to join.
      createWrapperExtensionIfNecessary(symbol.isExtern, variableType.name)

      // On a hit the variable is returned as a case or field of the wrapper and no global variable
      // is produced.
      myWrapperRegistry[variableType.name, wrapperKind]?.let { return convertWrappedGlobalVariable(symbol, variableType, it) }

      return SwiftObjcGlobalVariableSymbol(symbol, result.name, createTypeInfo(symbol.type))
    }

    /**
     * Creates at most one extension per wrapper name: only for an extern constant whose typedef
     * has a wrapper and no extension yet. The extension starts with an empty member map that later
     * constants fill through the registry. It goes straight to the global processor, because the
     * top-level processor only sees what the variable's own conversion returns. It reuses the
     * wrapper's offset.
     */
    private fun createWrapperExtensionIfNecessary(isExtern: Boolean, name: String) {
      if (isExtern && myWrapperRegistry[name, WrapperRegistry.Kind.wrapper] != null && myWrapperRegistry[name, WrapperRegistry.Kind.extension] == null) {
        val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
        val wrapperSymbol = myWrapperRegistry[name, WrapperRegistry.Kind.wrapper]!!.containingClass
        val baseType = wrapperSymbol.swiftType
        val props = SymbolProps(myProject, myVirtualFile, "extension", wrapperSymbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null)
        SwiftExtensionSymbolImpl(props, members, baseType)
          .also {
            it.superClasses = emptyList()
            it.generics = SwiftGenericParametersInfo.EMPTY
            it.requirements = emptyList()
          }
          .also { swiftGlobalSymbolsProcessor.process(it) }
          .also {
            myWrapperRegistry.add(name, it, members, WrapperRegistry.Kind.extension)
          }
      }
    }

    /**
     * If the name converter changed the name, that name is used. Otherwise the prefix shared with
     * the type name is cut off and the rest is decapitalized; for a prefix of length 3, "FooBar"
     * becomes "Bar" and then "bar".
     */
    private fun convertWrappedGlobalVariable(symbol: OCDeclaratorSymbol, type: OCType, wrapper: WrapperRegistry.Record): SwiftSymbol? {
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      val name = if (result.changed) result.name else StringUtil.decapitalize(symbol.name.substring(getCommonPluralPrefix(type.name, symbol.name).length))
      // A constant whose whole name is the shared prefix leaves an empty name, so nothing is
      // created or added.
      if (StringUtil.isEmpty(name)) return null
      val containingClass = wrapper.containingClass

      // Enum wrappers get cases; struct wrappers and their extensions get option-set fields; any
      // other kind of container throws. The new member is added to the record's member map under
      // its name.
      return when (containingClass.declarationKind) {
        SwiftDeclarationKind.enumDeclaration -> SwiftObjcEnumCaseSymbol(symbol, name, containingClass, containingClass.swiftType)
        SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.extensionDeclaration -> SwiftObjcOptionSetFieldSymbol(symbol, name, containingClass, containingClass.swiftType)
        else -> throw RuntimeException("Unexpected wrapper kind: " + containingClass.declarationKind)
      }.apply { wrapper.members.add(name, this) }
    }

    /**
     * A typedef becomes a wrapper type, a type alias, or nothing.
     */
    private fun convertTypedef(symbol: OCDeclaratorSymbol): SwiftTypeSymbol? {
      val wrapperType = symbol.getAttributeParameters("swift_wrapper")
      // Wrappers need Swift 3 or later and a non-empty swift_wrapper parameter; other parameter
      // values fall through to the type-alias path.
      if (mySwiftVersion.isOrGreaterThan(3) && !StringUtil.isEmpty(wrapperType)) {
        val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
        val convertedName = myNameConverter.convertSymbol(symbol, myResolveContext)
        // The converted underlying type, used as the raw-value type of a struct wrapper and, after
        // pointer unwrapping, as the super type of an enum wrapper.
        val actualType = myTypeConverter.convertType(symbol.type)
        when (wrapperType) {
          "struct" -> {
            // A struct wrapper conforms to RawRepresentable and gets an init(rawValue:) and a
            // rawValue property of the underlying type.
            val commonClassNames = SwiftCommonClassNames.getInstance(mySwiftVersion)
            val superType = {
              val reference = SwiftGlobalTypeReferenceImpl.createQualifiedReferenceForTopLevelClass(commonClassNames.swiftRawRepresentable, myVirtualFile, myProject)
              SwiftReferenceClassTypeImpl.createFromReference(reference)
            }()
            return SwiftObjcConstantStructWrapperSymbol(symbol, convertedName.name, members, superType as SwiftClassType).apply {
              applyRawRepresentable(this, actualType, members, symbol)
            }.apply {
              // Registered under the Objective-C typedef name, not the converted one, because
              // globals look wrappers up by their own type name.
              myWrapperRegistry.add(symbol.name, this, members)
            }
          }
          "enum" -> {
            // A pointer type is replaced by its pointee; if the result is not a class type, the
            // wrapper gets no super type.
            val superType = { (actualType as? SwiftObjcPointerTypeImpl)?.component ?: actualType }()
            return SwiftObjcConstantEnumWrapperSymbol(symbol, convertedName.name, members, superType as? SwiftClassType).apply {
              myWrapperRegistry.add(symbol.name, this, members)
            }
          }
          else -> {
          }
        }
      }

      // Typedefs carrying NS_ENUM_MACRO or NS_OPTIONS_MACRO produce nothing here; every other
      // typedef becomes a type alias of its converted type.
      return if (symbol.hasAttribute("NS_ENUM_MACRO") || symbol.hasAttribute("NS_OPTIONS_MACRO")) {
        null
      }
      else SwiftObjcTypeAliasSymbol(symbol, myTypeConverter.convertType(symbol.type))
    }

    /**
     * Parameters and the return type use the member conversion rules.
     */
    private fun convertFunction(symbol: OCFunctionSymbol): SwiftSymbol {
      val ocFunctionType = symbol.type
      val image = myTypeConverter.convertTypeInFunctionOrClassMember(ocFunctionType.returnType)
      // An unnamed void parameter is dropped, so a C function declared with a single void
      // parameter gets an empty parameter list.
      return buildFunctionDomain(symbol.parameterSymbols.filter { !(it.type.isVoid && it.name == "<unnamed>") })
        .let { SwiftFunctionTypeImpl(it, image, false) }
        .let { SwiftObjcFunctionSymbol(symbol, symbol.name, it) }
    }

    private fun buildFunctionDomain(parameterSymbols: List<OCDeclaratorSymbol>): SwiftFunctionDomainType {
      // Every parameter gets the external name "<unnamed>" and none is marked optional.
      return parameterSymbols.map { SwiftObjcParameterSymbol(it, "<unnamed>", createParameterInfo(it.type), false) }.toList()
        .let { SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(it) }
    }

    /**
     * Parameter, return and property types go through the function-or-member rules of the type
     * converter.
     */
    private fun createParameterInfo(type: OCType): SwiftType {
      return myTypeConverter.convertTypeInFunctionOrClassMember(type)
    }

    /**
     * Globals, struct fields and typedef targets go through plain type conversion.
     */
    private fun createTypeInfo(type: OCType): SwiftType {
      return myTypeConverter.convertType(type)
    }

    /**
     * The struct symbol is built around an empty member map; a derived context with the struct as
     * containing class then fills in the fields, and only after that are the initializers added.
     */
    private fun convertStruct(symbol: OCStructSymbol, isUnion: Boolean): SwiftSymbol {
      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      return SwiftObjcStructSymbol(symbol, result.name, members, isUnion)
        .also {
          val context = derive(symbol = it, map = members)
          context.convertMembers(symbol)
          context.convertStructInitializers(it)
        }
    }

    /**
     * The enum becomes an error struct, a Swift enum, an option set or a plain enum, depending on
     * its attributes.
     */
    private fun convertEnum(symbol: OCStructSymbol): SwiftSymbol {
      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      val commonClassNames = SwiftCommonClassNames.getInstance(myProject, myVirtualFile)
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      // The underlying type is used only when there is exactly one base; with none or several, or
      // when it is not a class type, superType is null.
      val ocSuperTypes = symbol.getBaseCppClasses(myResolveContext)
      val superType = {
        if (ocSuperTypes.size == 1) {
          myTypeConverter.convertType(ocSuperTypes.iterator().next()) as? SwiftClassType
        }
        else null
      }()

      val classSymbol: SwiftObjcTypeSymbol
      // The error-domain check runs first, so an error enum that also carries NS_ENUM still
      // becomes an error struct.
      if (isErrorEnum(symbol)) {
        classSymbol = convertErrorEnum(symbol, result, commonClassNames, superType)
      }
      else if (symbol.hasAttribute("NS_ENUM")) {
        classSymbol = SwiftObjcEnumSymbol(symbol, result.name, emptyList(), superType, members)
        derive(symbol = classSymbol, map = members).processEnumOrOptionSetMembers(symbol, superType)
      }
      else if (symbol.hasAttribute("NS_OPTIONS")) {
        val type = {
          val reference = SwiftGlobalTypeReferenceImpl.createQualifiedReferenceForTopLevelClass(commonClassNames.swiftOptionSetType, myVirtualFile, myProject)
          SwiftReferenceClassTypeImpl.createFromReference(reference)
        }()
        val superTypes = listOf(type as SwiftClassType)
        classSymbol = SwiftObjcOptionSetSymbol(symbol, result.name, superTypes, members)
        derive(symbol = classSymbol, map = members).processEnumOrOptionSetMembers(symbol, superType)
      }
      else {
        val superTypes = ContainerUtil.createMaybeSingletonList(superType)
        classSymbol = SwiftObjcEnumSymbol(symbol, result.name, superTypes, null, members)
      }

      return classSymbol
    }

    /**
     * Requires Swift 3.0 or later and an ns_error_domain attribute with parameters.
     */
    private fun isErrorEnum(symbol: OCStructSymbol) =
      mySwiftVersion.isOrGreaterThan(3, 0) && symbol.getAttributeParameters("ns_error_domain") != null

    /**
     * The error type is a struct conforming to Hashable and CustomNSError. A trailing word "Code"
     * is cut from its name: "FooErrorCode", 12 characters, becomes "FooError". The length check
     * keeps a name that is just "Code" unchanged.
     */
    private fun convertErrorEnum(symbol: OCStructSymbol,
                                 result: SwiftObjcNameConverter.Result,
                                 commonClassNames: SwiftCommonClassNames,
                                 superType: SwiftClassType?): SwiftObjcTypeSymbol {
      val hashable = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.swiftHashable, myVirtualFile, myProject)
      val customNsError = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.foundationCustomNSError, myVirtualFile, myProject)
      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      var baseName = result.name
      if (baseName.length > 4 && baseName.getLastWord() == "Code") {
        baseName = baseName.substring(0, baseName.length - 4)
      }
      val superTypes = listOf(hashable, customNsError)
      val classSymbol = SwiftObjcClassSymbol(symbol, baseName, superTypes, members, SwiftDeclarationKind.structDeclaration).apply {
        genericParameters = Collections.emptyList()
      }
      // The nested Code type is built first because its type is needed for the code property and
      // the init(code:userInfo:) initializer.
      val codeClass = addErrorCodeClass(symbol, classSymbol, members, commonClassNames, superType)
      addErrorEnumMembers(symbol, classSymbol, members, codeClass, commonClassNames)
      return classSymbol
    }

    /**
     * Builds a nested enum named "Code" that conforms to Hashable and uses the enum's underlying
     * type as its raw-value type; the Objective-C constants become its cases.
     */
    private fun addErrorCodeClass(
      symbol: OCStructSymbol,
      classSymbol: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      commonClassNames: SwiftCommonClassNames,
      rawValueType: SwiftClassType?
    ): SwiftTypeSymbol {
      val hashable = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.swiftHashable, myVirtualFile, myProject)
      val codeMembers = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      return SwiftObjcEnumSymbol(symbol, "Code", listOf(hashable), rawValueType, codeMembers)
        .apply {
          derive(symbol = this, map = codeMembers).processEnumOrOptionSetMembers(symbol, rawValueType)
        }
        .apply {
          members.add("Code", this)
        }
        .apply {
          // the error codes are also reachable directly on the error type
          codeMembers.processAllValues { codeMember ->
            members.add(codeMember.name, codeMember)
            true
          }
        }
    }

    /**
     * Adds a static _nsErrorDomain, instance properties _nsError, errorDomain, code and userInfo,
     * all get-only, followed by the two initializers.
     */
    private fun addErrorEnumMembers(
      symbol: OCStructSymbol,
      classSymbol: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      codeClass: SwiftTypeSymbol,
      commonClassNames: SwiftCommonClassNames
    ) {
      val stringType = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.swiftString, myVirtualFile, myProject)
      val nsErrorType = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.foundationNSError, myVirtualFile, myProject)
      // userInfo is typed as a dictionary from String to Any.
      val stringToAnyDict = SwiftDictionaryTypeImpl.createMaybeDictionaryType(stringType, SwiftType.ANY, myVirtualFile, myProject)

      addProperty(classSymbol, members, symbol, "_nsErrorDomain", stringType, true)
      addProperty(classSymbol, members, symbol, "_nsError", nsErrorType, false)
      addProperty(classSymbol, members, symbol, "errorDomain", stringType, false)
      addProperty(classSymbol, members, symbol, "code", codeClass.swiftType, false)
      addProperty(classSymbol, members, symbol, "userInfo", stringToAnyDict, false)

      addNSErrorInitializer(symbol, classSymbol, members, commonClassNames)
      addCodeAndUserInfoInitializer(symbol, classSymbol, members, codeClass, commonClassNames)
    }

    /**
     * Adds an initializer taking a single NSError parameter named _nsError and returning Self.
     */
    private fun addNSErrorInitializer(
      symbol: OCStructSymbol,
      classSymbol: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      commonClassNames: SwiftCommonClassNames
    ) {
      val nsErrorType = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.foundationNSError, myVirtualFile, myProject)
      // The initializer is created without a type because its parameter needs the initializer as
      // owner; the type is set once the parameter exists.
      val initializer = SwiftInitializers.createSyntheticInitializerWithoutType(classSymbol, false, SwiftDeclarationSpecifiers.OPEN)
      val nsErrorParameterProps = SymbolProps(myProject, myVirtualFile, "_nsError", symbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null)
      val nsErrorParameter = SwiftGlobalParameterSymbol(nsErrorParameterProps, initializer, TypeAnnotationInfo(nsErrorType),
                                                        SwiftModifierInfo.LET, SwiftParameterNameInfo.create("_nsError", null, true),
                                                        null)
      val domain = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(listOf(nsErrorParameter))
      val functionType = SwiftFunctionTypeImpl(domain, SwiftSelfTypeImpl(classSymbol), false)
      initializer.setType(functionType)
      members.add("init", initializer)
    }

    /**
     * Adds init(code:userInfo:) returning Self; userInfo has a default initializer, so callers may
     * leave it out.
     */
    private fun addCodeAndUserInfoInitializer(
      symbol: OCStructSymbol,
      classSymbol: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      codeClass: SwiftTypeSymbol,
      commonClassNames: SwiftCommonClassNames
    ) {
      val stringType = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(commonClassNames.swiftString, myVirtualFile, myProject)
      val stringToAnyDict = SwiftDictionaryTypeImpl.createMaybeDictionaryType(stringType, SwiftType.ANY, myVirtualFile, myProject)

      val initializer = SwiftInitializers.createSyntheticInitializerWithoutType(classSymbol, false, SwiftDeclarationSpecifiers.OPEN)

      val codeParameterProps = SymbolProps(myProject, myVirtualFile, "code", symbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null)
      val codeParameter = SwiftGlobalParameterSymbol(codeParameterProps, initializer, TypeAnnotationInfo(codeClass.swiftType),
                                                     SwiftModifierInfo.LET, SwiftParameterNameInfo.create("code", null, false), null)

      val userInfoProps = SymbolProps(myProject, myVirtualFile, "userInfo", symbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null)
      // TypeAnnotationAndInitializerInfo gives userInfo both its dictionary type and the default
      // value.
      val userInfoParameter = SwiftGlobalParameterSymbol(userInfoProps, initializer,
                                                         TypeAnnotationAndInitializerInfo(stringToAnyDict,
                                                                                          DefaultInitializerInfo),
                                                         SwiftModifierInfo.LET, SwiftParameterNameInfo.create("userInfo", null, true),
                                                         null)

      val domain = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(listOf(codeParameter, userInfoParameter))
      val functionType = SwiftFunctionTypeImpl(domain, SwiftSelfTypeImpl(classSymbol), false)
      initializer.setType(functionType)
      members.add("init", initializer)
    }

    /**
     * Adds a get-only property owned by swiftClass; isStatic adds the STATIC specifier, otherwise
     * the property has no attributes.
     */
    private fun addProperty(
      swiftClass: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      delegatingSymbol: OCSymbol<*>,
      name: String,
      type: SwiftType,
      isStatic: Boolean
    ) {
      val attributesInfo = if (isStatic) SwiftAttributesInfoImpl.create(emptyList(), EnumSet.of(SwiftDeclarationSpecifiers.STATIC))
      else SwiftAttributesInfo.EMPTY
      val props = SymbolProps(myProject, myVirtualFile, name, delegatingSymbol.complexOffset, attributesInfo, swiftClass, swiftClass)
      SwiftPropertySymbolImpl(props, SwiftModifierInfo.GET, emptyMap(), TypeAnnotationInfo(type))
        .apply {
          members.add(name, this)
        }
    }

    /**
     * Converts a class, its super types, its generic parameters (Swift 3 or later) and its
     * members.
     */
    private fun convertClass(symbol: OCInterfaceSymbol): SwiftTypeSymbol? {

      // Searches type kinds for the Objective-C name; when an override of
      // findSwiftSymbolAndAddImport reports a match, no Objective-C class is produced.
      val processor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(symbol.name, null, SwiftAbstractSymbolProcessor.TYPE_KINDS) {}
      if (findSwiftSymbolAndAddImport(symbol, processor)) {
        return null
      }

      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      val classSymbol = SwiftObjcClassSymbol(symbol, result.name, convertSuperTypes(symbol), members, SwiftDeclarationKind.classDeclaration).apply {
        if (mySwiftVersion.isOrGreaterThan(3)) {
          // Generic parameters are converted with a converter in generic mode whose containing
          // class is the new class itself.
          val converter = SwiftObjcTypeConverter(myVirtualFile, myProject, mySwiftVersion, myNameConverter, myResolveContext, this, SwiftObjcTypeConverter.ConversionContextType.generic)
          genericParameters = derive(symbol = this, converter = converter).convertGenericParameters(symbol.genericParameters)
        }
        else {
          genericParameters = emptyList()
        }
      }

      // Members are converted only after the class exists, so each member can name it as its
      // containing class.
      derive(symbol = classSymbol, map = members).convertMembers(symbol)
      return classSymbol
    }

    /**
     * The superclass comes first, then each adopted protocol. A blank superclass name adds no
     * superclass, and a superclass that does not convert to a class type is dropped.
     */
    private fun convertSuperTypes(classSymbol: OCClassSymbol): List<SwiftClassType> {
      val protocolNames = classSymbol.protocolNames

      val superClasses = ArrayList<SwiftClassType>(protocolNames.size + 1)
      val superType = classSymbol.superType
      if (!StringUtil.isEmptyOrSpaces(superType.name)) {
        val converted = myTypeConverter.convertType(superType)
        if (converted is SwiftClassType) {
          superClasses.add(converted)
        }
      }

      protocolNames.mapTo(superClasses, myTypeConverter::convertProtocolType)
      return superClasses
    }

    /**
     * A parameter's bound becomes its super classes: the protocols of a protocol composition, a
     * single class type, or none for anything else.
     */
    private fun convertGenericParameters(genericParameters: List<OCGenericParameterSymbol>): List<SwiftGenericParameterSymbol> {
      return genericParameters.mapTo(mutableListOf()) {
        val name = it.name
        val type = myTypeConverter.convertType(it.defaultValue)
        SymbolProps(myProject, myVirtualFile, name, it.complexOffset, SwiftAttributesInfo.EMPTY, myContainingClass, null)
          .let { SwiftGenericParameterSymbol(it) }
          .apply {
            val superTypes = (type as? SwiftProtocolCompositionType)?.protocols
                             ?: ContainerUtil.createMaybeSingletonList(type as? SwiftClassType)
            superClasses = superTypes
          }
      }
    }

    /**
     * The extended type is the class the category's type resolves to; if it does not resolve to an
     * object type with a class symbol, the category's own symbol is used. The base is referenced
     * by its converted name as a simple type.
     */
    private fun convertExtension(symbol: OCInterfaceSymbol): SwiftExtensionSymbol {
      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      var baseSymbol: OCClassSymbol = symbol
      val baseType = baseSymbol.type.resolve(myResolveContext)
      if (baseType is OCObjectType) {
        baseSymbol = baseType.classSymbol ?: symbol
      }

      val baseClassName = myNameConverter.convertSymbol(baseSymbol, myResolveContext)
      val baseClassType = SwiftReferenceClassTypeImpl.createSimpleType(baseClassName.name, myVirtualFile, myProject)
      return SwiftObjcExtensionSymbol(symbol, convertSuperTypes(symbol), members, baseClassType)
        .apply { derive(symbol = this, map = members).convertMembers(symbol) }
    }

    /**
     * Protocol members are converted into the protocol's own member map through a derived context.
     */
    private fun convertProtocol(symbol: OCProtocolSymbol): SwiftProtocolSymbol {
      val members = MostlySingularMultiMap<String, SwiftMemberSymbol>()
      val result = myNameConverter.convertSymbol(symbol, myResolveContext)
      return SwiftObjcProtocolSymbol(symbol, result.name, convertSuperTypes(symbol), members)
        .apply { derive(symbol = this, map = members).convertMembers(symbol) }
    }

    /**
     * Does nothing unless this context has both a containing class and a member map. Constants
     * lose the prefix shared by all of them; if it is "Foo", length 3, then "FooBar" becomes
     * "Bar". rawValue members are added only when a raw-value type is known.
     */
    private fun processEnumOrOptionSetMembers(structSymbol: OCStructSymbol, rawValueType: SwiftType? = null) {
      if (myContainingClass != null && myMembers != null) {
        val trimLength = SwiftObjcNameConverter.getEnumCommonPrefix(structSymbol).length
        rawValueType?.let { applyRawRepresentable(myContainingClass, it, myMembers, structSymbol) }
        structSymbol.processMembers(null) { member ->
          convertEnumOrOptionSetMember(member, trimLength)?.let { myMembers.add(it.name, it as SwiftMemberSymbol) }
          true
        }
      }
    }

    /**
     * Adds the init(rawValue:) and rawValue pair that makes swiftClass raw-representable over
     * type.
     */
    private fun applyRawRepresentable(
      swiftClass: SwiftTypeSymbol,
      type: SwiftType,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      delegatingSymbol: OCSymbol<*>
    ) {
      addRawValueInitializer(swiftClass, members, delegatingSymbol, type)
      addRawValueProperty(swiftClass, members, delegatingSymbol, type)
    }

    private fun addRawValueInitializer(
      swiftClass: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      delegatingSymbol: OCSymbol<*>,
      type: SwiftType
    ) {
      // The initializer is registered in the member map before its type is set, because the
      // rawValue parameter needs the initializer as its owner.
      val initializerProps = SymbolProps(myProject, myVirtualFile, "init", delegatingSymbol.complexOffset, SwiftAttributesInfo.EMPTY, swiftClass,
                                         swiftClass)
      val initializer = SwiftInitializerSymbolImpl(initializerProps, SwiftCallableSymbol.ThrowKind.NONE)
      initializer.generics = SwiftGenericParametersInfo.EMPTY
      members.add("init", initializer)
      val props = SymbolProps(myProject, myVirtualFile, "rawValue", delegatingSymbol.complexOffset, SwiftAttributesInfo.EMPTY, null, null)
      val parameter = SwiftRawValueParameterSymbol(props, initializer, type)
      val domain = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(listOf(parameter))
      val functionType = SwiftFunctionTypeImpl(domain, SwiftSelfTypeImpl(swiftClass), false)
      initializer.setType(functionType)
    }

    private fun addRawValueProperty(
      swiftClass: SwiftTypeSymbol,
      members: MostlySingularMultiMap<String, SwiftMemberSymbol>,
      delegatingSymbol: OCSymbol<*>,
      type: SwiftType
    ) {
      // A get-only rawValue property of the raw-value type.
      val props = SymbolProps(myProject, myVirtualFile, "rawValue", delegatingSymbol.complexOffset, SwiftAttributesInfo.EMPTY, swiftClass, null)
      SwiftPropertySymbolImpl(props, SwiftModifierInfo.GET, emptyMap(), TypeAnnotationInfo(type))
        .apply {
          members.add("rawValue", this)
        }
    }

    /**
     * Cached per constant. Needs a containing class, and the name must be at least trimLength
     * long; a container declared as an enum gets a case, any other container gets an option-set
     * field.
     */
    internal fun convertEnumOrOptionSetMember(symbol: OCSymbol<*>, trimLength: Int): SwiftSymbol? =
      cache(symbol, myIsSdkSymbol) {
        // the prefix shared by all constants of the enum is dropped from the case name
        val containingClass = myContainingClass!!
        val name = symbol.name.substring(trimLength)
        when (containingClass.declarationKind) {
          SwiftDeclarationKind.enumDeclaration -> SwiftObjcEnumCaseSymbol(symbol, name, containingClass, containingClass.swiftType)
          else -> SwiftObjcOptionSetFieldSymbol(symbol, name, containingClass, containingClass.swiftType)
        }
      }

    /**
     * Does nothing without a member map. The first pass collects every property name; the second
     * converts all members except methods that share a name with a property.
     */
    private fun <M : OCSymbol<*>> convertMembers(symbol: OCMembersContainer<M>) {
      if (myMembers != null) {
        // methods named like a property are skipped, the property stands for them
        val accessorNames = ContainerUtil.newHashSet<String>()
        symbol.processMembers(null) { member ->
          if (member is OCPropertySymbol) {
            accessorNames.add(member.name)
          }
          true
        }
        symbol.processMembers(null) { member ->
          if (!(member is OCMethodSymbol && accessorNames.contains(member.name))) {
            convertMember(member)?.let { myMembers.add(it.name, it as SwiftMemberSymbol) }
          }
          true
        }
      }
    }

    /**
     * Requires a derived context with a member map; initializers are added under their own names
     * next to the fields.
     */
    private fun convertStructInitializers(symbol: SwiftObjcStructSymbol) {
      assert(myMembers != null)
      buildObjcStructInitializers(symbol).forEach { myMembers!!.add(it.name, it) }
    }

    private fun buildObjcStructInitializers(symbol: SwiftObjcStructSymbol): List<SwiftInitializerSymbol> {
      return if (symbol.isUnion) buildUnionInitializers(symbol) else buildStructInitializers(symbol)
    }

    /**
     * A union gets the default initializer plus one initializer for each property, in name order,
     * each taking just that property.
     */
    private fun buildUnionInitializers(symbol: SwiftTypeSymbol): List<SwiftInitializerSymbol> {
      return mutableListOf<SwiftInitializerSymbol>(SwiftInitializers.buildDefaultInitializer(symbol)).apply {
        SwiftInitializers.getPropertiesForStructInitializer(symbol)
          .sortedBy { it.name }
          .mapTo(this) { SwiftInitializers.buildSwiftInitializer(symbol, listOf(it), SwiftDeclarationSpecifiers.OPEN) }
      }
    }

    /**
     * A struct gets an initializer taking all properties and the default initializer;
     * listOfNotNull drops either one if it is not built.
     */
    private fun buildStructInitializers(symbol: SwiftTypeSymbol): List<SwiftInitializerSymbol> {
      return listOfNotNull(
        SwiftInitializers.buildAllPropertiesInitializer(symbol),
        SwiftInitializers.buildDefaultInitializer(symbol)
      )
    }

    /**
     * Cached wrapper around doConvertMember, keyed by the member and this context's SDK flag.
     */
    internal fun convertMember(symbol: OCSymbol<*>) = cache(symbol, myIsSdkSymbol) { doConvertMember(it) }

    /**
     * Needs a containing class. Methods, properties and struct fields are converted; any other
     * member yields null.
     */
    internal fun doConvertMember(symbol: OCSymbol<*>): SwiftSymbol? {
      assert(myContainingClass != null)
      return when {
        symbol is OCMethodSymbol -> convertMethodSymbol(symbol)
        symbol is OCPropertySymbol -> {
          SwiftObjcPropertySymbol((symbol as OCPropertySymbol),
                                  run { if (mySwiftVersion.isOrGreaterThan(3)) {
                                    myNameConverter.convertSymbol(symbol, myResolveContext).name
                                  }
                                  else symbol.name },
                                  myContainingClass!!,
                                  createParameterInfo(symbol.type))
        }
        symbol is OCDeclaratorSymbol && symbol.kind === OCSymbolKind.STRUCT_FIELD -> {
          SwiftObjcStructureField(symbol, myContainingClass!!, createTypeInfo(symbol.type))
        }
        else -> null
      }
    }

    /**
     * Accessors generated from a property yield null. An error convention makes the method
     * throwing and adjusts its Objective-C return type first. Initializers become initializer
     * symbols; instance methods get an implicit-self method type, static methods keep the plain
     * function type.
     */
    private fun convertMethodSymbol(symbol: OCMethodSymbol): SwiftMemberSymbol? {
      assert(myContainingClass != null)
      if (symbol.generatedFromProperty != null) return null
      val convertedName = myNameConverter.convertSymbol(symbol, myResolveContext)
      val errorInfo = convertedName.errorImportInfo
      val isInitializer = symbol.isConstructorMethod
      val domainType = buildMethodDomain(symbol, convertedName)

      var ocReturnType = symbol.returnType
      if (errorInfo != null) {
        ocReturnType = errorInfo.adjustResultTypeForThrowingFunction(ocReturnType)
      }

      // An initializer returns Self, wrapped by its nullability: nullable gives an Optional,
      // unspecified gives an implicitly unwrapped type, and a missing nullability gives an
      // implicitly unwrapped type only when there is no error convention. Nonnull stays plain.
      val returnType = if (isInitializer) {
        var type: SwiftType = SwiftSelfTypeImpl(myContainingClass!!)
        when (ocReturnType.nullability) {
          OCNullability.NULLABLE -> type = SwiftOptionalTypeImpl(type, myVirtualFile, myProject)
          OCNullability.UNSPECIFIED -> type = SwiftImplicitlyUnwrappedTypeImpl(type, myVirtualFile, myProject)
          null -> if (errorInfo == null) {
            type = SwiftImplicitlyUnwrappedTypeImpl(type, myVirtualFile, myProject)
          }
        }
        type
      }
      else {
        myTypeConverter.convertTypeInFunctionOrClassMember(ocReturnType)
      }
      // The third argument marks the function type as throwing whenever an error convention
      // applies.
      var type = SwiftFunctionTypeImpl(domainType, returnType, errorInfo != null).let { it as SwiftFunctionType }
      val throwKind = if (errorInfo != null) SwiftCallableSymbol.ThrowKind.THROWS else SwiftCallableSymbol.ThrowKind.NONE
      if (isInitializer) {
        return SwiftObjcInitializerSymbol(symbol, myContainingClass!!, type, throwKind)
      }
      if (!symbol.isStatic) {
        type = SwiftImplicitSelfMethodTypeImpl(type).let { it as SwiftFunctionType }
      }

      val name = convertedName.name
      val containingClass = myContainingClass
      return SwiftObjcMethodSymbol(symbol, name, containingClass!!, type, throwKind)
    }

    /**
     * Selectors whose parameter is void are dropped first, so the index i counts only the
     * remaining selectors; that index is what is compared with the error index and passed to
     * default-argument inference.
     */
    private fun buildMethodDomain(symbol: OCMethodSymbol, result: SwiftObjcNameConverter.Result): SwiftFunctionDomainType {
      val selectors = symbol.selectors
        .filter { it.parameter?.type?.isVoid != true }
        .toList()

      val parameters = ArrayList<SwiftObjcParameterSymbol>()

      val errorInfo = result.errorImportInfo
      val argNamesIterator = result.argNames.iterator()

      selectors.forEachIndexed { i, selector ->
        val externalName = if (argNamesIterator.hasNext()) argNamesIterator.next() else ""
        val ocParameter = selector.parameter
        if (ocParameter != null) {
          // The error parameter is dropped or turned into a Void parameter, as the error
          // convention says; otherwise it is treated like any other parameter.
          if (errorInfo != null && i == errorInfo.index) {
            if (errorInfo.removeParam) return@forEachIndexed
            if (errorInfo.replaceParamWithVoid) {
              val voidType = OCVoidType.instance()
              parameters.add(SwiftObjcParameterSymbol(ocParameter, externalName, createParameterInfo(voidType), false))
              return@forEachIndexed
            }
          }
          var isOptional = false
          // Default arguments are inferred only for Swift 3 or later; any kind other than None
          // marks the parameter optional.
          if (mySwiftVersion.isOrGreaterThan(3)) {
            val defaultArg = SwiftObjcTypeConverter.inferDefaultArgument(symbol, i, myResolveContext, mySwiftVersion,
                                                                         errorInfo?.index)
            isOptional = defaultArg != DefaultArgumentKind.None
          }
          parameters.add(SwiftObjcParameterSymbol(ocParameter, externalName, createParameterInfo(ocParameter.type), isOptional))
        }
      }
      return SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(parameters)
    }

    /**
     * Copies this context, replacing only the given parts. The default converter is built from the
     * file and symbol arguments, so passing a new symbol also gives the converter that containing
     * class unless a converter is passed too. The processor and resolve context are always shared.
     */
    private fun derive(
      file: VirtualFile = myVirtualFile,
      symbol: SwiftTypeSymbol? = myContainingClass,
      map: MostlySingularMultiMap<String, SwiftMemberSymbol>? = myMembers,
      z: Boolean = myIsSdkSymbol,
      converter: SwiftObjcTypeConverter = SwiftObjcTypeConverter(file, myProject, mySwiftVersion, myNameConverter, myResolveContext, symbol)
    ): ConvertingContext {
      return ConvertingContext(
        swiftGlobalSymbolsProcessor,
        file,
        myResolveContext,
        symbol,
        map,
        z,
        converter
      )
    }
  }

  /** Infers the Swift type of a simple object-like macro whose body is a single literal. */
  internal class OCMacroTypeParser {
    /**
     * Patterns matching the PSI of a parsed macro body: string literals, integer or float
     * literals, and those numeric literals with a leading plus or minus.
     */
    companion object {
      /**
       * A literal whose last child is a float literal token.
       */
      private val REAL_PATTERN = LastChildElementPattern { element ->
        element.node?.elementType === OCTokenTypes.FLOAT_LITERAL
      }

      /**
       * A literal whose last child is an integer literal token.
       */
      private val INT_PATTERN = LastChildElementPattern { element ->
        element.node?.elementType === OCTokenTypes.INTEGER_LITERAL
      }

      private val LITERAL_EXPRESSION = PlatformPatterns.psiElement(OCLiteralExpression::class.java)
      private val UNARY_EXPRESSION = PlatformPatterns.psiElement(OCUnaryExpression::class.java)

      /**
       * Matches a plus or minus token, used as the first child of a signed literal.
       */
      private val PLUS_OR_MINUS_EXPRESSION = StandardPatterns.or(
        PlatformPatterns.psiElement(OCTokenTypes.PLUS),
        PlatformPatterns.psiElement(OCTokenTypes.MINUS))

      private val FLOAT_EXPRESSION = LITERAL_EXPRESSION.with(REAL_PATTERN)
      private val INT_EXPRESSION = LITERAL_EXPRESSION.with(INT_PATTERN)

      /**
       * A unary expression whose first child is a sign and whose last child is an integer literal,
       * as in "-1".
       */
      private val SIGNED_INTEGER_EXPRESSION = UNARY_EXPRESSION
        .with(FirstChildElementPattern { element -> PLUS_OR_MINUS_EXPRESSION.accepts(element) })
        .with(LastChildElementPattern { element -> INT_EXPRESSION.accepts(element) })

      private val SIGNED_FLOAT_EXPRESSION = UNARY_EXPRESSION
        .with(FirstChildElementPattern { element -> PLUS_OR_MINUS_EXPRESSION.accepts(element) })
        .with(LastChildElementPattern { element -> FLOAT_EXPRESSION.accepts(element) })

      /**
       * An NSString literal is accepted when it has exactly two or three children; any other
       * string literal must consist of a single child.
       */
      private val STRING_EXPRESSION = LITERAL_EXPRESSION.with(object : PatternCondition<OCLiteralExpression>("StringLiteralPattern") {
        override fun accepts(expression: OCLiteralExpression, context: ProcessingContext?): Boolean {
          return if (expression.isNSStringLiteral) {
            expression.firstChild.nextSibling === expression.lastChild
            || expression.firstChild.nextSibling?.nextSibling === expression.lastChild
          }
          else expression.isStringLiteral && expression.firstChild === expression.lastChild
        }
      })

      /**
       * Applies the predicate to the element's first child.
       */
      private class FirstChildElementPattern(val accepts: (PsiElement) -> Boolean) : PatternCondition<PsiElement>("FirstChildElementPattern") {
        override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean = t.firstChild.let(accepts)
      }

      /**
       * Applies the predicate to the element's last child.
       */
      private class LastChildElementPattern(val accepts: (PsiElement) -> Boolean) : PatternCondition<PsiElement>("LastChildElementPattern") {
        override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean = t.lastChild.let(accepts)
      }

      /**
       * A string gives a reference to Swift.String; a plain or signed numeric literal gives the
       * conversion of its resolved Objective-C type; anything else gives null.
       */
      private fun getSimpleMacroSwiftType(receiver: OCExpression, resolveContext: OCResolveContext, typeConverter: SwiftObjcTypeConverter): SwiftType? {
        return when {
          STRING_EXPRESSION.accepts(receiver) -> typeConverter.createReferenceType("Swift.String")
          StandardPatterns.or(FLOAT_EXPRESSION,
                              INT_EXPRESSION,
                              SIGNED_FLOAT_EXPRESSION,
                              SIGNED_INTEGER_EXPRESSION).accepts(receiver) -> {
            receiver.getResolvedType(resolveContext)
              .let { typeConverter.convertType(it) }
          }
          else -> null
        }
      }

      /**
       * Parses the substitution as the initializer of a throwaway declaration. It returns null
       * when the symbol has no project, the text parses to no declaration, or the declaration has
       * no declarator.
       */
      private fun extractExpression(symbol: OCMacroSymbol): OCExpression? {
        // For a substitution "42" the text is "x=42;", so the expected range runs from
        // indexOf('=') + 1 = 2 to length - 1 = 4, which is exactly "42"; an initializer that ends
        // elsewhere gives null.
        val generatedText = "x=" + symbol.substitution.toString() + ";"
        val project = symbol.project ?: return null
        val ocPsiFile = PsiFileFactory.getInstance(project)
          .createFileFromText(OCLanguage.getInstance(), generatedText)
        val decl = ocPsiFile.node.findChildByType(OCElementTypes.DECLARATION) ?: return null
        val declarator = (decl.psi as OCDeclaration).declarators.firstOrNull() ?: return null

        // only accept an initializer that spans the whole substitution
        return declarator.initializer
          ?.takeIf { it.textRange == TextRange(generatedText.indexOf('=') + 1, generatedText.length - 1) }
      }

      /**
       * Macros with parameters or varargs are rejected. Otherwise the result pairs the inferred
       * Swift type with the initializer's source text, and it is null when the body does not parse
       * as one expression or no type can be inferred.
       */
      fun getMacroTypeAndValue(symbol: OCMacroSymbol, typeConverter: SwiftObjcTypeConverter, resolveContext: OCResolveContext): Pair<SwiftType, String>? {
        if (symbol.isVararg || symbol.hasParameterList()) return null

        return extractExpression(symbol)?.let {
          getSimpleMacroSwiftType(it, resolveContext, typeConverter)?.let { type ->
            return type to it.text
          }
        }
      }
    }
  }
}
