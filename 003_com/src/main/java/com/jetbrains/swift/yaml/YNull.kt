/*
 * Single shared item that stands for an absent value, a missing key or empty input.
 */
package com.jetbrains.swift.yaml

object YNull : YItem
