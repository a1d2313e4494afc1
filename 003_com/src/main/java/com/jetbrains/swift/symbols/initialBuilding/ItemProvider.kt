/*
 * Lets several workers pull items from one list through an atomic counter, and limits progress
 * updates by elapsed time.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.CoolDownUpdater
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Supplier

/**
 * Hands out the work items one by one and reports the progress to the indicator,
 * not too frequently.
 */
internal class ItemProvider(val allWorkItems: List<WorkItem>, private val indicator: ProgressIndicator) : Supplier<WorkItem?> {
  private val index = AtomicInteger()
  private val updater = CoolDownUpdater(0L)

  override fun get(): WorkItem? {
    // Each caller gets a distinct position; once the position passes the end of the list, every
    // call returns null.
    val position = index.getAndIncrement()
    if (position < allWorkItems.size)  {
      val item = allWorkItems[position]
      val curTime = System.nanoTime()
      val delta = curTime - updater.prevUpdate.get()
      if (delta > updater.minFrequencyInNanoSec) {
        updater.prevUpdate.set(curTime)
        // For example, position 5 of 20 items shows 0.25, so the fraction reflects items handed
        // out, not items finished.
        indicator.fraction = position.toDouble() / allWorkItems.size
        indicator.text2 = item.moduleName.toString()
      }
      return item
    }
    else return null
  }
}
