/*
 * Holds one user's id and role, together with an integer code.
 */
package com.baijiayun.blive.bean

import com.baijiayun.blive.context.BLiveDef

data class User(
    val code: Int,
    val userId: String,
    val roleType: BLiveDef.BLiveRoleType)
