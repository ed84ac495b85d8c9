package com.api.model

/**
 * The backend's answer: code 200 with data on success, another code with msg otherwise.
 */
class BaseResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
