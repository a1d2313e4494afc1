/*
 * Works out the Swift name under which an Objective-C symbol is imported, with its argument labels
 * and a flag saying whether the name differs from the original. convertSymbol first asks
 * convertFromAttribute for an explicit name, taken from apinotes or a quoted swift_name attribute
 * and parsed by parseSwiftName into a qualifier, base name, labels, accessor flags and a self
 * position. Without one, it dispatches on the symbol kind to rules that add a suffix, trim a
 * shared prefix, drop a trailing "Code" or omit needless words. Method names and labels live in
 * Ref holders, which the error, async and word-omission helpers receive in that order before the
 * final values are read back.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName.Companion.asQualifiedName
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCSymbolReference
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.types.OCIntType
import com.jetbrains.cidr.lang.types.OCObjectType
import com.jetbrains.cidr.lang.types.OCReferenceType
import com.jetbrains.cidr.lang.types.OCStructType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.swiftoc.naming.DefaultArgumentKind
import com.jetbrains.swift.symbols.swiftoc.naming.InheritedNameSet
import com.jetbrains.swift.symbols.swiftoc.naming.OmissionTypeName
import com.jetbrains.swift.symbols.swiftoc.naming.OmissionTypeNameCalculator
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcAsyncInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcErrorImportInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcInitializerInfo
import com.jetbrains.swift.symbols.swiftoc.naming.SwiftObjcNamePruning
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nullable
import com.jetbrains.swift.symbols.swiftoc.naming.getCommonPluralPrefix
import com.jetbrains.swift.symbols.swiftoc.naming.getLastWord

@Service
internal class Swift3ObjcNameConverter(project: Project) : SwiftObjcNameConverter {
    /**
     * Apinotes lookup, consulted before the swift_name attribute whenever convertFromAttribute is
     * called with useApinotes set.
     */
    private val myApinotesManager = SwiftApinotesManager.getInstance(project)

    /**
     * Checks run in a fixed order, so an explicit name from apinotes or an attribute always beats
     * the per-kind rules below. trimLength is passed only to the enum-constant rule.
     */
    override fun convertSymbol(symbol: OCSymbol, context: OCResolveContext, trimLength: Int?): SwiftObjcNameConverter.Result {
        val attrResult = convertFromAttribute(symbol, context, true)
        if (attrResult != null)
            return attrResult
        if (symbol is OCStructSymbol && symbol.hasAttribute("NS_ENUM"))
            return convertEnumOrOptions(symbol, context)
        if (symbol is OCStructSymbol && symbol.hasAttribute("NS_OPTIONS"))
            return convertEnumOrOptions(symbol, context)
        if (symbol is OCMethodSymbol)
            return convertMethod(symbol, context)
        if (symbol is OCPropertySymbol)
            return convertProperty(symbol, context)
        if (symbol is OCDeclaratorSymbol && symbol.kind == OCSymbolKind.ENUM_CONST)
            return convertEnumConst(symbol, trimLength)
        if (symbol is OCDeclaratorSymbol && (symbol.kind == OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION || symbol.kind == OCSymbolKind.GLOBAL_VARIABLE))
            return convertGlobalVariable(symbol, context)
        if (symbol is OCProtocolSymbol)
            return convertProtocol(symbol, context)

        // Any other symbol keeps its Objective-C name, with no labels and the changed flag false.
        return SwiftObjcNameConverter.Result(symbol.name, emptyList(), false)
    }

    @Nullable
    override fun convertFromAttribute(symbol: OCSymbol, context: OCResolveContext, useApinotes: Boolean): SwiftObjcNameConverter.Result? {
        // Apinotes take precedence: the swift_name attribute is read only when apinotes yield no
        // name.
        var swiftName = if (useApinotes) myApinotesManager.getSwiftName(symbol, context.element)?.toString() else null

        if (swiftName == null && symbol.hasAttribute("swift_name")) {
            val attrValue = symbol.getAttributeParameters("swift_name")
            // Only a value wrapped in double quotes is accepted; trim removes every leading and
            // trailing quote character.
            if (attrValue != null && attrValue.startsWith('"') && attrValue.endsWith('"'))
                swiftName = attrValue.trim('"')
        }

        if (swiftName.isNullOrEmpty())
            return null
        val parsedName = parseSwiftName(swiftName)
        if (parsedName != null) {
            // A callable name whose base is init becomes an Initializer. Getter or setter names
            // become property accessors, and anything else has no import kind.
            val importKind =
              if (parsedName.isFunctionName() && parsedName.name == "init")
                  SwiftObjcNameConverter.Result.ImportKind.Initializer
              else {
                  if (parsedName.isGetter)
                      SwiftObjcNameConverter.Result.ImportKind.PropertyGetter
                  else if (parsedName.isSetter)
                      SwiftObjcNameConverter.Result.ImportKind.PropertySetter
                  else null
              }

            if (symbol is OCMethodSymbol) {
                // A method given a non-callable name such as a bare identifier falls through and
                // returns null, so the caller ignores the attribute.
                if (parsedName.canBeCalled) {
                    val name = Ref(parsedName.name)
                    // The non-null assertion holds because every canBeCalled name comes from the
                    // parenthesised branch of parseSwiftName, which always sets args.
                    val args = parsedName.args!!.mapTo(ArrayList(), { Ref(it) })
                    // Name and labels are passed as Ref holders, so the error and async builders
                    // share the same values, which are read back into the result afterwards.
                    val errorInfo = SwiftObjcErrorImportInfo.buildErrorImportInfo(symbol,
                                                                                  name, args,
                                                                                  importKind == SwiftObjcNameConverter.Result.ImportKind.Initializer,
                                                                                  true, context)
                    val asyncInfo = SwiftObjcAsyncInfo.create(symbol, name, args, true,
                                                              importKind == SwiftObjcNameConverter.Result.ImportKind.Initializer,
                                                              errorInfo, context)
                    val initInfo = if (importKind == SwiftObjcNameConverter.Result.ImportKind.Initializer)
                        SwiftObjcInitializerInfo.create(symbol, context, true)
                    else null
                    var realImportKind: SwiftObjcNameConverter.Result.ImportKind? = importKind
                    // When initializer analysis reports its own kind, it replaces the kind derived
                    // from the parsed name.
                    if (initInfo?.kind != null)
                        realImportKind = initInfo.kind
                    return SwiftObjcNameConverter.Result(name.get(), args.map { it.get() }, true, errorInfo, asyncInfo, importKind = realImportKind, fromAttribute = true)
                }
            }
            else if (symbol is OCFunctionSymbol) {
                // Only plain functions keep the parsed qualifier and self position, so a
                // swift_name can import them as members of another type.
                if (parsedName.canBeCalled)
                    return SwiftObjcNameConverter.Result(parsedName.name, parsedName.args ?: emptyList(), true,
                                                         context = parsedName.context, importKind = importKind,
                                                         selfIndex = parsedName.selfIndex, fromAttribute = true)
            }
            else
                return SwiftObjcNameConverter.Result(parsedName.name, emptyList(), true, context = parsedName.context, fromAttribute = true)
        }

        return null
    }

    private fun convertProtocol(symbol: OCProtocolSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
        var name = symbol.name
        // The filter admits only symbols that are not protocols, so the lookup finds clashing
        // names only. An Objective-C class Foo beside protocol Foo makes the protocol FooProtocol.
        val symRef = OCSymbolReference.getGlobalReference(OCQualifiedName.with(symbol.name), null, symbol.containingFile, -1) {
            it.kind != OCSymbolKind.PROTOCOL
        }
        // A non-protocol symbol with the same name forces the "Protocol" suffix
        val symbols = context.resolveToSymbols(symRef)
        if (!symbols.isEmpty()) {
            name += "Protocol"
        }
        return SwiftObjcNameConverter.Result(name, emptyList(), false)
    }

    private fun convertGlobalVariable(symbol: OCDeclaratorSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
        // CV qualifiers are stripped first so that a const variable of a wrapper typedef still
        // resolves to that typedef.
        val typeDef = symbol.type.cloneWithoutCVQualifiers(context.project) as? OCReferenceType
        val typeSymbol = (typeDef?.reference?.resolveToSymbols(context) ?: emptyList()).getOrNull(0)
        // Only a typedef carrying swift_wrapper triggers trimming, and only the first resolved
        // symbol is examined.
        if (typeSymbol is OCDeclaratorSymbol && typeSymbol.kind == OCSymbolKind.TYPEDEF && typeSymbol.getAttributeParameters("swift_wrapper") != null) {
            // The shared prefix of the typedef name and the variable name is removed. The non-null
            // assertion holds because typeSymbol can only be non-null when typeDef resolved.
            val commonPrefix = getCommonPluralPrefix(typeDef!!.name, symbol.name)
            return SwiftObjcNameConverter.Result(trimPrefixAndDecapitalize(symbol, commonPrefix.length), emptyList(), true)
        }

        return SwiftObjcNameConverter.Result(symbol.name, emptyList(), false)
    }

    private fun convertEnumConst(symbol: OCDeclaratorSymbol, trimLength: Int?): SwiftObjcNameConverter.Result {
        // A caller-supplied trimLength wins. Otherwise the prefix shared by the enum's constants
        // is used, but only for NS_ENUM or NS_OPTIONS enums, and zero elsewhere.
        val prefixLength = trimLength ?: run {
            val enumType = symbol.type as? OCStructType
            val enumSymbol = enumType?.symbol
            if (enumSymbol != null && (enumSymbol.hasAttribute("NS_ENUM") || enumSymbol.hasAttribute("NS_OPTIONS")))
                SwiftObjcNameConverter.getEnumCommonPrefix(enumSymbol).length
            else
                0
        }
        // The changed flag is set only when something was trimmed.
        return SwiftObjcNameConverter.Result(trimPrefixAndDecapitalize(symbol, prefixLength), emptyList(), prefixLength > 0)
    }

    /**
     * Cuts trimLength characters and lowercases the first letter of what remains, for example
     * MyKindValue with 6 becomes value. A length of 0 returns the name unchanged, without
     * decapitalizing.
     */
    private fun trimPrefixAndDecapitalize(symbol: OCDeclaratorSymbol, trimLength: Int): String {
        var tempName = symbol.name.substring(trimLength)
        if (trimLength != 0)
            tempName = StringUtil.decapitalize(tempName)
        return tempName
    }

    private fun convertMethod(symbol: OCMethodSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
        val initInfo = SwiftObjcInitializerInfo.create(symbol, context)
        // Only selector parts with a parameter whose type is known and non-void count as
        // arguments. A unary selector part without a parameter is dropped.
        val selectors = symbol.selectors.filter {
            val parameter = it.parameter
            parameter != null && parameter.type?.isVoid == false
        }

        val name = makeRef(SwiftObjcNameConverter.getBaseMethodName(symbol, initInfo))
        var firstParameterName = ""
        val argumentNames = ArrayList<Ref<String>>()
        // The first kept parameter's own name is remembered because word omission can use it when
        // pruning the base name.
        selectors.forEachIndexed { i, selector ->
            if (i == 0) {
                val parameter = selector.parameter
                firstParameterName = parameter?.name ?: ""
            }

            val argName = SwiftObjcNameConverter.getBaseArgumentName(selector, i, initInfo)
            argumentNames.add(makeRef(argName))
        }

        // Error and async info are built before pruning, from the unpruned name and labels in the
        // shared Ref holders.
        val errorInfo = SwiftObjcErrorImportInfo.buildErrorImportInfo(symbol, name, argumentNames, initInfo != null, false, context)
        val asyncInfo = SwiftObjcAsyncInfo.create(symbol, name, argumentNames, false, initInfo != null, errorInfo, context)

        val paramNames = ArrayList<OmissionTypeName>()
        selectors.forEachIndexed { i, selector ->
            val hasDefaultArgument = SwiftObjcTypeConverter.inferDefaultArgument(symbol, i, context, errorInfo?.index) != DefaultArgumentKind.None

            val parameter = selector.parameter
            paramNames.add(OmissionTypeNameCalculator.getOmissionTypeName(parameter?.type, context).withDefaultArgument(hasDefaultArgument))
        }

        val contextType = symbol.parent.type.resolve(context)
        val returnType = symbol.getReturnType(context.project)
        // A result counts as related to the receiver if the method is declared so, or if the
        // return type is compatible with the containing type, as for factory-like methods.
        val relatedResultType = SwiftObjcTypeConverter.isMethodWithRelatedResultType(symbol, context.project) || contextType.isCompatible(returnType, context)
        val returnTypeName = OmissionTypeNameCalculator.getOmissionTypeName(returnType, context)
        val contextTypeName = OmissionTypeNameCalculator.getOmissionTypeName(contextType, context)
        // Methods are never treated as property accessors here; convertProperty passes true
        // instead.
        val isPropertyAccessor = false

        // Instance methods compare against instance properties and class methods against class
        // properties.
        val propertyNames = getAllPropertyNames(contextType as? OCObjectType, !symbol.isStatic)
        // Mutates name and argumentNames through their Refs and returns whether anything was
        // removed.
        val isChanged = SwiftObjcNamePruning.omitNeedlessWords(name, argumentNames, firstParameterName, returnTypeName, contextTypeName,
                                                               paramNames, relatedResultType, isPropertyAccessor,
                                                               propertyNames)

        // Async info gets the same omission inputs so its derived names match the pruned method
        // name.
        val adjustedAsyncInfo = asyncInfo?.withOmittedWords(returnTypeName, contextTypeName, paramNames, propertyNames)

        // Labels emptied by pruning or never named are reported as <unnamed> rather than empty
        // strings.
        return SwiftObjcNameConverter.Result(name.get(), argumentNames.map { StringUtil.defaultIfEmpty(it.get(), "<unnamed>") }, isChanged,
                                             errorInfo, adjustedAsyncInfo, importKind = initInfo?.kind)
    }

    private fun convertProperty(symbol: OCPropertySymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
        val type = symbol.type
        // BOOL and boolean properties are named after their getter, for instance an enabled
        // property with getter isEnabled imports as isEnabled.
        val isBool = type.equalsWithAliasName(OCIntType.BOOLEAN, context) || type.equalsWithAliasName(OCIntType.BOOL, context)

        val name = makeRef(if (isBool) symbol.getterName else symbol.name)
        val contextType = symbol.parent.type.resolve(context)
        // Properties have no labels or parameters and are pruned as accessors against the
        // containing type and its same-scope property names.
        val isChanged = SwiftObjcNamePruning.omitNeedlessWords(name, emptyList(), "", OmissionTypeNameCalculator.getOmissionTypeName(type, context),
                                                               OmissionTypeNameCalculator.getOmissionTypeName(contextType, context), emptyList(),
                                                               false, true,
                                                               getAllPropertyNames(contextType as? OCObjectType, !symbol.isStatic))

        return SwiftObjcNameConverter.Result(name.get(), emptyList(), isChanged)
    }

    private fun convertEnumOrOptions(symbol: OCStructSymbol, context: OCResolveContext): SwiftObjcNameConverter.Result {
        // The typedef that NS_ENUM or NS_OPTIONS produces is marked with a matching macro
        // attribute, which the lookup below uses to find it.
        val typedefName = if (symbol.hasAttribute("NS_ENUM")) "NS_ENUM_MACRO" else "NS_OPTIONS_MACRO"
        val symRef = OCSymbolReference.getGlobalReference(symbol.qualifiedName, null, symbol.containingFile, symbol.complexOffset) {
            it is OCDeclaratorSymbol && it.kind == OCSymbolKind.TYPEDEF && it.hasAttribute(typedefName)
        }
        val symbols = context.resolveToSymbols(symRef)

        // The typedef is converted through convertSymbol, so its apinotes or swift_name override
        // the struct's own name.
        val typedefResult = if (!symbols.isEmpty()) convertSymbol(symbols[0], context) else null
        val name = typedefResult?.name ?: symbol.name
        // Error enums lose the trailing "Code" unless the name was given explicitly
        if (typedefResult?.fromAttribute == true || !SwiftObjcNameConverter.isErrorEnum(symbol) || name.length <= 4 ||
            getLastWord(name) != "Code")
            return SwiftObjcNameConverter.Result(name, emptyList(), false)
        return SwiftObjcNameConverter.Result(name.substring(0, name.length - 4), emptyList(), true)
    }

    companion object {
        @NonNls private const val GETTER_PREFIX = "getter:"
        @NonNls private const val SETTER_PREFIX = "setter:"
        @NonNls private const val SELF_ARG = "self"

        private fun <T> makeRef(t: T): Ref<T> = Ref.create(t)

        /**
         * Builds the property names that word omission must not collide with. A missing class type
         * yields an empty set.
         */
        private fun getAllPropertyNames(classType: OCObjectType?, isInstance: Boolean): InheritedNameSet {
            val set = InheritedNameSet()
            if (classType == null)
                return set
            classType.processMembers(OCPropertySymbol::class.java, {
                // isInstance true keeps non-static properties and false keeps static ones. The
                // lambda returns true for every property.
                if (it.isStatic != isInstance)
                    set.add(it.name)
                true
            })
            return set
        }

        /**
         * context is the qualifier before the base name, args is null for a plain name, and
         * selfIndex is -1 unless a self label was removed.
         */
        data class ParsedName(val context: QualifiedName?, val name: String,
                              val args: List<String>? = null, val isGetter: Boolean = false, val isSetter: Boolean = false, val selfIndex: Int = -1) {
            /**
             * Accessors and anything written with parentheses are callable; a bare identifier is
             * not.
             */
            val canBeCalled get() = isGetter || isSetter || args != null
            fun isFunctionName() = args != null && !isGetter && !isSetter
        }

        /**
         * Keywords are accepted alongside ordinary identifiers, so labels such as in or for parse.
         */
        private fun isValidIdentifier(token: String) =
            SwiftNameUtil.isKeyword(token) || SwiftNameUtil.getTokenType(token) == SwiftParserTypes.IDENTIFIER

        private fun parseBaseName(name: String): QualifiedName? {
            val qualifiedName = name.asQualifiedName()
            // Every part of the qualified name must be a valid identifier or keyword, otherwise
            // the whole name is rejected.
            return if (qualifiedName.sequenceOfQualifiers().all { isValidIdentifier(it.name) })
                qualifiedName
            else
                null
        }

        @Nullable
        fun parseSwiftName(@NlsSafe name: String): ParsedName? {
            // Without a closing parenthesis the string is a plain, optionally qualified name with
            // no argument list.
            if (!name.endsWith(')')) {
                val (context, base) = parseBaseName(name) ?: return null
                return ParsedName(context, base)
            }

            // Splits at the first parenthesis only. For foo(a:b:) this yields foo and a:b:) and a
            // string with no opening parenthesis is rejected.
            val (baseName, arguments) = name.split('(', limit = 2).takeIf { it.size == 2 } ?: return null
            val isGetter = baseName.startsWith(GETTER_PREFIX)
            val isSetter = baseName.startsWith(SETTER_PREFIX)
            // The getter: prefix is removed before setter: is checked, so a name can lose at most
            // one of each.
            val baseNameOfGetter = if (isGetter) baseName.removePrefix(GETTER_PREFIX) else baseName
            val baseNameOfSetter = if (isSetter) baseNameOfGetter.removePrefix(SETTER_PREFIX) else baseNameOfGetter
            val (context, base) = parseBaseName(baseNameOfSetter) ?: return null
            val (args, selfIndex) = parseArguments(arguments, context) ?: return null
            return ParsedName(context, base, args, isGetter, isSetter, selfIndex)
        }

        private fun parseArguments(arguments: String, context: QualifiedName?): Pair<List<String>, Int>? {
            val args = ArrayList<String>()
            var selfIndex = -1
            // The last piece after splitting on colons is the closing parenthesis text and is
            // dropped. For a:b:) that leaves a and b, and for () it leaves no labels.
            for (argument in arguments.split(':').dropLast(1)) {
                if (!isValidIdentifier(argument))
                    return null
                // self is recognized only for qualified names. It is not added as a label, and its
                // index counts the labels before it, so Foo.bar(self:x:) gives args x and
                // selfIndex 0.
                if (context != null && argument == SELF_ARG) {
                    // A second self label makes the whole name invalid.
                    if (selfIndex >= 0)
                        return null
                    selfIndex = args.size
                } else {
                    args += argument
                }
            }
            return args to selfIndex
        }
    }
}
