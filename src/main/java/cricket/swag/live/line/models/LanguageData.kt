/*
 * Pairs a language string with a token, both required at construction.
 */
package cricket.swag.live.line.models

data class LanguageData(val lang: String, val token: String)
