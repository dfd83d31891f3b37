/*
 * Hands out coroutine scopes that all descend from one supervisor job, per project or
 * application-wide. Because the parent is a SupervisorJob, a failing scope does not cancel its
 * siblings. Disposing the service cancels the supervisor and, with it, every scope created here.
 */
package com.intellij.httpClient.http.request

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

@Service
class HttpClientCoroutinesService : Disposable {
  private val supervisorJob = SupervisorJob()

  override fun dispose() {
    supervisorJob.cancel()
  }

  fun scope(context: CoroutineContext? = null): CoroutineScope {
    // each scope gets its own child job of the shared supervisor
    val childContext = if (context != null) {
      // The caller's context is added after the new Job. If that context holds its own Job, it
      // replaces the child, and the scope is then no longer under the supervisor.
      Job(supervisorJob) + context
    } else {
      Job(supervisorJob)
    }
    return CoroutineScope(childContext)
  }

  companion object {
    @JvmOverloads
    @JvmStatic
    fun getInstance(project: Project? = null): HttpClientCoroutinesService = project?.service() ?: service()
  }
}
