/*
 * Represents a selectable environment as one of two cases: no environment, or one described by an
 * environments-provider descriptor. Each case gives a display name, builds a variable substitutor
 * for a project and file, and reports the variable names available, which always include the
 * global context's variable keys.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

sealed class Environment {
  abstract val name: String

  abstract fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor

  abstract fun getVariables(globalContext: HttpRequestGlobalContext): Set<String>

  object NoEnvironment : Environment() {
    override val name: String
      get() = RestClientBundle.message("http.request.convert.to.curl.no.environment.option")

    override fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor {
      // Passes an empty environment, so no environment-specific values reach the substitutor.
      return HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.empty(), context)
    }

    override fun getVariables(globalContext: HttpRequestGlobalContext): Set<String> = globalContext.variables.keys.toSet()
  }

  /**
   * As a data class, two instances are equal when their descriptors are equal.
   */
  data class FileEnvironment(private val environmentDescriptor: HttpClientEnvironmentsProvider.EnvironmentDescriptor): Environment() {
    override val name: String
      get() = environmentDescriptor.name

    override fun getSubstitutor(project: Project, context: PsiFile): HttpRequestVariableSubstitutor {
      // Only the descriptor's name is passed on to build the environment; its variable set is not
      // used here.
      return HttpRequestVariableSubstitutorImpl.create(project, HttpRequestEnvironment.create(project, name, context), context)
    }

    /**
     * Copies the descriptor's names into a new mutable set before adding the global keys, so the
     * descriptor's own set is not changed. Duplicates collapse: {host} plus {host, token} gives
     * {host, token}.
     */
    override fun getVariables(globalContext: HttpRequestGlobalContext): Set<String> =
      environmentDescriptor.variables
        .toMutableSet()
        .also { it.addAll(globalContext.variables.keys) }
  }
}
