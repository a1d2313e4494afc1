/*
 * Reasons an extraction intention can refuse to run, each resolving to a localized message from
 * SwiftBundle. One variant carries the offending type element, while the enum constants are fixed
 * cases without parameters.
 */
package com.jetbrains.swift.codeinsight.intention

import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftTypeElement

sealed interface ReasonWhyItCannotExtract {
  val message: String

  /**
   * The class reference's source text is passed as the message's only format argument.
   */
  data class AttemptingToExtractClassReference(val classReference: SwiftTypeElement) : ReasonWhyItCannotExtract {
    override val message: String
      get() = SwiftBundle.message("intention.extract.conformance.to.extension.cannot.extract.class", classReference.text)
  }

  /**
   * Each constant holds just a bundle key, which is resolved with no arguments every time message
   * is read.
   */
  enum class UnParameterized(
    private val messageKey: String,
  ) : ReasonWhyItCannotExtract {
    TargetTypeIsProtocol(messageKey = "intention.extract.conformance.to.extension.cannot.add.protocol.conformance.to.protocol"),
    TargetTypeIsTooPrivate(messageKey = "intention.extract.conformance.to.extension.type.must.be.fileprivate"),
    TargetTypeIsInLocalScope(messageKey = "intention.extract.conformance.to.extension.type.cannot.be.local"),
    TargetMemberIsProtocol(messageKey = "intention.extract.member.to.extension.cannot.extract.from.protocol"),
    TargetMemberIsTooPrivate(messageKey = "intention.extract.member.to.extension.type.must.be.fileprivate"),
    TargetMemberIsInLocalScope(messageKey = "intention.extract.member.to.extension.type.cannot.be.local"),
    /**
     * The last two keys cover extracting from an extension into the original type declaration,
     * when that type is missing or outside analysis.
     */
    OriginalTypeCouldNotBeFound(messageKey = "intention.extract.from.extension.to.type.declaration.original.type.not.found"),
    OriginalTypeOutsideOfAnalysisScope(messageKey = "intention.extract.from.extension.to.type.declaration.original.analysis.on.type.not.allowed");

    override val message: String
      get() = SwiftBundle.message(messageKey)
  }
}
