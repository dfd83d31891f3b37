/*
 * Gives each name a rainbow color, so that equal names within one context share a color. The color
 * index comes from UsedColors, keyed by name on a context element. File variable declarations, and
 * the variables or message-body references that resolve to exactly one declaration, are colored by
 * the declaration's name against the containing file. A use therefore gets the same color as its
 * declaration. Keys of key-value elements are colored by key text against their parent element.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.codeInsight.daemon.RainbowVisitor
import com.intellij.codeInsight.daemon.UsedColors
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightVisitor
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpKeyValueElement
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.siblings

internal class HttpRequestRainbowVisitor : RainbowVisitor() {
    override fun suitableForFile(file: PsiFile): Boolean = file is HttpRequestPsiFile

    override fun visit(element: PsiElement) {
        if (element is HttpFileVariable) {
            val identifier = element.nameIdentifier

            val name = element.name
            if (name == null || identifier == null) {
                return
            }
            addInfo(getInfo(element.containingFile, identifier, name, HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME))
        }

        if (element is HttpVariable) {
            val identifier = element.nameIdentifier ?: return

            val references = element.multiResolve(false)
            // Unresolved or ambiguous variables get no rainbow color.
            if (references.size != 1) return

            val resolved = references[0].element
            if (resolved !is HttpFileVariable || resolved.name == null) return

            // The resolved declaration's name is used instead of the text at the use, so the use
            // matches the declaration's color.
            addInfo(getInfo(element.containingFile, identifier, resolved.name!!, HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME))
        }

        if (element is HttpMessageBody) {
            val referenceProviders = element.references.filterIsInstance<HttpVariableInMessageBodyReferenceProvider.HttpVariableInMessageBodyReference>()

            referenceProviders.forEach { reference ->
                val variable = reference.multiResolve(false).singleOrNull()?.element

                if (variable is HttpFileVariable) {
                    // return@forEach skips only this reference and continues with the rest.
                    val name = variable.name ?: return@forEach
                    addInfo(getInfo(element.containingFile, element, reference.rangeInElement, name, HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME))
                }
            }
        }

        if (element !is HttpKeyValueElement) return

        // The parent is the color context, so the same key under one parent reuses one color
        // index.
        val context = element.parent
        val key = element.getKey(HttpRequestVariableSubstitutor.empty())

        // The key element's children are walked from the first one. Embedded variables are
        // filtered out, so only the remaining pieces get the parameter-name color, all using the
        // key's index.
        element
            .keyElement
            .firstChild
            .siblings()
            .filter { it !is HttpVariable }
            .forEach { elementToHighlight ->
                addInfo(getInfo(context, elementToHighlight, key, HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_NAME))
            }
    }

    /**
     * A fresh instance is returned, with no state carried over from this one.
     */
    override fun clone(): HighlightVisitor = HttpRequestRainbowVisitor()

    private fun getInfo(context: PsiElement, rainbowElement: PsiElement, rangeInElement: TextRange, name: String, colorKey: TextAttributesKey): HighlightInfo {
        // The index is stored in the context's user data and looked up by name, within the
        // highlighter's colorsCount. Repeated calls for the same name in the same context
        // therefore give the same index.
        val colorIndex = UsedColors.getOrAddColorIndex(context as UserDataHolderEx, name, highlighter.colorsCount)
        // Example: a range of 2..6 in an element starting at offset 40 is highlighted at 42..46.
        val rangeToHighlight = rangeInElement.shiftRight(rainbowElement.textRange.startOffset)
        return highlighter.getInfo(colorIndex, rangeToHighlight.startOffset, rangeToHighlight.endOffset, colorKey)
    }
}
