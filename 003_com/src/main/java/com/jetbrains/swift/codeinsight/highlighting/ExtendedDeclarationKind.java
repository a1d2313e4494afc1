/*
 * Enumerates thirteen bare constants for kinds of declaration-related element, carrying no fields
 * or behaviour of their own.
 */
package com.jetbrains.swift.codeinsight.highlighting;

public enum ExtendedDeclarationKind {
  externalParameter,
  argumentLabel,
  tupleLabel,
  anonymousClosureParameter,
  attributeName,
  attributeArgument,
  attributeArgumentValue,
  callableDeclaration,
  metaTypeKeyword,
  builtInOperator,
  wildCardIdentifier,
  comment,
  unknown
}
