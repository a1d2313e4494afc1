// Stand-in for the IDE platform: the host's command `symbols FILE`. It asks the C-family engine's symbol tables
// (FileSymbolTablesCache, filled by the table providers registered in plugin.xml) for the file's table and prints
// each symbol: kind, qualified name, type, modifiers, then its children indented. The language's own details are
// read through the public getters its symbols have (declaration kind, qualified name, type, attributes, members).
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator
import java.io.PrintStream

object SymbolCommands {
  /** The file's tables: those built at project open, else one built now in the file's active configuration. */
  fun tables(file: VirtualFile, project: Project): List<FileSymbolTable> {
    val built = FileSymbolTablesCache.getInstance(project).allTablesForFile(file)
    if (built.isNotEmpty()) return built
    val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(file, project) ?: return emptyList()
    val kind = OCLanguageKindCalculator.getSpecifiedLanguage(project, file)
               ?: OCLanguageKindCalculator.getLanguageByExtension(project, file.name) ?: return emptyList()
    return listOfNotNull(FileSymbolTable.forFile(file, OCInclusionContext.sourceParsingContext(configuration, kind, null)))
  }

  /** One line: kind, qualified name, `: type`, `[modifiers]`. */
  fun describe(symbol: OCSymbol, project: Project): String {
    val kind = getter(symbol, "getDeclarationKind") ?: symbol.kind
    val name = getter(symbol, "getQualifiedName", project) ?: qualifiedName(symbol)
    // as the program presents a type to the user (its presentable text), not its debug form (toString)
    val type = (getter(symbol, "getSwiftType") ?: symbol.type)?.let { t ->
      t.javaClass.methods.firstOrNull { it.name == "getPresentableText" && it.parameterCount == 0 }?.invoke(t) ?: t
    }?.toString()
    val modifiers = getter(symbol, "getSwiftAttributes")?.toString()?.takeIf { it.isNotBlank() && it != "[]" }
    return buildString {
      append(kind).append(' ').append(name)
      if (!type.isNullOrBlank()) append(" : ").append(type)
      if (modifiers != null) append(" [").append(modifiers.removeSurrounding("[", "]")).append(']')
    }
  }

  /** The members of a type symbol, in offset order. */
  fun children(symbol: OCSymbol): List<OCSymbol> {
    val result = ArrayList<OCSymbol>()
    when (val members = getter(symbol, "getRawMembers")) {
      is MostlySingularMultiMap<*, *> -> members.processAllValues { if (it is OCSymbol) result += it; true }
      else -> if (symbol is OCMembersContainer<*>) result += symbol.members
    }
    return result.sortedBy { it.offset }
  }

  fun print(symbol: OCSymbol, project: Project, out: PrintStream, indent: String) {
    out.println(indent + describe(symbol, project))
    children(symbol).forEach { print(it, project, out, "$indent  ") }
  }

  private fun qualifiedName(symbol: OCSymbol): String {
    val parent = symbol.parent
    return if (parent == null || parent === symbol) symbol.name.toString() else qualifiedName(parent) + "." + symbol.name
  }

  /** A public getter the symbol's class has (null when it has none or the getter gives null). */
  private fun getter(symbol: OCSymbol, name: String, vararg args: Any): Any? {
    val method = symbol.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size } ?: return null
    return try {
      method.invoke(symbol, *args)
    }
    catch (e: ReflectiveOperationException) {
      null
    }
  }

  object Symbols : HostCommand {
    override val name = "symbols"
    override val usage = "symbols FILE: the symbols built for the file (kind, qualified name, type, modifiers; children indented)"
    // the types are presented through resolve: in a read action off the event thread, as a tool window's update
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val input = LanguageCommands.input(args, project)
      val tables = tables(input.file, project)
      if (tables.isEmpty()) {
        out.println("No symbol table is built for ${input.file.name}.")
        return@inBackgroundReadAction
      }
      for (table in tables) {
        table.contents.forEach { print(it, project, out, "") }
      }
    }
  }

  /**
   * `objc FILE`: the file's Swift symbols as Objective-C sees them: the table the registered providers build for the
   * Swift file included from an Objective-C context (the bridging converter), each symbol's kind and Objective-C name
   * (a method's selector), members indented.
   */
  object Objc : HostCommand {
    override val name = "objc"
    override val usage = "objc FILE: the Objective-C view of the file's Swift symbols (kind and name, methods by selector; members indented)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val input = LanguageCommands.input(args, project)
      val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(input.file, project)
      val context = configuration?.let { OCInclusionContext.sourceParsingContext(it, com.jetbrains.cidr.lang.CLanguageKind.OBJ_C, null) }
      val table = context?.let { FileSymbolTable.forFile(input.file, it) }
      if (table == null || table.contents.isEmpty()) {
        out.println("No Objective-C symbols for ${input.file.name}.")
        return@inBackgroundReadAction
      }
      fun printObjc(symbol: OCSymbol, indent: String) {
        out.println("$indent${symbol.kind} ${symbol.name}")
        if (symbol is OCMembersContainer<*>) symbol.members.forEach { printObjc(it, "$indent  ") }
      }
      table.contents.forEach { printObjc(it, "") }
    }
  }
}
