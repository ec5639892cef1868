/*
 * Gson model for a link payload: a domain prefix, a target link, and nested Android and iOS app
 * identifiers.
 */
package cricket.swag.live.line.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and Gson keeps these
 * values for absent keys.
 */
data class DynamicLinkInfo(
    @SerializedName("androidInfo")
    val androidInfo: AndroidInfo = AndroidInfo(),
    @SerializedName("domainUriPrefix")
    val domainUriPrefix: String = "",
    @SerializedName("iosInfo")
    val iosInfo: IosInfo = IosInfo(),
    @SerializedName("link")
    val link: String = ""
) {
    data class IosInfo(
        @SerializedName("iosBundleId")
        val iosBundleId: String = ""
    )

    data class AndroidInfo(
        @SerializedName("androidPackageName")
        val androidPackageName: String = ""
    )
}
