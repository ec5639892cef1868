/*
 * Holds three integer counters that Gson reads from the keys "1", "2" and "3" and that Android
 * passes between components as a Parcelable.
 */
package cricket.swag.live.line.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserLiked(

    @field:SerializedName("1")
    var like : Int = 0,
    @field:SerializedName("2")
    var whatsApp : Int = 0,
    @field:SerializedName("3")
    val others : Int = 0

) : Parcelable {
    /**
     * Reads the counters back in the order writeToParcel wrote them: like, whatsApp, others.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Changing this write order without changing the Parcel constructor would swap counters.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(like)
        parcel.writeInt(whatsApp)
        parcel.writeInt(others)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserLiked> {
        override fun createFromParcel(parcel: Parcel): UserLiked {
            return UserLiked(parcel)
        }

        override fun newArray(size: Int): Array<UserLiked?> {
            return arrayOfNulls(size)
        }
    }


}
