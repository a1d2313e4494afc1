/*
 * Kind attached to each dependency key of a reference: type or resolve.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive;

public enum CacheKind {
  type,
  resolve
}
