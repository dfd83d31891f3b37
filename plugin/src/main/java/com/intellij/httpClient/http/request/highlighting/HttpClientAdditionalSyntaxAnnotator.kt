/*
 * Works during indexing because it is DumbAware. It colors the leading token of every file
 * variable name. For each file variable declaration it counts the declarations with the same name
 * in the containing file, and if there is more than one it marks the name as an error. The error
 * offers a fix that renames this declaration by appending the lowest free number.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.codeInspection.PsiUpdateModCommandAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpFileVariableName
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.modcommand.ModCommandAction
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement

internal class HttpClientAdditionalSyntaxAnnotator : Annotator, DumbAware {
    @Suppress("UnstableApiUsage")
    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        if (element is HttpFileVariableName) {
            // firstChild can be null, and then no color is added.
            element.firstChild?.let { key ->
                holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(key)
                    .textAttributes(HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME).create()
            }
        }

        if (element !is HttpFileVariable) return

        val name = element.name ?: return
        val nameIdentifier = element.nameIdentifier ?: return

        // The count includes this declaration, so a size of 1 means the name is unique.
        if (HttpClientFileVariableStorage.findVariableIn(element.containingFile, name).size <= 1) return

        holder
            .newAnnotation(HighlightSeverity.ERROR, RestClientBundle.message("http.client.multiple.declaration.error", name))
            .range(nameIdentifier)
            .withFix(object : PsiUpdateModCommandAction<HttpFileVariable>(element) {
                override fun getFamilyName(): String = RestClientBundle.message("http.client.multiple.declaration.error.fix")

                override fun invoke(context: ModCommandAction.ActionContext, element: HttpFileVariable, updater: ModPsiUpdater) {
                    // Example: for "host" where "host1" already exists and "host2" does not, the
                    // new name is "host2".
                    val (uniqueName) = suggestName()

                    // The !! asserts that the factory returns an identifier for the generated
                    // name.
                    val newName = HttpRequestPsiFactory.createVariableIdentifier(context.project, uniqueName)!!
                    element.nameIdentifier!!.replace(newName)
                }

                // Candidate suffixes start at 1 and are tested lazily against the same file, so
                // only numbers up to the first free ones are checked.
                private fun suggestName() = generateSequence(1) { i -> i + 1 }
                    .filter { i -> HttpClientFileVariableStorage.findVariableIn(element.containingFile, name + i).isEmpty() }
                    .take(2)
                    .map { i -> name + i }
                    .toList()
            })
            .create()
    }
}
