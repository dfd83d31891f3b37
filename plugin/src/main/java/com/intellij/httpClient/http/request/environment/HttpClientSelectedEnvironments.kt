package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/**
 * The environment chosen for each request file of a project: a name, the empty string for "select
 * before run" (the project's default environment is used), or none (no environment). Kept in the
 * project's workspace, so a choice outlives the session.
 */
@State(name = "HttpClientSelectedEnvironments", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class HttpClientSelectedEnvironments : PersistentStateComponent<HttpClientSelectedEnvironments.SelectedEnvironments> {
  /** File URL to the chosen environment. */
  class SelectedEnvironments {
    @JvmField
    var environments: MutableMap<String, String> = ConcurrentHashMap()
  }

  private var myState = SelectedEnvironments()

  override fun getState(): SelectedEnvironments = myState

  override fun loadState(state: SelectedEnvironments) {
    myState = state
  }

  fun get(file: VirtualFile): String? = myState.environments[file.url]

  /**
   * Null clears the choice.
   */
  fun set(file: VirtualFile, env: String?) {
    if (env == null) myState.environments.remove(file.url)
    else myState.environments[file.url] = env
  }

  companion object {
    private const val SELECT_BEFORE_RUN = ""

    @JvmStatic
    fun getInstance(project: Project): HttpClientSelectedEnvironments = project.getService(HttpClientSelectedEnvironments::class.java)

    @JvmStatic
    fun isSelectBeforeRun(env: String?): Boolean = SELECT_BEFORE_RUN == env

    /** The environment chosen for the file of the action's data context. */
    @JvmStatic
    fun get(e: AnActionEvent): String? {
      val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
      return e.project?.let { getInstance(it).get(file) }
    }

    /** Chooses [env] for the file of the action's data context. */
    @JvmStatic
    fun set(e: AnActionEvent, env: String?) {
      val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
      e.project?.let { getInstance(it).set(file, env) }
    }
  }
}
