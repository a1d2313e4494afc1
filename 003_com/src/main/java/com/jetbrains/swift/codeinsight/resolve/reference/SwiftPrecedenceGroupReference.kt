/*
 * A reference to a Swift precedence group by its name, resolved across the whole project within
 * the context of a project file. It can be built directly from text and a context, or created
 * empty for serialization and then given a context through init. Resolution looks only at
 * precedence group declarations and uses global access control. Two references are equal when
 * their projectFile and text match.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftContextInitializable
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

class SwiftPrecedenceGroupReference @Deprecated("for serialization only") constructor() : SwiftReference<SwiftPrecedenceGroupSymbol>, SwiftContextInitializable {

  constructor(text: String, projectFile: SwiftContext): this() {
    init(projectFile)
    // Interning lets equal names share one string instance.
    this.text = OCNamesInterner.intern(text)
  }

  /**
   * Because this field is not serialized, init must run after deserialization; reading it before
   * then throws, since it is lateinit.
   */
  @Transient
  override lateinit var projectFile: SwiftContext
    private set

  private lateinit var text: String

  override fun init(projectFile: SwiftContext) {
    assert (projectFile.virtualFile != null)
    this.projectFile = projectFile
  }

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT

  override fun getContext(): PsiFile? {
    return findContainingPsiFile()
  }

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftPrecedenceGroupSymbol>): Boolean {
    // The name to look up comes from the result processor, not from text directly.
    val name = resultProcessor.getName(this)
    val processor = SwiftResolverProcessor<SwiftPrecedenceGroupSymbol>(name,
                                           SwiftPlace.of(findContainingPsiFile(), project),
                                           SwiftDeclarationKind.precedenceGroup.asEnumSet(), false, SwiftAccessControlContext.GLOBAL_CONTEXT)

    processGlobal(processor, true)

    // Whatever the global walk collected is passed to the result processor, and its boolean answer
    // becomes the return value.
    return resultProcessor.process(processor.results)
  }

  override fun getText(): String {
    return text
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SwiftPrecedenceGroupReference

    if (projectFile != other.projectFile) return false
    if (text != other.text) return false

    return true
  }

  override fun hashCode(): Int {
    // The hash uses the same two fields as equals, so equal references hash alike.
    return 31 * projectFile.hashCode() + text.hashCode()
  }
}
