/*
 * Names three levels of icon request; no behaviour is attached here.
 */
package com.jetbrains.swift.presentation

enum class IconRequest {
  Fast,
  Full,
  Deferred
}
