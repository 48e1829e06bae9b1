package com.baijiayun.blive.bean

// 获取云类型地址
data class StreamResolution(
    // 云类型名称
    val cdnName: String,
    // 云类型地址
    val cdnList: List<StreamCDNInfo>)
