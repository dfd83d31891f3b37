package com.intellij.httpClient.http.request.environment.reference

import com.intellij.json.psi.JsonProperty
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import kotlin.reflect.KClass

/** A pattern for elements of class [kClass]. */
fun <T : PsiElement> psiPattern(kClass: KClass<T>): PsiElementPattern<T> = PlatformPatterns.psiElement(kClass.java)

/**
 * The parent [level] steps up is an environment: a property of the top-level object of an environment file.
 */
fun <T : PsiElement> PsiElementPattern<T>.insideEnv(level: Int): PsiElementPattern<T> =
  withSuperParent(level, psiPattern(JsonProperty::class).withSuperParent(2, PlatformPatterns.psiFile()))
