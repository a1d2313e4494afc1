/*
 * Unwraps a type-factory result into its product or null, logging an error only for an unhandled
 * declaration; CouldNotBeCreated yields null without logging.
 */
@file:JvmName("UmlDiagramTypeFactoryKt")

package com.jetbrains.cidr.uml

import com.jetbrains.cidr.uml.UmlDiagramSeed.UmlType
import com.jetbrains.cidr.uml.util.UmlDiagramLogger

internal fun <T : UmlType>  UmlDiagramTypeFactory.CreationAttemptResult<out T>.resultOrNull(): T? {
  val result = (this as? UmlDiagramTypeFactory.CreationAttemptResult.Success<T>)?.result

  if (this is UmlDiagramTypeFactory.CreationAttemptResult.Fail.UnhandledDeclaration)
    UmlDiagramLogger.log.error("UML diagram could not create a UML type from $declarationDescription")

  return result
}
