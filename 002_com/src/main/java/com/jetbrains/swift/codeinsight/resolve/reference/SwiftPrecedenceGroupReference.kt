/*
 * References a Swift precedence group by name and resolves it only among global declarations,
 * under the global access context. The project and virtual file are held in transient fields set
 * by init. The PSI file used as resolve context is looked up from them on each call.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.ProjectAndVirtualFileOwner
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol
import java.util.Collections
import java.util.EnumSet

class SwiftPrecedenceGroupReference : SwiftReferenceBase<SwiftPrecedenceGroupSymbol>, ProjectAndVirtualFileOwner {
  /**
   * Transient, so not serialized; until init supplies both values, getContext returns null.
   */
  @Transient private var myProject: Project? = null
  @Transient private var myFile: VirtualFile? = null

  fun init(project: Project?, file: VirtualFile?) {
    myProject = project
    myFile = file
  }

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun getContext(): PsiFile? {
    val project = myProject
    val file = myFile
    return if (project != null && file != null) {
      PsiManager.getInstance(project).findFile(file)
    } else null
  }

  override fun getProject(): Project? {
    return myProject
  }

  override fun getContainingFile(): VirtualFile? {
    return myFile
  }

  /**
   * Collects precedenceGroup declarations matching name from the global scope only. It then passes
   * the whole result list to resultProcessor in one call and returns its answer.
   */
  override fun multiResolve(name: String?, incompleteCode: Boolean, resultProcessor: Processor<in List<SwiftSymbolResult<out SwiftPrecedenceGroupSymbol>>>): Boolean {
    val processor = SwiftResolverProcessor<SwiftPrecedenceGroupSymbol>(
        name,
        context,
        EnumSet.of(SwiftDeclarationKind.precedenceGroup),
        false,
        SwiftAccessControlContext.GLOBAL_CONTEXT)
    processGlobal(processor)
    return resultProcessor.process(processor.results)
  }

  constructor(text: String, project: Project?, file: VirtualFile?): super(text, Collections.emptyList()) {
    init(project, file)
  }

  /**
   * Leaves project and file null until init is called.
   */
  constructor() : super()
}
