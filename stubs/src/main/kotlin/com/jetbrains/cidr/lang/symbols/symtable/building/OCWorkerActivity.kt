// Stand-in for the C-family engine: a symbol building step that hands work items to workers.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.Consumer
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.function.Supplier

abstract class OCWorkerActivity : OCInitialBuildingActivity {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.Symbols

  /** The work of this step, or null when it has nothing to do. */
  abstract fun getProvider(project: Project, indicator: ProgressIndicator, info: OCInitialBuildingInfo): AdditionalTaskProvider<*>?

  override fun build(indicator: OCBuildingActivityProgressIndicator, info: OCInitialBuildingInfo) {
    val provider = getProvider(info.project, indicator, info) ?: return
    processTasks(info.project, indicator, 0.0, 1.0, provider)
  }

  /** Work handed out item by item: the supplier gives null when there is no more. */
  interface TaskProvider<T> {
    val itemProvider: Supplier<T?>
    val worker: Consumer<T>
    val indicatorText: String
    fun requiresReadAction(): Boolean = true
  }

  /** Work of a building step; onCompletion runs once after every item was processed. */
  interface AdditionalTaskProvider<T> {
    /** The items one by one; null when there is no more. */
    fun getItemProvider(): Supplier<out T?>
    fun getWorker(): Consumer<T>
    fun getIndicatorText(): String
    fun getTraceTitle(): String = javaClass.simpleName
    fun getTraceCategory(): String = "symbols"
    fun requiresReadAction(): Boolean = true
    fun onCompletion() {}
  }

  companion object {
    private val THREADS = Runtime.getRuntime().availableProcessors().coerceIn(1, 8)

    @JvmStatic
    fun <T> processTasks(project: Project, indicator: ProgressIndicator, fromFraction: Double, toFraction: Double,
                         provider: TaskProvider<T>) {
      runWorkers(project, indicator, provider.indicatorText, provider.itemProvider, provider.requiresReadAction()) { provider.worker }
    }

    @JvmStatic
    fun <T> processTasks(project: Project, indicator: ProgressIndicator, fromFraction: Double, toFraction: Double,
                         provider: AdditionalTaskProvider<T>) {
      runWorkers(project, indicator, provider.getIndicatorText(), provider.getItemProvider(), provider.requiresReadAction()) {
        provider.getWorker()
      }
      provider.onCompletion()
    }

    /** Runs one worker per thread; each takes items from the shared supplier until it gives null. */
    private fun <T> runWorkers(project: Project, indicator: ProgressIndicator, text: String, items: Supplier<out T?>,
                               readAction: Boolean, workerFactory: () -> Consumer<T>) {
      indicator.text = text
      val pool = Executors.newFixedThreadPool(THREADS)
      try {
        val futures = ArrayList<Future<*>>()
        repeat(THREADS) {
          futures += pool.submit {
            val worker = workerFactory()
            while (true) {
              if (indicator.isCanceled || project.isDisposed) throw ProcessCanceledException()
              val item = items.get() ?: break
              if (readAction) ApplicationManager.getApplication().runReadAction(Runnable { worker.consume(item) })
              else worker.consume(item)
            }
          }
        }
        for (future in futures) {
          try {
            future.get()
          }
          catch (e: ExecutionException) {
            throw e.cause ?: e
          }
        }
      }
      finally {
        pool.shutdownNow()
      }
    }
  }
}
