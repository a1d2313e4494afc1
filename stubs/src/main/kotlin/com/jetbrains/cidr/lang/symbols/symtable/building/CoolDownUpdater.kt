// Stand-in for the C-family engine: the time of the last progress update, so that updates come not too often.
package com.jetbrains.cidr.lang.symbols.symtable.building

import java.util.concurrent.atomic.AtomicLong

class CoolDownUpdater @JvmOverloads constructor(val minFrequencyInNanoSec: Long = 100_000_000L) {
  val prevUpdate: AtomicLong = AtomicLong(0)
}
