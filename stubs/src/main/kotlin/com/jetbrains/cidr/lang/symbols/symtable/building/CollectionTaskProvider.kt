// Stand-in for the C-family engine: building work over a fixed list of tasks, one per item.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Consumer
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Supplier

/**
 * Workers share one counter, so each task is handed out once, and null comes after the last.
 */
abstract class CollectionTaskProvider<T>(private val indicator: ProgressIndicator, private val tasks: List<T>)
  : OCWorkerActivity.AdditionalTaskProvider<T> {
  private val index = AtomicInteger()

  abstract fun processTask(task: T, indicator: ProgressIndicator)

  override fun getItemProvider(): Supplier<T> = object : Supplier<T> {
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
      val i = index.getAndIncrement()
      if (i >= tasks.size) return null as T
      indicator.fraction = i.toDouble() / tasks.size
      return tasks[i]
    }
  }

  override fun getWorker(): Consumer<T> = Consumer { task -> processTask(task, indicator) }
}
