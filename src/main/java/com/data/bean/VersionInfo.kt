/*
 * Holds an app version's id, notes, download address and forced-update flag.
 */
package com.data.bean

class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
