package com.jetbrains.swift.psi.types.sequence

import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap

/**
 * Сопоставлятель последовательности
 */
interface SwiftTypeSequenceMapper<State> {

  /**
   * Сопоставить
   */
  fun map(): SwiftCallArgumentMap<State>?

}
