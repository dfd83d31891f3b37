/*
 * Pairs any Path with the psi taken from the PsiData given at construction.
 */
package com.intellij.httpClient.http.request.environment

import java.nio.file.Path

private class PathPsiDataMapper(private val psiData: PsiData<String>) : (Path) -> PsiData<Path> {

  override fun invoke(value: Path): PsiData<Path> = PsiData(value, psiData.psi)
}
