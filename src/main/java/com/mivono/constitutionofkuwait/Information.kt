package com.mivono.constitutionofkuwait

/**
 * One entry of the list: an index of the four string arrays that MainActivity reads.
 */
class Information {
    var title: String? = null
    var letters: String? = null
    var lettersTitle: String? = null
    var parts: String? = null
}
