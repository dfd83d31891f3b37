// Stand-in for the host IDE API: service lookup, the `@Service` annotation and the Kotlin helpers.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = [Level.APP]) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

inline fun <reified T : Any> com.intellij.openapi.application.Application.service(): T = getService(T::class.java)
