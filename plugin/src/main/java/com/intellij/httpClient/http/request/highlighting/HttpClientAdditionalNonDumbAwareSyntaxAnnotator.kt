/*
 * Colors references to file variables and warns when a reference matches more than one
 * declaration. It covers both standalone variable elements and the variable references inside
 * message bodies. annotate picks the branch by element type, and every branch passes through
 * resolve, which sorts the multiResolve results into three statuses. Two small helpers build the
 * matching annotation. The class is not DumbAware, so the platform does not run it while indexes
 * are being built.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.refactoring.suggested.startOffset

internal class HttpClientAdditionalNonDumbAwareSyntaxAnnotator : Annotator {
    @Suppress("UnstableApiUsage")
    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        if (element is HttpVariable) {
            // A variable with no name identifier has nothing to highlight, so it is skipped.
            val nameIdentifier = element.nameIdentifier ?: return

            when (resolve(element)) {
                ResolveStatus.FILE_VARIABLE ->
                    referenceHighlighting(holder).range(nameIdentifier).create()
                ResolveStatus.AMBIGUOUS_FILE_VARIABLE ->
                    ambiguousWarning(holder).range(nameIdentifier).create()
                else -> Unit
            }
        }

        if (element is HttpMessageBody) {
            // Only the HTTP variable references are checked; any other references on the body are
            // ignored.
            val referenceProviders = element.references.filterIsInstance<HttpVariableInMessageBodyReferenceProvider.HttpVariableInMessageBodyReference>()

            referenceProviders.forEach { reference ->
                when (resolve(reference)) {
                    ResolveStatus.FILE_VARIABLE ->
                        referenceHighlighting(holder)
                            .range(reference.rangeInElement.shiftRight(element.startOffset))
                            .create()
                    ResolveStatus.AMBIGUOUS_FILE_VARIABLE ->
                        ambiguousWarning(holder)
                            .range(reference.rangeInElement.shiftRight(element.startOffset))
                            .create()
                    else -> Unit
                }
            }
        }
    }

    @Suppress("UnstableApiUsage")
    private fun referenceHighlighting(holder: AnnotationHolder) = holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
        .textAttributes(HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME)

    @Suppress("UnstableApiUsage")
    private fun ambiguousWarning(holder: AnnotationHolder) =
        holder.newAnnotation(HighlightSeverity.WEAK_WARNING, RestClientBundle.message("http.client.multiple.declaration.reference.warning"))

    /**
     * Example: one target that is a file variable gives FILE_VARIABLE. Two targets that are both
     * file variables give AMBIGUOUS_FILE_VARIABLE. No targets, or a single target of another kind,
     * give ANYTHING_ELSE.
     */
    private fun resolve(variableReference: PsiPolyVariantReference): ResolveStatus {
        val results = variableReference.multiResolve(false)
        if (results.singleOrNull()?.element is HttpFileVariable) return ResolveStatus.FILE_VARIABLE

        // several targets, every one of them a file variable
        if (results.size > 1 && results.all { it.element is HttpFileVariable }) return ResolveStatus.AMBIGUOUS_FILE_VARIABLE
        return ResolveStatus.ANYTHING_ELSE
    }

    private enum class ResolveStatus {
        FILE_VARIABLE, AMBIGUOUS_FILE_VARIABLE, ANYTHING_ELSE
    }
}
