// Stand-in for the IDE platform: the host's commands of the editor's gutter and breadcrumbs. `markers FILE` runs the
// language's line marker providers (codeInsight.lineMarkerProvider) over the file's elements, the fast pass per
// element and then the slow pass over all of them, as the daemon does, and prints each mark: line:col, icon, tooltip,
// the targets a click goes to. `breadcrumbs FILE:LINE:COL` prints the breadcrumbs of the registered providers
// (breadcrumbsInfoProvider) for the elements around that place, outermost first.
package com.intellij.idea

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider
import com.jetbrains.cidr.lang.navigation.OCLineMarkerInfo
import java.io.PrintStream

object NavigationCommands {
  private fun elements(root: PsiElement): List<PsiElement> {
    val result = ArrayList<PsiElement>()
    fun walk(e: PsiElement) {
      result += e
      var c = e.firstChild
      while (c != null) { walk(c); c = c.nextSibling }
    }
    walk(root)
    return result
  }

  private fun lineCol(file: PsiFile, offset: Int): String {
    val before = file.text.substring(0, minOf(offset, file.textLength))
    return "${before.count { it == '\n' } + 1}:${offset - before.lastIndexOf('\n')}"
  }

  object Markers : HostCommand {
    override val name = "markers"
    override val usage = "markers FILE: the line markers of the language's providers (line:col, icon, tooltip, navigation targets)"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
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
}
