package com.intellij.httpClient.http.request.environment

import com.intellij.psi.PsiElement

/** A value read from an environment file, with the element it was read from. */
data class PsiData<T>(val data: T, val psi: PsiElement)
