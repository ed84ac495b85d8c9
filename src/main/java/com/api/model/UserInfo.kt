/*
 * The user data Gson reads from the login answer: phone and token.
 */
package com.api.model

class UserInfo {
    var phone: String? = null
    var token: String? = null
}
