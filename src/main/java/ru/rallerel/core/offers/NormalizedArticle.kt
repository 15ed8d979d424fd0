package ru.rallerel.core.offers

/** Suppliers write one article as "OC-90", "oc 90" or "OC90"; compare them in this form. */
fun normalizedArticle(article: String): String =
    article.filter { it.isLetterOrDigit() }.uppercase()
