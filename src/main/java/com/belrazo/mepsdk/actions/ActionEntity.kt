package com.belrazo.mepsdk.actions

import com.belrazo.binder.model.entity.EntityBase

/**
 * msg, count and isYourTurn sit outside the constructor, so equals, hashCode and copy ignore them.
 */
data class ActionEntity (var binderId: String? = null, var feedSequence: Long? = 0, var type: String? = null, var entity: EntityBase? = null){
    var msg: String? = null
    var count: Int? = null
    var isYourTurn: Boolean? = false
}
