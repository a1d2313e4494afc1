/*
 * Builds SwiftPlace values, a SwiftContext that also carries an optional PSI anchor, from a PSI
 * element, a bare project or a symbol. Each factory returns an anonymous implementation that reads
 * its project, file and virtual file from the captured input when asked.
 */
package com.jetbrains.swift.psi.types

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftSymbol

interface SwiftPlace : SwiftContext {
  val place: PsiElement?

  companion object {
    @JvmStatic
    fun of(element: PsiElement?, project: Project): SwiftPlace {
      // A null element falls back to the project-only place, so callers never get null back.
      return if (element == null) of(project) else of(element)
    }

    @JvmStatic
    fun of(element: PsiElement): SwiftPlace {
      // An element that already is a SwiftPlace is returned unchanged rather than wrapped a second
      // time.
      return (element as? SwiftPlace) ?: object: SwiftPlace {
        override val place: PsiElement
          get() = element

        override fun getProject(): Project = element.project

        override fun findFile(): PsiFile? = element.containingFile

        override fun getVirtualFile(): VirtualFile? {
          return this.findFile()?.let { SwiftPsiUtil.findVirtualFile(it) }
        }
      }
      
    }

    @JvmStatic
    fun of(project: Project): SwiftPlace {
      // Only the project is known here, so place, file and virtual file are all null.
      return object: SwiftPlace {
        override val place: PsiElement?
          get() = null
        override fun getProject(): Project = project
        override fun findFile(): PsiFile? = null
        override fun getVirtualFile(): VirtualFile? = null
      }
    }

    @JvmStatic
    fun of(symbol: SwiftSymbol, project: Project): SwiftPlace {
      return object: SwiftPlace {
        /**
         * The anchor is the symbol's containing PSI file, looked up again through findFile on each
         * read.
         */
        override val place: PsiElement?
          get() = findFile()
        override fun getProject(): Project = project
        override fun findFile(): PsiFile? = symbol.getContainingPsiFile(project)
        override fun getVirtualFile(): VirtualFile? = symbol.containingFile
      }
    }
  }
}
