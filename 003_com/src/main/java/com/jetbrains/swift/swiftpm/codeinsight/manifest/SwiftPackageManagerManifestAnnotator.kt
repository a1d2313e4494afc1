/*
 * Flags problems in Swift package manifest files as the editor highlights them. The annotator
 * returns early unless the element is Swift, the project has a Swift package, and the file is that
 * package's manifest. The first top-level comment goes to the tools-version check. String literals
 * that match a system package provider pattern are checked for installation. A missing package
 * gets a warning with a quick fix that passes its name to the install action.
 */
package com.jetbrains.swift.swiftpm.codeinsight.manifest

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.icons.AllIcons
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle.message
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.actions.SwiftPackageManagerInstallSystemPackageAction
import com.jetbrains.swift.swiftpm.codeinsight.resolve.system.SwiftPackageManagerSystemModuleResolver
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest.SystemPackageKind

import javax.swing.Icon

class SwiftPackageManagerManifestAnnotator : Annotator {

  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    // This language test is cheap, so it runs before the workspace lookups.
    if (element.language != SwiftLanguage.INSTANCE) return

    val project = element.project
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)
    if (!workspace.hasSwiftPackageProject()) return

    val virtualFile = element.containingFile.virtualFile
    if (!workspace.isManifest(virtualFile)) return

    // Only the leading top-level comment can carry the tools version header
    if (element is PsiComment && element.parent is SwiftFile && SwiftPsiUtil.getPrevNonWhitespaceLeaf(element) == null) {
      annotateSwiftToolsVersion(element, holder)
    }
    else {
      // A kind without a resolver is skipped, which is why the lookup at the later non-null
      // assertion cannot return null.
      for (systemPackageKind in SystemPackageKind.values()) {
        if (SwiftPackageManagerSystemModuleResolver.getInstance(systemPackageKind) != null &&
            SwiftPackageManagerManifestPsiPatterns.systemPackageProvider(systemPackageKind.providerName).accepts(element)) {
          annotateSystemPackageProvider(systemPackageKind, element as SwiftLiteralExpression, holder)
        }
      }
    }
  }

  private fun annotateSwiftToolsVersion(element: PsiComment, holder: AnnotationHolder) {
    // Comments without this exact prefix get no annotation, and an annotation without a range
    // covers the whole comment.
    if (element.text.startsWith("// swift-tools-version:")) {
      // Everything after the first colon and before any semicolon is kept, so "//
      // swift-tools-version:5.5;x" yields "5.5".
      val rawVersion = element.text.substringAfter(':').substringBefore(';').trim()
      val version = Version.parseVersion(rawVersion)
      // A header whose version text cannot be parsed is reported as invalid.
      if (version == null) {
        holder.newAnnotation(HighlightSeverity.ERROR, message("tools.version.invalid")).create()
      }
      else {
        val currentCompilerVersion = SwiftCompilerSettings.getCompilerVersion()
        // For example, a header of 5.9 with a 5.7 compiler is an error naming 5.7.
        if (version > currentCompilerVersion) {
          holder.newAnnotation(HighlightSeverity.ERROR, message("tools.version.not.supported", currentCompilerVersion.toCompactString()))
            .create()
        }
      }
    }
  }

  private fun annotateSystemPackageProvider(kind: SystemPackageKind, element: SwiftLiteralExpression, holder: AnnotationHolder) {
    val packageName = ElementManipulators.getValueText(element)
    // The value range is relative to the literal, and cutOut turns it into an absolute range
    // without the quotes: a literal at offset 100 with value range 1..7 gives 101..107.
    val textRange = element.textRange.cutOut(ElementManipulators.getValueTextRange(element))
    // A name containing whitespace is rejected without asking the resolver whether it is
    // installed.
    if (StringUtil.containsWhitespaces(packageName)) {
      holder.newAnnotation(HighlightSeverity.ERROR, message("system.package.invalid")).range(textRange).create()
      return
    }

    val systemModuleResolver = SwiftPackageManagerSystemModuleResolver.getInstance(kind)!!
    if (!systemModuleResolver.isInstalled(packageName)) {
      holder.newAnnotation(HighlightSeverity.WARNING, message("system.package.missing", packageName))
        .range(textRange).withFix(InstallSystemPackageIntention(kind, packageName)).create()
    }
  }

  /**
   * Quick fix that holds the package kind and name so that invoke can install that single package.
   */
  class InstallSystemPackageIntention(private val kind: SystemPackageKind, private val packageName: String) : IntentionAction, Iconable {
    override fun getText(): String = message("system.package.install", kind.executableName)
    override fun getIcon(@Iconable.IconFlags flags: Int): Icon = AllIcons.Actions.Install
    override fun getFamilyName(): String = message("system.package.install.family")
    /**
     * The fix is offered whenever the warning is shown, with no further checks.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = true
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      SwiftPackageManagerInstallSystemPackageAction.invoke(project, kind, listOf(packageName))
    }

    /**
     * Returning false keeps the install action from running inside a write action.
     */
    override fun startInWriteAction(): Boolean = false
  }
}
