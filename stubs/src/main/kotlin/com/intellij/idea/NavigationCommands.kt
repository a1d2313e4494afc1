// Stand-in for the IDE platform: the host's commands of the editor's gutter and breadcrumbs. `markers FILE` runs the
// language's line marker providers (codeInsight.lineMarkerProvider) over the file's elements, the fast pass per
// element and then the slow pass over all of them, as the daemon does, and prints each mark: line:col, icon, tooltip,
// the targets a click goes to. `breadcrumbs FILE:LINE:COL` prints the breadcrumbs of the registered providers
// (breadcrumbsInfoProvider) for the elements around that place, outermost first. `hierarchy FILE:LINE:COL KIND` prints
// the type hierarchy (the engine's cidr.lang.typeStructureProvider of the language: `type` the superclass chain down to
// the type, then its subtypes; `supertypes` the supertypes) or the call hierarchy (cidr.lang.callStructureProvider:
// `callers`, `callees`) of the declaration named there, as the hierarchy view's tree, indented, each node expanded
// (a node whose element is already on its path is not expanded again). `navbar FILE[:LINE:COL]` prints the editor
// tab's title and tooltip (editorTabTitleProvider) and the navigation bar's path (navbar extensions) of a file.
// `goto class|symbol PATTERN` is the Go to Class / Go to Symbol popup: the names the registered contributors
// (gotoClassContributor, gotoSymbolContributor) offer in the project's scope that the pattern matches (camel humps, any
// case, from a word start in the name, as the popup's `*PATTERN`), then each name's items with their place.
package com.intellij.idea

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.project.Project
import com.intellij.ide.navigationToolbar.NavBarModelExtension
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallStructure
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotTypeStructureProvider
import com.jetbrains.cidr.lang.navigation.OCLineMarkerInfo
import java.io.PrintStream

object NavigationCommands {
  object Goto : HostCommand {
    override val name = "goto"
    override val usage = "goto class|symbol PATTERN: Go to Class / Go to Symbol: the items of the registered contributors whose names the pattern matches, with their place"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val ep = when (args.getOrNull(0)) {
        "class" -> "com.intellij.gotoClassContributor"
        "symbol" -> "com.intellij.gotoSymbolContributor"
        else -> throw IllegalArgumentException("usage: $usage")
      }
      val pattern = args.getOrNull(1) ?: throw IllegalArgumentException("usage: $usage")
      val matcher = com.intellij.codeInsight.completion.impl.CamelHumpMatcher(pattern, false)
      fun matches(name: String) = name.indices.any { i ->
        (i == 0 || name[i].isUpperCase() || !name[i - 1].isLetterOrDigit()) && matcher.prefixMatches(name.substring(i))
      }
      val scope = com.intellij.psi.search.GlobalSearchScope.projectScope(project)
      val lines = LinkedHashSet<String>()
      for (contributor in com.intellij.openapi.extensions.ExtensionPointName.create<com.intellij.navigation.ChooseByNameContributor>(ep).extensionList) {
        val names = sortedSetOf<String>()
        if (contributor is com.intellij.navigation.ChooseByNameContributorEx) contributor.processNames({ names.add(it); true }, scope, null)
        else names += contributor.getNames(project, false)
        for (name in names.filter(::matches)) {
          val items = ArrayList<com.intellij.navigation.NavigationItem>()
          if (contributor is com.intellij.navigation.ChooseByNameContributorEx) {
            contributor.processElementsWithName(name, { items.add(it); true }, com.intellij.util.indexing.FindSymbolParameters(pattern, name, scope, null))
          }
          else items += contributor.getItemsByName(name, pattern, project, false)
          for (item in items) {
            val presentation = item.presentation
            lines += (presentation?.presentableText ?: item.name ?: "?") + (presentation?.locationString?.let { " $it" } ?: "")
          }
        }
      }
      if (lines.isEmpty()) out.println("nothing matches $pattern")
      lines.forEach { out.println(it) }
    }
  }

  private fun elements(root: PsiElement) = InsightCommands.elements(root)

  private fun lineCol(file: PsiFile, offset: Int) = InsightCommands.lineCol(file, offset)

  object Markers : HostCommand {
    override val name = "markers"
    override val usage = "markers FILE: the line markers of the language's providers (line:col, icon, tooltip, navigation targets)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val input = LanguageCommands.input(args, project)
      val file = PsiManager.getInstance(project).findFile(input.file) ?: throw IllegalArgumentException("no PSI for ${input.file.name}")
      val providers = LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(file.language)
      if (providers.isEmpty()) throw IllegalArgumentException("no line marker provider for ${file.language.id}")
      val all = elements(file)
      val infos = ArrayList<LineMarkerInfo<*>>()
      for (provider in providers) {
        all.forEach { e -> provider.getLineMarkerInfo(e)?.let { infos += it } }
        provider.collectSlowLineMarkers(all, infos)
      }
      if (infos.isEmpty()) out.println("no line markers")
      for (info in infos.sortedBy { it.startOffset }) {
        val icon = info.icon?.toString()?.substringAfterLast('/')?.substringBefore('.') ?: "-"
        val tooltip = info.lineMarkerTooltip?.replace(Regex("<br/?>"), "; ")?.replace(Regex("<[^>]+>"), "") ?: ""
        out.println("${lineCol(file, info.startOffset)} $icon: $tooltip")
        if (info is OCLineMarkerInfo) {
          info.targets.forEach { symbol ->
            val target = symbol.locateDefinition(project)
            out.println("  -> " + (target?.let { LanguageCommands.describe(it, project) } ?: symbol.name))
          }
        }
      }
    }
  }

  object Breadcrumbs : HostCommand {
    override val name = "breadcrumbs"
    override val usage = "breadcrumbs FILE:LINE:COL: the breadcrumbs at that place (the registered providers' texts, outermost first)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val providers = PluginRegistry.beans("com.intellij.breadcrumbsInfoProvider").map { PluginRegistry.instance(it) as BreadcrumbsProvider }
        .filter { p -> p.languages.any { it == place.psiFile.language } }
      if (providers.isEmpty()) throw IllegalArgumentException("no breadcrumbs provider for ${place.psiFile.language.id}")
      val at = place.psiFile.findElementAt(place.offset) ?: throw IllegalArgumentException("nothing at that place")
      val crumbs = generateSequence(at) { if (it is PsiFile) null else it.parent }.toList().reversed()
        .mapNotNull { e -> providers.firstOrNull { it.acceptElement(e) }?.getElementInfo(e) }
      out.println(if (crumbs.isEmpty()) "no breadcrumbs" else crumbs.joinToString(" > "))
    }
  }

  object NavBar : HostCommand {
    override val name = "navbar"
    override val usage = "navbar FILE[:LINE:COL]: the editor tab (title, tooltip) and the navigation bar path of the file, or of the file Go to Declaration opens from the reference there"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val arg = args.firstOrNull() ?: throw IllegalArgumentException("usage: $usage")
      val psiFile = if (Regex(":\\d+:\\d+$").containsMatchIn(arg)) {
        val place = LanguageCommands.place(args, project)
        val reference = place.psiFile.findReferenceAt(place.offset) ?: throw IllegalArgumentException("no reference at $arg")
        val target = (if (reference is PsiPolyVariantReference) reference.multiResolve(false).mapNotNull { it.element }
                      else listOfNotNull(reference.resolve())).firstOrNull()?.navigationElement
        target?.containingFile ?: throw IllegalArgumentException("the reference at $arg resolves to no file")
      }
      else PsiManager.getInstance(project).findFile(LanguageCommands.input(args, project).file) ?: throw IllegalArgumentException("no PSI for $arg")
      val file = psiFile.virtualFile
      // the tab: the first title and tooltip the registered providers give, else the file's name and path
      val titles = EditorTabTitleProvider.EP_NAME.extensionList
      out.println("tab: " + (titles.firstNotNullOfOrNull { it.getEditorTabTitle(project, file) } ?: file.name))
      out.println("tooltip: " + (titles.firstNotNullOfOrNull { it.getEditorTabTooltipText(project, file) } ?: file.path))
      // the bar: from the file up, each element's parent as an extension gives it, else its folder, up to the project's
      // folder; each shown as the extensions adjust it (none: left out) with the text they give, else its name
      val extensions = NavBarModelExtension.EP_NAME.extensionList
      val base = project.basePath
      val items = ArrayList<String>()
      var element: PsiElement? = psiFile
      while (element != null) {
        val current: PsiElement = element
        val shown = extensions.fold<NavBarModelExtension, PsiElement?>(current) { e, extension -> e?.let { extension.adjustElement(it) } }
        if (shown != null) items += extensions.firstNotNullOfOrNull { it.getPresentableText(shown) } ?: (shown as? PsiFileSystemItem)?.name ?: shown.toString()
        element = extensions.firstNotNullOfOrNull { it.getParent(current) } ?: when (current) {
          is PsiFile -> current.containingDirectory
          is PsiDirectory -> if (current.virtualFile.path == base) null else current.virtualFile.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
          else -> null
        }
      }
      out.println("navbar: " + items.reversed().joinToString(" > "))
    }
  }

  object Hierarchy : HostCommand {
    override val name = "hierarchy"
    override val usage = "hierarchy FILE:LINE:COL type|supertypes|callers|callees: the type or call hierarchy of the declaration there, as a tree (indented)"
    override fun run(args: List<String>, project: Project, out: PrintStream) = LanguageCommands.inBackgroundReadAction {
      val kind = args.getOrNull(1) ?: throw IllegalArgumentException("usage: $usage")
      val place = LanguageCommands.place(args.take(1), project)
      val at = place.psiFile.findElementAt(place.offset)
      val declaration = generateSequence(at) { if (it is PsiFile) null else it.parent }
        .firstOrNull { it is PsiNameIdentifierOwner && it.nameIdentifier?.textRange?.contains(place.offset) == true }
      if (declaration == null) { out.println("no declaration at ${args[0]}"); return@inBackgroundReadAction }
      val language = place.psiFile.language
      fun line(descriptor: PolyglotHierarchyNodeDescriptor, depth: Int) {
        descriptor.update()
        out.println("  ".repeat(depth) + descriptor)
      }
      when (kind) {
        "type", "supertypes" -> {
          val provider = LanguageExtension<PolyglotTypeStructureProvider>("cidr.lang.typeStructureProvider").forLanguage(language)
            ?: throw IllegalArgumentException("no type hierarchy for ${language.id}")
          if (!provider.isTypeHierarchyAvailable(declaration)) { out.println("no type hierarchy for ${LanguageCommands.describe(declaration, project)}"); return@inBackgroundReadAction }
          fun tree(element: PsiElement, parent: PolyglotHierarchyNodeDescriptor?, depth: Int, path: Set<PsiElement>, next: (PsiElement) -> List<PsiElement>) {
            val descriptor = provider.createNodeDescriptor(element, parent, element == declaration) ?: return
            line(descriptor, depth)
            if (element in path) return
            next(element).forEach { tree(it, descriptor, depth + 1, path + element, next) }
          }
          if (kind == "supertypes") tree(declaration, null, 0, emptySet()) { provider.getSuperTypes(it) }
          else {
            val supers = generateSequence(provider.getSuperClass(declaration)) { provider.getSuperClass(it) }.take(50).toList().reversed()
            var parent: PolyglotHierarchyNodeDescriptor? = null
            supers.forEachIndexed { depth, element ->
              parent = provider.createNodeDescriptor(element, parent, false)?.also { line(it, depth) } ?: parent
            }
            tree(declaration, parent, supers.size, emptySet()) { provider.getInheritors(it) }
          }
        }
        "callers", "callees" -> {
          val provider = PolyglotCallStructure.EP.forLanguage(language) ?: throw IllegalArgumentException("no call hierarchy for ${language.id}")
          if (!provider.isCallHierarchyAvailable(declaration)) { out.println("no call hierarchy for ${LanguageCommands.describe(declaration, project)}"); return@inBackgroundReadAction }
          fun tree(descriptor: PolyglotCallHierarchyNodeDescriptor, depth: Int, path: Set<PsiElement?>) {
            line(descriptor, depth)
            val element = descriptor.psiElement
            if (element in path) return
            val children = if (kind == "callers") provider.getCallers(descriptor) else provider.getCallees(descriptor)
            children.filterIsInstance<PolyglotCallHierarchyNodeDescriptor>().forEach { tree(it, depth + 1, path + element) }
          }
          tree(provider.createNodeDescriptor(project, null, declaration, true, false), 0, emptySet())
        }
        else -> throw IllegalArgumentException("usage: $usage")
      }
    }
  }
}
