package com.petdata.model

/** The pet list answer: status 0 on success, with one page of the chosen category. */
class PetListResponse {
    var status: Int = 0
    var msg: String? = null
    var result: PetPage? = null
}

class PetPage {
    var page: Int = 0
    var total: Int = 0
    var list: List<PetData> = emptyList()
}
