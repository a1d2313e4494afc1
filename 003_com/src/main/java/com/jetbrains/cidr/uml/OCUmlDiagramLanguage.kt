/*
 * Turns C-family symbols into diagram types. The finder yields the class-like symbols of a file,
 * and tryCreateType maps a symbol through create to a protocol, category or class wrapper. The
 * wrappers compute members, super types and categories anew on each read by looking names up in
 * the project's top-level symbols. Types are built with isSeed false, and toSeed makes a seed copy
 * of the same symbol. The companion helpers and TypeNames turn symbols and types into display
 * text.
 */
package com.jetbrains.cidr.uml

import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.psi.impl.symbols.OCFileGlobalSymbolsCache
import com.jetbrains.cidr.lang.symbols.OCGlobalProjectSymbolsCache
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.cidr.lang.types.*
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor
import com.jetbrains.cidr.uml.UmlDiagramTypeFactory.CreationAttemptResult
import com.jetbrains.cidr.uml.util.OCUmlTypeSerializer
import com.jetbrains.cidr.uml.util.OCUmlTypeViaSymbolCacheFinder
import com.jetbrains.cidr.uml.util.UmlTypeBackedByOCSymbol
import com.jetbrains.cidr.uml.util.findFirstOrNullByProcessing
import com.jetbrains.swift.SwiftLanguage
import javax.swing.Icon

/**
 * The UML types of Swift files as the C-family engine sees them: the Objective-C classes, categories and protocols of
 * the files' symbol tables in an Objective-C context (the symbols the bridging makes for the files' classes, extensions
 * and protocols). Superclasses, adopted protocols and categories are found by name among the project's C-family symbols.
 */
internal class OCUmlDiagramLanguage : UmlDiagramLanguage<OCUmlDiagramLanguage.OCUmlType>,
                                      OCUmlTypeSerializer.TypeFactoryForOCSymbolBackedLanguage<OCUmlDiagramLanguage.OCUmlType> {
  override val intellijLanguage: Language
    get() = SwiftLanguage.INSTANCE

  override val umlTypeFactory: OCUmlDiagramLanguage
    get() = this

  override val serializer = OCUmlTypeSerializer(this, javaClass.classLoader)

  private val finder = OCUmlTypeViaSymbolCacheFinder(this, CLanguageKind.OBJ_C)

  /**
   * Only symbols that are OCClassSymbol pass the filter, so functions and variables in the file
   * never become diagram types.
   */
  override fun findAllTypesIn(fileItem: UmlDiagramSeed.PsiFileSystemSeed): Sequence<OCUmlType> =
    finder.findUmlTypesIn(fileItem, intellijLanguage) { it is OCClassSymbol }

  /**
   * Fails for any symbol that is not a protocol or interface, and for a category whose base class
   * cannot be found.
   */
  override fun tryCreateType(symbol: OCSymbol, project: Project): CreationAttemptResult<OCUmlType> =
    create(symbol, project, false)?.let { CreationAttemptResult.Success(it) } ?: CreationAttemptResult.Fail.CouldNotBeCreated

  /** A declaration: the class-like symbol its file's symbols have at its offset. */
  override fun tryCreateType(element: PsiElement): CreationAttemptResult<OCUmlType> {
    val file = element.containingFile ?: return CreationAttemptResult.Fail.CouldNotBeCreated
    // Scans all the file's global symbols with no name filter and takes the first class symbol
    // whose offset equals the element's start. An element starting at offset 120 matches a class
    // symbol with complexOffset 120. An element inside a class body matches nothing.
    val symbol = findFirstOrNullByProcessing<OCSymbol>({ OCFileGlobalSymbolsCache.getInstance(element.project).forFile(file).processMembers(null, it) }) {
      it is OCClassSymbol && it.complexOffset == element.textRange.startOffset.toLong()
    } ?: return CreationAttemptResult.Fail.CouldNotBeCreated
    // Both entry points go through the same symbol path, so an element and a symbol produce the
    // same type.
    return tryCreateType(symbol, element.project)
  }

  /**
   * Order matters because a category is also an OCInterfaceSymbol. If the plain-interface case
   * came before the category case, categories would become classes.
   */
  private fun create(symbol: OCSymbol, project: Project, isSeed: Boolean): OCUmlType? = when {
    symbol is OCProtocolSymbol -> OCUmlProtocol(symbol, project, isSeed)
    // A category's name is its class's name, so its base is looked up by that name and wrapped as
    // a non-seed class; with no base found, create returns null.
    symbol is OCInterfaceSymbol && symbol.categoryName != null ->
      findClass(symbol.name, project)?.let { OCUmlCategory(symbol, project, isSeed, OCUmlClass(it, project, false)) }
    symbol is OCInterfaceSymbol -> OCUmlClass(symbol, project, isSeed)
    else -> null
  }

  /**
   * A null or empty name returns null without any lookup. Only interfaces without a category name
   * qualify, so a category sharing the class's name is never taken as the class. If several
   * symbols qualify, the first one found wins.
   */
  private fun findClass(name: String?, project: Project): OCInterfaceSymbol? =
    name?.takeIf { it.isNotEmpty() }?.let { findNamed(it, project) { s -> s is OCInterfaceSymbol && s.categoryName == null } } as OCInterfaceSymbol?

  private fun findNamed(name: String, project: Project, condition: (OCSymbol) -> Boolean): OCSymbol? =
    findFirstOrNullByProcessing<OCSymbol>({ OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, it, name) }, condition)

  abstract inner class OCUmlType(
    final override val symbol: OCClassSymbol,
    protected val project: Project,
    final override val isSeed: Boolean,
  ) : UmlTypeBackedByOCSymbol {
    final override val umlDiagramLanguage: OCUmlDiagramLanguage
      get() = this@OCUmlDiagramLanguage

    // A symbol without a name gets an empty qualified name, so such types compare equal by name.
    override val qualifiedName: String
      get() = symbol.name ?: ""

    override val icon: Icon
      get() = AllIcons.Nodes.Class

    override val presentableTitle: SimpleColoredText
      get() = SimpleColoredText(qualifiedName, SimpleTextAttributes.REGULAR_ATTRIBUTES)

    /** The properties, then the initializers and methods (a property's accessors are its property), in declaration order. */
    override val members: List<UmlTypeMember>
      get() {
        val all = ArrayList<OCMemberSymbol>()
        // The callback returns true so that every member is collected.
        symbol.processMembers(null) { all.add(it); true }
        val properties = all.filterIsInstance<OCPropertySymbol>()
        // Holds the getter and setter names of every property. For example, a property with
        // getterName title and setterName setTitle: hides the methods named title and setTitle:.
        val accessors = properties.flatMap { listOf(it.getterName, it.setterName) }.toSet()
        val methods = all.filterIsInstance<OCMethodSymbol>().filter { it.name !in accessors }
        // Properties come first, then the remaining methods. Methods that are constructor methods
        // become constructors and all others become methods.
        return properties.map { OCProperty(it) } + methods.map { if (it.isConstructorMethod) OCConstructor(it) else OCMethod(it) }
      }

    // Each protocol name is resolved among the project's top-level symbols. Names with no protocol
    // symbol are dropped, and each match becomes a non-seed protocol.
    protected val adoptedProtocols: List<UmlDiagramSeed.UmlType>
      get() = symbol.protocolNames.mapNotNull { name -> findNamed(name, project) { it is OCProtocolSymbol } }
        .map { OCUmlProtocol(it as OCProtocolSymbol, project, false) }

    // Requires the same concrete class, the same qualified name and the same file. A type and its
    // seed copy are therefore equal, while a class and a protocol with the same name are not.
    override fun equals(other: Any?): Boolean =
      other is OCUmlType && other.javaClass == javaClass && other.qualifiedName == qualifiedName && other.containingFile == containingFile

    // Hashing by name alone stays consistent with equals, because equal types share their
    // qualified name.
    override fun hashCode(): Int = qualifiedName.hashCode()

    override fun toString(): String = qualifiedName
  }

  inner class OCUmlClass(symbol: OCInterfaceSymbol, project: Project, isSeed: Boolean) :
    OCUmlType(symbol, project, isSeed), UmlDiagramSeed.AbleToInherit, UmlDiagramSeed.Inheritable, UmlDiagramSeed.ExtendableImplementation {
    /**
     * The cast holds because the constructor only accepts an OCInterfaceSymbol.
     */
    override fun toSeed() = OCUmlClass(symbol as OCInterfaceSymbol, project, true)

    /**
     * The superclass comes first, found by name as a non-category interface, then the adopted
     * protocols. A superclass that cannot be found is left out.
     */
    override val superTypes: List<UmlDiagramSeed.UmlType>
      get() = listOfNotNull(findClass(symbol.superType?.name, project)?.let { OCUmlClass(it, project, false) }) + adoptedProtocols

    override val allExtensions: List<UmlDiagramSeed.ImplementationExtension>
      get() {
        val result = ArrayList<UmlDiagramSeed.ImplementationExtension>()
        // Visits every top-level symbol named like this class. Each category among them becomes an
        // extension with this class as its base, and all others, the class itself included, are
        // ignored.
        OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, {
          if (it is OCInterfaceSymbol && it.categoryName != null) result.add(OCUmlCategory(it, project, false, this))
          true
        }, qualifiedName)
        return result
      }
  }

  /**
   * The base is fixed when the category is built: create resolves it by name, while allExtensions
   * passes the class that found it.
   */
  inner class OCUmlCategory(symbol: OCInterfaceSymbol, project: Project, isSeed: Boolean, override val baseType: OCUmlClass) :
    OCUmlType(symbol, project, isSeed), UmlDiagramSeed.ImplementationExtension {
    /**
     * The seed copy keeps the same base class object.
     */
    override fun toSeed() = OCUmlCategory(symbol as OCInterfaceSymbol, project, true, baseType)

    /**
     * A class NSString with category Extras gives "NSString(Extras)". This keeps a category's
     * name, hash and equality apart from its base class.
     */
    override val qualifiedName: String
      get() = "${symbol.name}(${symbol.categoryName})"

    /**
     * Categories and protocols have no superclass, so their super types are only their adopted
     * protocols.
     */
    override val superTypes: List<UmlDiagramSeed.UmlType>
      get() = adoptedProtocols
  }

  inner class OCUmlProtocol(symbol: OCProtocolSymbol, project: Project, isSeed: Boolean) :
    OCUmlType(symbol, project, isSeed), UmlDiagramSeed.Protocol {
    override fun toSeed() = OCUmlProtocol(symbol as OCProtocolSymbol, project, true)

    override val superTypes: List<UmlDiagramSeed.UmlType>
      get() = adoptedProtocols
  }

  /**
   * Renders a property as its name with its type name as the image.
   */
  private class OCProperty(private val property: OCPropertySymbol) : UmlTypeMember.Property {
    override val icon: Icon get() = AllIcons.Nodes.Field
    override val name: SimpleColoredText get() = text(property.name)
    override val image: SimpleColoredText get() = text(typeName(property.type))
  }

  /**
   * Shows the full signature as the name, the parameter list as the domain and the return type as
   * the image.
   */
  private class OCMethod(private val method: OCMethodSymbol) : UmlTypeMember.Method {
    override val icon: Icon get() = AllIcons.Nodes.Method
    override val name: SimpleColoredText get() = text(method.signature)
    override val domain: SimpleColoredText get() = parameters(method)
    override val image: SimpleColoredText get() = text(typeName(method.getReturnType(null)))
  }

  /**
   * Like a method but with no image, so no return type is shown.
   */
  private class OCConstructor(private val method: OCMethodSymbol) : UmlTypeMember.Constructor {
    override val icon: Icon get() = AllIcons.Nodes.Method
    override val name: SimpleColoredText get() = text(method.signature)
    override val domain: SimpleColoredText get() = parameters(method)
  }

  private companion object {
    /**
     * Null text becomes an empty string so that every field has a value.
     */
    fun text(text: String?) = SimpleColoredText(text ?: "", SimpleTextAttributes.REGULAR_ATTRIBUTES)

    /**
     * Parameters are joined as "name: type" in parentheses, so a method without parameters gives
     * "()".
     */
    fun parameters(method: OCMethodSymbol) = text(method.parameterSymbols.joinToString(", ", "(", ")") { "${it.name}: ${typeName(it.type)}" })

    /** The type as Objective-C spells it (a type computed on demand, as the bridged ones, is visited for it). */
    fun typeName(type: OCType?): String = type?.accept(TypeNames) ?: "?"
  }

  /**
   * Each listed type kind maps to its own name, which gives typeName a string from accept for all
   * of these kinds.
   */
  private object TypeNames : OCTypeVisitor<String> {
    override fun visitObjectType(type: OCObjectType): String = type.name
    override fun visitStructType(type: OCStructType): String = type.name
    override fun visitArrayType(type: OCArrayType): String = type.name
    override fun visitPointerType(type: OCPointerType): String = type.name
    override fun visitBlockPointerType(type: OCBlockPointerType): String = type.name
    override fun visitCppReferenceType(type: OCCppReferenceType): String = type.name
    override fun visitIdType(type: OCIdType): String = type.name
    override fun visitIntType(type: OCIntType): String = type.name
    override fun visitRealType(type: OCRealType): String = type.name
    override fun visitReferenceType(type: OCReferenceType): String = type.name
    override fun visitVoidType(type: OCVoidType): String = type.name
    override fun visitFunctionType(type: OCFunctionType): String = type.name
    override fun visitEllipsisReferenceType(type: OCEllipsisType): String = type.name
    override fun visitMagicType(type: OCMagicType): String = type.name
    override fun visitUnknownType(type: OCUnknownType): String = type.name
    override fun visitTypeParameterType(type: OCTypeParameterType): String = type.name
    override fun visitAutoType(type: OCAutoType): String = type.name
    override fun visitVariadicType(type: OCVariadicType): String = type.name
    override fun visitExpansionPackType(type: OCExpansionPackType): String = type.name
    override fun visitBracedInitListType(type: OCBracedInitListType): String = type.name
    override fun visitStructuredBindingType(type: OCStructuredBindingType): String = type.name
    override fun visitDeferredType(type: OCDeferredType): String = type.name
  }
}
