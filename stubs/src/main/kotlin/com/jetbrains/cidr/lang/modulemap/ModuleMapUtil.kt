// Stand-in for the C-family engine: reading module maps (module, submodule, header, requires declarations) and
// walking their modules.
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import java.nio.file.Files

object ModuleMapUtil {
  /** The file a framework is known by (its umbrella header, else its bundle); null when it has no root. */
  @JvmStatic
  fun getMainFile(framework: com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework): VirtualFile? =
    com.jetbrains.cidr.lang.workspace.headerRoots.AppleFramework.getFrameworkMainFile(framework.virtualFile)

  /** Whether the file is a module map that can be read (`module.modulemap` and the like). */
  @JvmStatic
  fun checkModuleMapFile(file: VirtualFile?): Boolean =
    file != null && file.isValid && !file.isDirectory && file.name.endsWith(".modulemap")

  /**
   * The headers a bridging import of the framework takes in: its umbrella header (`<Name>.h`) where it has one,
   * else all its headers.
   */
  @JvmStatic
  fun getPublicHeadersToIncludeWithoutCaching(framework: com.jetbrains.cidr.lang.workspace.headerRoots.ExplicitFramework): List<VirtualFile> {
    val headers = framework.headers.toList()
    val umbrella = headers.firstOrNull { it.name == framework.name + ".h" }
    return if (umbrella != null) listOf(umbrella) else headers
  }

  /** When the folder's content last changed: the latest modification time of the folder and the files in it. */
  @JvmStatic
  fun getTimestamp(root: VirtualFile): Long {
    var latest = root.timeStamp
    if (root.isDirectory) for (child in root.children) latest = maxOf(latest, getTimestamp(child))
    return latest
  }

  /** Every module of a module map, submodules after their parent. */
  @JvmStatic
  fun allModules(topLevel: Collection<ModuleMapSymbol>): List<ModuleMapSymbol> {
    val result = ArrayList<ModuleMapSymbol>()
    fun add(module: ModuleMapSymbol) {
      result += module
      module.subModules.values.forEach(::add)
    }
    topLevel.forEach(::add)
    return result
  }

  /** The modules that pass the filter; a module that fails it is left out with its submodules. */
  @JvmStatic
  fun allModules(topLevel: Collection<ModuleMapSymbol>, filter: (ModuleMapSymbol) -> Boolean): Sequence<ModuleMapSymbol> = sequence {
    suspend fun SequenceScope<ModuleMapSymbol>.visit(module: ModuleMapSymbol) {
      if (!filter(module)) return
      yield(module)
      for (sub in module.subModules.values) visit(sub)
    }
    for (module in topLevel) visit(module)
  }

  /** The top-level modules declared in a module map file; empty when it cannot be read. */
  @JvmStatic
  fun readModuleMap(file: VirtualFile): List<ModuleMapSymbol> {
    val text = try {
      String(Files.readAllBytes(file.toNioPath()))
    }
    catch (e: Exception) {
      OCLog.LOG.warn("Cannot read module map ${file.path}: $e")
      return emptyList()
    }
    return parse(text, file)
  }

  @JvmStatic
  fun parse(text: String, file: VirtualFile?): List<ModuleMapSymbol> {
    val tokens = tokenize(text)
    val result = ArrayList<ModuleMapSymbol>()
    var i = 0

    fun parseModule(parent: ModuleMapSymbol?): ModuleMapSymbol? {
      var explicit = false
      var framework = false
      while (i < tokens.size && tokens[i] in setOf("explicit", "framework", "extern")) {
        if (tokens[i] == "explicit") explicit = true
        if (tokens[i] == "framework") framework = true
        i++
      }
      if (i >= tokens.size || tokens[i] != "module") return null
      i++
      val name = tokens.getOrNull(i++) ?: return null
      val module = ModuleMapSymbol(name, parent, explicit, framework, file)
      while (i < tokens.size && tokens[i] != "{") i++ // attributes like [system]
      i++
      while (i < tokens.size && tokens[i] != "}") {
        when (tokens[i]) {
          "explicit", "framework", "module" -> if (parseModule(module) == null) i++
          "requires" -> {
            i++
            while (i < tokens.size) {
              var incompatible = false
              if (tokens[i] == "!") { incompatible = true; i++ }
              module.addRequirement(tokens[i++], incompatible)
              if (tokens.getOrNull(i) == ",") i++ else break
            }
          }
          "header" -> {
            i++
            val path = tokens.getOrNull(i++)?.removeSurrounding("\"")
            val header = path?.let { file?.parent?.findFileByRelativePath(it) }
            if (header != null) module.addHeader(header)
          }
          else -> i++
        }
      }
      i++
      return module
    }

    while (i < tokens.size) {
      val module = parseModule(null)
      if (module != null) result += module else i++
    }
    return result
  }

  private fun tokenize(text: String): List<String> {
    val tokens = ArrayList<String>()
    var i = 0
    while (i < text.length) {
      val c = text[i]
      when {
        c.isWhitespace() -> i++
        text.startsWith("//", i) -> { while (i < text.length && text[i] != '\n') i++ }
        text.startsWith("/*", i) -> { val end = text.indexOf("*/", i + 2); i = if (end < 0) text.length else end + 2 }
        c == '"' -> {
          val end = text.indexOf('"', i + 1).let { if (it < 0) text.length - 1 else it }
          tokens += text.substring(i, end + 1); i = end + 1
        }
        c.isLetterOrDigit() || c == '_' -> {
          val start = i
          while (i < text.length && (text[i].isLetterOrDigit() || text[i] == '_' || text[i] == '.')) i++
          tokens += text.substring(start, i)
        }
        else -> { tokens += c.toString(); i++ }
      }
    }
    return tokens
  }
}
