/*
 * Represents one post read from JSON, with its image, author, tags, likes, counts and status, and
 * lets it pass through an Android Parcel. writeToParcel writes the fields in a fixed order and the
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * is the entry point Android uses to rebuild an item or to allocate an array of them.
 */
package cricket.swag.live.line.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PostItem(
    @SerializedName("img")
    val img: String = "",
    @SerializedName("user_name")
    val userName: String = "",
    @SerializedName("userLiked")
    val userLiked: UserLiked,
    @SerializedName("tags")
    val tags: List<String>?,
    @SerializedName("uid")
    val uid: Int = 0,
    @SerializedName("isMultimedia")
    val isMultimedia: Int = 0,
    @SerializedName("post_id")
    val postId: String = "",
    @SerializedName("post")
    val post: String = "",
    @SerializedName("fileExtention")
    val fileExtention: String = "",
    @SerializedName("flagged")
    val flagged: Int = 0,
    @SerializedName("time")
    val time: Int = 0,
    @SerializedName("comment_count")
    val commentCount: Int = 0,
    @SerializedName("likes")
    val likes: ArrayList<Int>?,
    @SerializedName("status")
    val status: Int = 0
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; each !! throws if the parcel
     * held null there, while tags and likes may come back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(UserLiked::class.java.classLoader)!!,
        parcel.createStringArrayList(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readSerializable() as ArrayList<Int>?,
        parcel.readInt(),

        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(userName)
        parcel.writeParcelable(userLiked, flags)
        // Pairs with createStringArrayList on the reading side, so a null tags list comes back as
        // null.
        parcel.writeStringList(tags)
        parcel.writeInt(uid)
        parcel.writeInt(isMultimedia)
        parcel.writeString(postId)
        parcel.writeString(post)
        parcel.writeString(fileExtention)
        parcel.writeInt(flagged)
        parcel.writeInt(time)
        parcel.writeInt(commentCount)
        // Likes travel as a serialized list rather than parcelled ints, so the reading side casts
        // the result back to ArrayList<Int>; a missing list travels as null.
        parcel.writeSerializable(likes)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostItem> {
        override fun createFromParcel(parcel: Parcel): PostItem {
            return PostItem(parcel)
        }

        /**
         * Returns an array of the requested size that is filled with nulls for the caller to
         * populate.
         */
        override fun newArray(size: Int): Array<PostItem?> {
            return arrayOfNulls(size)
        }
    }
}
