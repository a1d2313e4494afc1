// Stand-in for the IDE platform: the host's command `xib FILE` over an Interface Builder document (.xib, .storyboard).
// The file's PSI is what the XIB language's parser definition (registered in plugin.xml) makes of it; the command
// lists its objects and connections and attaches the program's references where the platform's reference
// contributor would (a customClass attribute, an outlet's property, an action's selector), printing where each
// resolves by its own code. The references look classes up in the C-family symbols of the project, so first the
// Swift files of the folder get their tables in an Objective-C context (the symbols the bridging makes for them, as
// for an Objective-C file importing the Swift header).
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.xml.XmlFileImpl
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.psi.xml.XmlTag
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.psi.OCReference
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Paths

object XibCommands {
  private const val REFERENCES = "com.jetbrains.cidr.xib.references."

  /** The Objective-C tables of the folder's Swift files (built once per file and context by the table providers), which the engine's global cache answers from. */
  internal fun buildSwiftTablesInObjectiveC(project: Project) {
    val base = project.basePath ?: return
    Files.walk(Paths.get(base)).use { paths ->
      paths.filter { Files.isRegularFile(it) && it.toString().endsWith(".swift") }.sorted().forEach { path ->
        val file = VirtualFile(path)
        val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(file, project) ?: return@forEach
        FileSymbolTable.forFile(file, OCInclusionContext.sourceParsingContext(configuration, CLanguageKind.OBJ_C, null))
      }
    }
  }

  /** A reference of the program's class [name] on [element] (the class is the program's, found by name). */
  private fun reference(name: String, element: PsiElement): PsiReference =
    Class.forName(REFERENCES + name).getConstructor(PsiElement::class.java).newInstance(element) as PsiReference

  /** Where the reference resolves: the symbol and its declaration, or "unresolved". */
  private fun resolution(reference: PsiReference, project: Project): String {
    @Suppress("UNCHECKED_CAST")
    val symbol = (reference as OCReference<OCSymbol>).resolveToSymbol() ?: return "unresolved"
    val target = reference.resolve()
    val kind = symbol.javaClass.simpleName.removeSuffix("Impl")
    return "$kind ${symbol.name}" + (target?.let { " at " + LanguageCommands.describe(it.navigationElement, project) } ?: "")
  }

  private fun label(tag: XmlTag): String {
    val id = tag.getAttributeValue("id")
    val name = tag.getAttributeValue("userLabel") ?: tag.getAttributeValue("placeholderIdentifier")
    return tag.name + (if (id != null) " $id" else "") + (if (name != null) " \"$name\"" else "")
  }

  /** The objects: every tag with an id outside the connections, indented by nesting. */
  private fun printObjects(tag: XmlTag, depth: Int, project: Project, out: PrintStream) {
    if (tag.name == "connections") return
    var next = depth
    if (tag.getAttributeValue("id") != null) {
      val customClass = (tag as XmlTagImpl).getAttribute("customClass")
      val classPart = if (customClass == null) "" else
        " class ${customClass.value}: " + resolution(reference("XIBClassReference", customClass.valueElement), project)
      out.println("  ".repeat(depth + 1) + label(tag) + classPart)
      next = depth + 1
    }
    tag.subTags.forEach { printObjects(it, next, project, out) }
  }

  /** The connections: outlets and actions with the reference of their member, other kinds as they stand. */
  private fun printConnections(tag: XmlTag, project: Project, out: PrintStream) {
    if (tag.name == "connections") {
      val owner = tag.parentTag?.let { label(it) } ?: "?"
      for (connection in tag.subTags) {
        val attribute = when (connection.name) {
          "outlet", "outletCollection" -> "property"
          "action" -> "selector"
          else -> null
        }
        val destination = connection.getAttributeValue("destination")
        val line = StringBuilder("  ${connection.name} of $owner")
        val named = attribute?.let { (connection as XmlTagImpl).getAttribute(it) }
        if (named != null) line.append(" ").append(named.value)
        if (destination != null) line.append(" -> ").append(destination)
        if (named != null) {
          val kind = if (connection.name == "action") "SBActionReference" else "SBOutletReference"
          line.append(": ").append(resolution(reference(kind, named.valueElement), project))
        }
        out.println(line)
      }
      return
    }
    tag.subTags.forEach { printConnections(it, project, out) }
  }

  object Xib : HostCommand {
    override val name = "xib"
    override val usage = "xib FILE: the objects and connections of an Interface Builder file, and where each custom class, outlet and action resolves"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val input = LanguageCommands.input(args, project)
      val psiFile = PsiManager.getInstance(project).findFile(input.file) as? XmlFileImpl
                    ?: throw IllegalArgumentException("${input.file.name} is not an XML file")
      val root = psiFile.rootTag
      if (root == null) {
        out.println("${input.file.name} is not well-formed XML: ${psiFile.parseError}")
        return@inBackgroundReadAction
      }
      if (root.name != "document") {
        // the archive format (<archive><data>) is read through the DOM view of the file, which is not built here
        out.println("${input.file.name}: the ${root.name} format is read through the DOM view of the file, which is not built here")
        return@inBackgroundReadAction
      }
      buildSwiftTablesInObjectiveC(project)
      out.println("objects:")
      root.subTags.filter { it.name == "objects" || it.name == "scenes" }.forEach { printObjects(it, 0, project, out) }
      out.println("connections:")
      printConnections(root, project, out)
    }
  }
}
