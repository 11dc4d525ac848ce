/*
 * Holds ad-server settings and makes them parcelable. Setting mEnv switches the network id,
 * profile and ads URL together between the PROD and PREPROD constants, which is why those three
 * are read-only from outside. writeToParcel and the Parcel constructor must keep the same field
 * order. The key-value configurations list is not written, so it is empty after unparcelling.
 */
package fr.telrobex.player.freewheel

import android.os.Parcel
import android.os.Parcelable

import tv.freewheel.ad.request.config.KeyValueConfiguration

class FreeWheelConfig() : Parcelable {
    companion object {
        private const val PREPROD_FW_ADS_URL = "https://7cd76.v.fwmrm.net"
        private const val PROD_FW_ADS_URL = "https://7cd77.v.fwmrm.net"

        private const val PREPROD_NETWORK_ID = 511350
        private const val PROD_NETWORK_ID = 511351

        private const val PREPROD_PROFIL = "YOUR_PREPROD_PROFILE"
        private const val PROD_PROFIL = "YOUR_PROD_PROFILE"


        @JvmField
        val CREATOR: Parcelable.Creator<FreeWheelConfig> = object : Parcelable.Creator<FreeWheelConfig> {
            override fun createFromParcel(parcel: Parcel): FreeWheelConfig {
                return FreeWheelConfig(parcel)
            }
            override fun newArray(size: Int): Array<FreeWheelConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The three env-driven fields are read first, then mEnv is set, and its setter overwrites them
     * with that environment's constants; the parcelled network id, URL and profile therefore end
     * up matching the stored environment.
     */
    constructor(parcel: Parcel) : this() {
        mFwNetworkId = parcel.readInt()
        // A null string keeps the current default.
        mFwAdsURL = parcel.readString() ?: mFwAdsURL
        mFwProfile = parcel.readString() ?: mFwProfile
        mFwCsid = parcel.readString() ?: mFwCsid
        mFwCaid = parcel.readString() ?: mFwCaid
        val env = parcel.readInt()
        // -1 maps to PROD and any other value is used as an ordinal, so 1 gives PREPROD.
        mEnv = if (env == -1) ENV.PROD else ENV.values()[env]
        mMidrollCappingStart = parcel.readInt()
        mMidrollCapping = parcel.readInt()
    }

    enum class ENV {
        PROD, PREPROD
    }

    var mFwNetworkId = PROD_NETWORK_ID
        private set
    var mFwAdsURL = PROD_FW_ADS_URL
        private set
    var mFwProfile = PROD_PROFIL
        private set
    var mKeyValueConfigurations: ArrayList<KeyValueConfiguration?> = ArrayList()
    var mFwCaid = ""
    var mFwCsid = ""
    var mEnv = ENV.PROD
        set(env) {
            field = env
            if (env == ENV.PREPROD) {
                mFwNetworkId = PREPROD_NETWORK_ID
                mFwProfile = PREPROD_PROFIL
                mFwAdsURL = PREPROD_FW_ADS_URL
            } else {
                mFwNetworkId = PROD_NETWORK_ID
                mFwProfile = PROD_PROFIL
                mFwAdsURL = PROD_FW_ADS_URL
            }
        }

    internal var mMidrollCappingStart = -1
    internal var mMidrollCapping = -1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mFwNetworkId)
        parcel.writeString(mFwAdsURL)
        parcel.writeString(mFwProfile)
        parcel.writeString(mFwCsid)
        parcel.writeString(mFwCaid)
        // The ordinal is written, so reordering the ENV entries changes how existing parcels read
        // back.
        parcel.writeInt(mEnv.ordinal)
        parcel.writeInt(mMidrollCappingStart)
        parcel.writeInt(mMidrollCapping)
    }

    override fun describeContents(): Int {
        return 0
    }

}
