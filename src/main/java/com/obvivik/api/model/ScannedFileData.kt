/*
 * Carries a scanned file's notification id, type, name, path, optional malware list and list
 * position across Android parcels. writeToParcel and ScannedFileDataCreator.createFromParcel must
 * handle the same fields in the same order: id, type name, name, path, a null flag followed by a
 * count and elements, then list size and current position. Any change to one side needs the
 * matching change on the other.
 */
package com.obvivik.api.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.scan.FileType
import com.brarilia_api.MalwareInfo

@Keep
data class ScannedFileData(
    val notificationId: Int,
    val type: FileType,
    val name: String,
    val scannedFilePath: String,
    val malwareInfos: ArrayList<MalwareInfo>?,
    val listSize: Int,
    val currentFilePosition: Int
): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(notificationId)
        // Stored by enum name; reading it back uses FileType.valueOf, which throws if no constant
        // has that name.
        dest.writeString(type.name)
        dest.writeString(name)
        dest.writeString(scannedFilePath)

        // 0 marks a null list; 1 is followed by the count and each element, so an empty list stays
        // distinct from null.
        if (malwareInfos == null) {
            dest.writeInt(0)
        }else {
            dest.writeInt(1)
            val size = malwareInfos.size
            dest.writeInt(size)
            if (size > 0) {
                malwareInfos.forEach {
                    dest.writeParcelable(it, flags)
                }
            }
        }

        dest.writeInt(listSize)
        dest.writeInt(currentFilePosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for the
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ScannedFileData> = ScannedFileDataCreator()
    }

    class ScannedFileDataCreator: Parcelable.Creator<ScannedFileData> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ScannedFileData {
            val notificationId = parcel.readInt()
            val type = FileType.valueOf(parcel.readString()!!)
            val name = parcel.readString()!!
            val scannedFilePath = parcel.readString()!!
            val malwareInfos: ArrayList<MalwareInfo>?
            if (parcel.readInt() == 0) {
                malwareInfos = null
            } else {
                val size = parcel.readInt()
                // Elements are added as read, null entries included
                val list = ArrayList<MalwareInfo?>(size)
                repeat(size) {
                    list.add(parcel.readParcelable(ScannedFileData::class.java.classLoader))
                }
                malwareInfos = list as ArrayList<MalwareInfo>
            }
            val listSize = parcel.readInt()
            val currentFilePosition = parcel.readInt()
            return ScannedFileData(notificationId, type, name, scannedFilePath, malwareInfos, listSize, currentFilePosition)
        }

        /**
         * Returns an array of nulls of the requested length, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<ScannedFileData?> = arrayOfNulls(size)
    }

}
