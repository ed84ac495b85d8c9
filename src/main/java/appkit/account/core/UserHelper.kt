package appkit.account.core

object UserHelper {

    /** The phone number with its middle four digits as ****; a short one as it is. */
    fun maskPhone(phone: String?): String {
        val p = phone ?: return ""
        return if (p.length < 11) p else p.replaceRange(3, 7, "****")
    }
}
