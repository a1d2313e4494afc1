// Stand-in for the IDE platform: told once the application is initialized.
package com.intellij.ide

import kotlinx.coroutines.CoroutineScope

interface ApplicationInitializedListener {
  suspend fun execute(asyncScope: CoroutineScope)
}
