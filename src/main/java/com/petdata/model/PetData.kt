/*
 * One pet's name, category number, origin, lifespan, character and description.
 */
package com.petdata.model

class PetData {
    var name: String = ""
    var category: Int = 0
    var origin: String = ""
    var lifespan: String = ""
    var character: String = ""
    var description: String = ""
}
