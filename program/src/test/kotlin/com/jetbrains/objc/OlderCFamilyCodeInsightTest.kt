/*
 * Checks older C-family code insight as the host registers it. Several tests first run Main with
 * "exit" on stdin over a temporary project directory, which loads the plugins, and then look up
 * extensions, serializer beans, the icon provider and the index contributor. The search tests
 * register their own executors for the direct struct and direct class inheritor searches on the
 * shared INSTANCE objects, backed by maps. They check that the transitive searches built on those
 * executors follow the maps, pass through symbols outside the scope without reporting them, and
 * report each inheritor once. Other tests fill the project's FileSymbolTablesCache with hand-made
 * classes for the member inheritor search, and run macro completion on an in-memory document.
 */
package com.jetbrains.objc

import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.cidr.lang.search.OCDirectInheritorsSearch
import com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol
import com.jetbrains.objc.search.OCClassInheritorsSearch
import com.jetbrains.cidr.lang.symbols.OCQualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider
import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Processor
import com.jetbrains.objc.parser.OCPunctuatorElementType
import com.intellij.ide.IconProvider
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.psi.OCFile
import icons.CidrLangIcons
import java.lang.reflect.Proxy
import com.jetbrains.objc.search.OCGotoTargetRendererProvider
import com.jetbrains.objc.search.OCStructInheritorsSearch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** 001's older C-family code insight as the host registers it. */
class OlderCFamilyCodeInsightTest {
  @Test
  fun `registered C language kind serializer reads kinds back and punctuators are found by keyword`() {
    // "exit" on stdin ends the session, and output goes to a discarded buffer. The plugin
    // registrations stay in place for the assertions below.
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    assertTrue(GotoTargetRendererProvider.EP_NAME.extensionList.any { it is OCGotoTargetRendererProvider })
    assertTrue(PluginRegistry.beans("com.intellij.referencesSearch").any { it.className == "com.jetbrains.objc.search.OCPropertyReferencesSearch" })
    assertTrue(PluginRegistry.beans("cidr.lang.serializerProvider").any { it.className == CLanguageKindSerializer::class.java.name })
    // The C language kind must have a Kryo registration. Writing OBJ_CPP with its class and
    // reading it back yields the same enum instance.
    val kryo = FileSymbolTableSerializer().kryo
    assertTrue(kryo.getRegistration(CLanguageKind::class.java).id >= 0)
    val bytes = ByteArrayOutputStream()
    Output(bytes).use { kryo.writeClassAndObject(it, CLanguageKind.OBJ_CPP) }
    assertSame(CLanguageKind.OBJ_CPP, Input(bytes.toByteArray()).use { kryo.readClassAndObject(it) })

    // Creating a punctuator type makes it findable under its keyword as the same object. A keyword
    // that was never registered gives null.
    val arrow = OCPunctuatorElementType("TEST_ARROW", "-->")
    assertSame(arrow, OCPunctuatorElementType.findByKeyword("-->"))
    assertNull(OCPunctuatorElementType.findByKeyword("<--"))
  }

  @Test
  fun `struct inheritors are found transitively, once each, through cycles and past structs outside the scope`() {
    val outside = LightVirtualFile("outside.h")
    // Only the file and the name vary, and every other constructor argument is empty, null or
    // zero. By default each struct gets its own file.
    fun struct(name: String, file: LightVirtualFile = LightVirtualFile("$name.h")) =
      OCStructSymbol(file, 0, null, OCQualifiedName.with(name), emptyList(), OCSymbolKind.STRUCT, null, null, null, null, null, null, null, 0, 0, false)
    val b = struct("B", outside); val c = struct("C"); val d = struct("D"); val a = struct("A")
    // A has B. B has C and D. C has A and D. This makes the cycle A, B, C, A, and D is reachable
    // twice.
    val direct = mapOf("A" to listOf(b), "B" to listOf(c, d), "C" to listOf(a, d))
    val executor = object : QueryExecutorBase<OCStructSymbol, OCDirectStructInheritorsSearch.SearchParameters>() {
      override fun processQuery(p: OCDirectStructInheritorsSearch.SearchParameters, consumer: Processor<in OCStructSymbol>) {
        // Iteration stops as soon as the consumer returns false.
        direct[p.name.toString()].orEmpty().forEach { if (!consumer.process(it)) return }
      }
    }
    OCDirectStructInheritorsSearch.INSTANCE.registerExecutor(executor)
    // Only B's file lies outside the scope.
    val scope = object : GlobalSearchScope() {
      override fun contains(file: com.intellij.openapi.vfs.VirtualFile) = file != outside
    }
    val found = OCStructInheritorsSearch.search(OCQualifiedName.with("A"), scope, null).findAll().map { it.name }
    // Trace: B is outside the scope, so it is not reported, but it is still expanded, giving C and
    // D. C then gives A, which has not been reported yet, and D, which already has been. The cycle
    // ends because A's inheritors were already visited.
    assertEquals(listOf("C", "D", "A"), found)
  }

  @Test
  fun `class inheritors follow subclasses and protocol adopters apart, a class and a protocol of one name each once`() {
    val outside = LightVirtualFile("Outside.h")
    fun cls(name: String, file: LightVirtualFile = LightVirtualFile("$name.h")) = object : OCClassSymbol {
      override fun getName() = name
      override fun getContainingFile() = file
    }
    fun protocol(name: String) = object : OCProtocolSymbol {
      override fun getName() = name
      override fun getContainingFile() = LightVirtualFile("$name.h")
    }
    // Base <- Mid (outside the scope) <- Leaf; protocol Named <- Base adopts it; class Named <- Other
    val direct = mapOf(("Base" to false) to listOf(cls("Mid", outside)), ("Mid" to false) to listOf(cls("Leaf")),
                       ("Named" to true) to listOf(protocol("Sub"), cls("Base")), ("Named" to false) to listOf(cls("Other")))
    OCDirectInheritorsSearch.INSTANCE.registerExecutor(object : QueryExecutorBase<OCClassSymbol, OCDirectInheritorsSearch.SearchParameters>() {
      override fun processQuery(p: OCDirectInheritorsSearch.SearchParameters, consumer: Processor<in OCClassSymbol>) {
        // The executor answers from the entry for the queried name and protocol flag, and stops
        // when the consumer returns false.
        direct[p.className to p.isProtocol].orEmpty().forEach { if (!consumer.process(it)) return }
      }
    })
    val scope = object : GlobalSearchScope() {
      override fun contains(file: com.intellij.openapi.vfs.VirtualFile) = file != outside
    }
    // Trace: the protocol Named gives Sub and Base. Sub, as a protocol, has nothing under it.
    // Base, as a class, gives Mid, which is outside the scope and is skipped but followed to Leaf.
    // The class Named's Other is never reached.
    val found = OCClassInheritorsSearch.search("Named", true, scope, null, false).findAll().map { it.name }
    assertEquals(listOf("Sub", "Base", "Leaf"), found)
  }

  @Test
  fun `a protocol adopting two protocols of the searched hierarchy is found once`() {
    fun protocol(name: String) = object : OCProtocolSymbol {
      override fun getName() = name
      override fun getContainingFile() = LightVirtualFile("$name.h")
    }
    // Drawing <- Shape, Paint; Canvas adopts both Shape and Paint
    val direct = mapOf("Drawing" to listOf(protocol("Shape"), protocol("Paint")), "Shape" to listOf(protocol("Canvas")), "Paint" to listOf(protocol("Canvas")))
    OCDirectInheritorsSearch.INSTANCE.registerExecutor(object : QueryExecutorBase<OCClassSymbol, OCDirectInheritorsSearch.SearchParameters>() {
      override fun processQuery(p: OCDirectInheritorsSearch.SearchParameters, consumer: Processor<in OCClassSymbol>) {
        // Only protocol queries get answers.
        if (p.isProtocol) direct[p.className].orEmpty().forEach { if (!consumer.process(it)) return }
      }
    })
    val found = OCClassInheritorsSearch.search("Drawing", true, object : GlobalSearchScope() { override fun contains(file: VirtualFile) = true }, null, false).findAll().map { it.name }
    // Canvas shows up once, even though it is reached through both Shape and Paint.
    assertEquals(listOf("Shape", "Paint", "Canvas"), found)
  }

  @Test
  fun `C-family files are of the C-family type and get the icon of their header or language kind`() {
    val dir = Files.createTempDirectory("project")
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val project = ProjectImpl(dir)
    // The provider is the instance of the single registered icon-provider bean that is an
    // OCFileIconProvider.
    val provider = PluginRegistry.beans("com.intellij.iconProvider").map { PluginRegistry.instance(it) }.single { it is OCFileIconProvider } as IconProvider
    // A dynamic proxy implements OCFile and answers only getName, getVirtualFile and getProject.
    // Every other call returns null.
    fun icon(name: String) = provider.getIcon(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OCFile::class.java)) { _, m, _ ->
      when (m.name) { "getName" -> name; "getVirtualFile" -> VirtualFile(dir.resolve(name)); "getProject" -> project; else -> null }
    } as OCFile, 0)
    val registry = com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance()
    // "Shape.H", in upper case, and "App.mm" both map to the C-family file type, while "notes.txt"
    // is unknown.
    assertEquals(listOf(com.jetbrains.cidr.lang.OCFileType.INSTANCE, com.jetbrains.cidr.lang.OCFileType.INSTANCE, com.intellij.openapi.fileTypes.FileTypeRegistry.UNKNOWN),
                 listOf(registry.getFileTypeByFileName("Shape.H"), registry.getFileTypeByFileName("App.mm"), registry.getFileTypeByFileName("notes.txt")))
    // ".mm" gets the same icon kind as ".m", ".cpp" and ".c" get their own icons, and a
    // non-C-family file gets none.
    assertEquals(listOf(CidrLangIcons.FileType_h, CidrLangIcons.FileType_cpp, CidrLangIcons.FileType_m, CidrLangIcons.FileType_c, null),
                 listOf(icon("Shape.h"), icon("main.cpp"), icon("App.mm"), icon("util.c"), icon("notes.txt")))
  }

  @Test
  fun `the registered indexed roots provider gives the C-family workspace's source files, none without a project`() {
    val dir = Files.createTempDirectory("project")
    Files.createDirectories(dir.resolve("Sources"))
    // The files are created before the host starts. One of them sits in a subdirectory and one is
    // not a C-family file.
    listOf("App.m", "Sources/Shape.h", "notes.txt").forEach { Files.writeString(dir.resolve(it), "") }
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val provider = com.intellij.util.indexing.IndexableSetContributor.EP_NAME.extensionList.single { it is com.jetbrains.objc.workspace.OCIndexedRootsProvider }
    // Paths are made relative to the project and use '/' as the separator, so the comparison does
    // not depend on the platform. They are sorted because their order is not checked.
    val roots = provider.getAdditionalProjectRootsToIndex(ProjectImpl(dir)).map { dir.relativize(java.nio.file.Path.of(it.path)).toString().replace('\\', '/') }
    assertEquals(listOf("App.m", "Sources/Shape.h"), roots.sorted())
    // With no project, no roots are given, and the project-less roots set is empty as well.
    assertEquals(emptySet<VirtualFile>(), provider.getAdditionalProjectRootsToIndex(null))
    assertEquals(emptySet<VirtualFile>(), provider.additionalRootsToIndex)
  }

  @Test
  fun `member inheritors are the same-named instance methods of subclasses, implementations first when asked`() {
    val dir = Files.createTempDirectory("project")
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val project = ProjectImpl(dir)
    val file = LightVirtualFile("Shapes.m")
    // toString writes "+" for a class method and "-" otherwise, then the owner's name, ".", and
    // the selector, for example "-Circle.draw".
    class Method(private val name: String, private val owner: com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol, private val static: Boolean = false) :
      com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol {
      override fun getName() = name
      override fun getParent() = owner
      override fun isStatic() = static
      override fun getContainingFile() = file
      override fun getProject() = project
      override fun toString() = (if (static) "+" else "-") + owner.name + "." + name
    }
    // The supertype is an object type named after superName, or after the empty string when there
    // is no superclass.
    open class Cls(private val name: String, private val superName: String?, private val kind: OCSymbolKind = OCSymbolKind.INTERFACE) :
      com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol {
      val methods = mutableListOf<com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol>()
      override fun getName() = name
      override fun getKind() = kind
      override fun getMembers() = methods
      override fun getContainingFile() = file
      override fun getSuperType() = com.jetbrains.cidr.lang.types.OCObjectType(superName ?: "", null)
    }
    // Shape <- Circle (interface), Square (implementation), Ring (a class method); Other is unrelated
    val shape = Cls("Shape", null); val circle = Cls("Circle", "Shape"); val square = Cls("Square", "Shape", OCSymbolKind.IMPLEMENTATION)
    val ring = Cls("Ring", "Shape"); val other = Cls("Other", null)
    // Every class has a draw. Ring's draw is a class method, and Circle also has fill.
    shape.methods += Method("draw", shape); circle.methods += Method("draw", circle); square.methods += Method("draw", square)
    ring.methods += Method("draw", ring, true); other.methods += Method("draw", other); circle.methods += Method("fill", circle)
    // The five classes go into a symbol table for Shapes.m in an empty Objective-C inclusion
    // context. That table is cached for the project, where the member search looks them up.
    val context = com.jetbrains.cidr.lang.preprocessor.OCInclusionContext.empty(CLanguageKind.OBJ_C, null)
    val table = com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable(file, com.jetbrains.cidr.lang.symbols.symtable.ContextSignature(context.signature))
    table.appendAll(listOf(shape, circle, square, ring, other))
    com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.getInstance(project).put(file, context, table)

    // The search looks for the selector draw declared in Shape, limited to method symbols in
    // instance static mode.
    fun params() = com.jetbrains.objc.search.OCMemberInheritorsSearch.getParameters("draw", shape, project,
      com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol::class.java, com.jetbrains.cidr.lang.types.OCObjectTypeContext.StaticMode.INSTANCE)
    val implementationsFirst = params().apply { setImplementationsThenInterfaces(true) }
    // Only Circle and Square match. Ring's draw is a class method, Other is not a subclass, and
    // fill has another name. With implementations first, Square, of kind IMPLEMENTATION, comes
    // ahead of Circle.
    assertEquals(listOf(listOf("-Circle.draw", "-Square.draw"), listOf("-Square.draw", "-Circle.draw")),
                 listOf(params(), implementationsFirst).map { com.jetbrains.objc.search.OCMemberInheritorsSearch.search(it).findAll().map(Any::toString) })
    // no selector: nothing is searched
    assertTrue(com.jetbrains.objc.search.OCMemberInheritorsSearch.search(
      com.jetbrains.objc.search.OCMemberInheritorsSearch.getParameters(null as com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol?)).findAll().isEmpty())
  }

  @Test
  fun `a completed macro is inserted with a placeholder for each parameter, the variadic tail sharing the last one`() {
    // A null parameter list means the macro is object-like. An empty list means it takes no
    // arguments but still has parentheses.
    class Macro(private val name: String, private val parameters: List<String>?, private val vararg: Boolean = false) :
      com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol {
      override fun getName() = name
      override fun hasParameterList() = parameters != null
      override fun getParameterNames() = parameters.orEmpty()
      override fun isVararg() = vararg
    }
    fun complete(macro: Macro): String {
      // In "x = MA;", offsets 4 and 6 bound the typed "MA", which the handler replaces.
      val document = com.intellij.openapi.editor.impl.DocumentImpl("x = MA;")
      val editor = com.intellij.openapi.editor.impl.ImaginaryEditor(null, document)
      val context = com.intellij.codeInsight.completion.InsertionContext(editor, null, '\n', 4, 6)
      com.jetbrains.objc.lang.completion.MacroInsertHandler(macro).handleInsert(context, com.intellij.codeInsight.lookup.LookupElementBuilder.create(macro.name))
      // The caret offset is marked with "<caret>", so the caret's position is part of the compared
      // string.
      return document.text.substring(0, editor.caretModel.offset) + "<caret>" + document.text.substring(editor.caretModel.offset)
    }
    // Each parameter becomes a <#name#> placeholder, separated by ", ". For LOG, "fmt" and "..."
    // share one placeholder. MAGIC gets no parentheses, EMPTY gets "()", and the caret always ends
    // up after the inserted text.
    assertEquals(listOf("x = MAX(<#a#>, <#b#>)<caret>;", "x = LOG(<#fmt, ...#>)<caret>;", "x = MAGIC<caret>;", "x = EMPTY()<caret>;"),
                 listOf(complete(Macro("MAX", listOf("a", "b"))), complete(Macro("LOG", listOf("fmt", "..."), true)),
                        complete(Macro("MAGIC", null)), complete(Macro("EMPTY", emptyList()))))
  }
}
