package appkit.account.core

/** A dialog the settings screen keeps while it is shown. */
interface TipHelper {
    fun show()
}
