package app.article.parser

/**
 * Reads the string as an int; null or non-numeric text gives defValue (0 unless given).
 */
fun String?.parseInt(defValue: Int = 0): Int = ContentUtils.parseIntOr(this, defValue)
