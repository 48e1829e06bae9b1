/*
 * Defines the parameter and enum types used to configure a live room and its cloud stream mixing,
 * with Gson annotations fixing their JSON names. BLiveParams carries the room login data and holds
 * a BLiveExtraParams with defaults. MixStreamParams ties a layout mode to a canvas, which carries
 * its video encoding settings, and to a list of cells. Each cell places a stream, found by user
 * id, at a position and z-order on that canvas.
 */
package com.baijiayun.blive.context

import com.google.gson.annotations.SerializedName

/**
 * Has no members of its own and only groups the nested types, which callers name as BLiveDef.X.
 */
class BLiveDef {

    /**
     * The extra field sits outside the primary constructor, so the data-class equals, hashCode,
     * copy and componentN functions ignore it, while type stays writable after construction.
     */
    data class BLiveParams(
        val appId: String,
        val roomId: String,
        val userId: String,
        val sig: String,
        var type: BLiveRoleType) {
        // extra parameter
        var extra: BLiveExtraParams = BLiveExtraParams()

        /**
         * The printed text includes the app, room, user and sig, but leaves out the role type and
         * extra.
         */
        override fun toString(): String {
            return "BRTCParams:{app: $appId, room:$roomId, user:$userId, sign:$sig}"
        }
    }

    /**
     * 角色定义
     */
    enum class BLiveRoleType(private val type: Int) {
        @SerializedName("0")
        BLiveRoleAudience(0),
        @SerializedName("1")
        BLiveRoleAnchor(1);

        /**
         * Returns the constructor int, so BLiveRoleAnchor gives 1 and BLiveRoleAudience gives 0.
         */
        fun getType(): Int {
            return this.type
        }
    }

    /**
     * Each BLiveParams builds its own instance, so changing one room's extra values leaves other
     * rooms unchanged.
     */
    class BLiveExtraParams {
        var userNumber: String = ""
        var sdkVersion: String = "1.0.2"
        var endType: String = "Android"
    }

    // 云端合流参数
    data class MixStreamParams(
        //  stream id
        @Transient val mixStreamId: String,

        // 合流布局模式
        val mode: BLiveLayoutMode,

        val forceMix: Boolean,

        //  合流的画布的属性
        val canvas: MixLayoutCanvasBean,

        //  cell的Model
        val cells: List<MixStreamCellModel>

    )

    // 云端合流布局
    enum class BLiveLayoutMode(private val layout: Int) {
        // 默认布局
        LAYOUT_DEFAULT(1),
        // 画廊布局
        LAYOUT_GALLERY(2),
        // 演讲者布局
        LAYOUT_SPEECH(3),
        // 浮窗布局
        LAYOUT_FLOATING(4);

        fun getLayout(): Int {
            return layout
        }
    }

    // 填充模式
    enum class BLiveFitMode(private val mode: Int) {
        // 默认模式
        MODE_FIT(0),
        // 按比例裁切全屏，有缩放
        MODE_ASPECTFILL(1),
        // 填充模式，无缩放
        MODE_FILL(2);

        fun getMode(): Int {
            return mode
        }
    }

    // canvas的属性
    data class MixLayoutCanvasBean(
        val width: Int,    // 输出分辨率的宽
        val height: Int,   // 输出分辨率的高
        var isPortrait: Boolean = true,   // 是否是竖屏
        var color: String = "#ff0000",   // 背景色，16进制编码 RGB
        var fitMode: BLiveFitMode = BLiveFitMode.MODE_FIT, // 图像填充方式
        // 合流视频属性的model
        var video: MixLayoutVideoBean = MixLayoutVideoBean())

    // 合流视频属性
    data class MixLayoutVideoBean(
        var useQp: Boolean = true,    //  是否使用 qp，默认为 true
        var codec: String = "h264",   //  视频编码格式，默认为"h264"
        var bitrate: Int = 1000,    //  码率，默认为 1000
        var fps: Int = 15,    //  输出帧率，默认为 15
        var gop: Int = 2 //  gop，默认为 2
    )

    //  子画布的参数
    class MixStreamCellModel {
        //  子画布名称
        @SerializedName("cellName")
        var cellName: String? = null

        // 子画布背景颜色
        @SerializedName("color")
        var color: String? = null

        // 子画布长
        @SerializedName("height")
        var height: Int = 0

        // 子画布流相关字段
        @SerializedName("streamIdentifier")
        var streamIdentifier: StreamIdentifierBean? = null

        // 子画布宽
        @SerializedName("width")
        var width: Int = 0

        // 子画布的左上角坐标的x坐标,默认0
        @SerializedName("x")
        var x: Int = 0

        // 子画布的左上角坐标的y坐标,默认0
        @SerializedName("y")
        var y: Int = 0

        // 子画图层叠加优先级
        // zOrder 值越小，层级越低
        @SerializedName("zOrder")
        var zOrder: Int = 0

        // 填充模式
        @SerializedName("fitMode")
        var fitMode: BLiveFitMode = BLiveFitMode.MODE_FIT

        // 云端合流子数据流
        class StreamIdentifierBean {
            /**
             * Only a userId is carried inside data, so a cell picks its stream by user together
             * with the type string.
             */
            @SerializedName("data")
            var data: DataBean? = null

            //  音视频流对应的 type 信息
            @SerializedName("type")
            var type: String? = null

            //  音视频流流细节
            class DataBean {
                @SerializedName("userId")
                var userId: String? = null


            }
        }
    }

    // 数据流分辨率
    enum class BLiveResolution(private val type: String) {
        // 高清16/9
        @SerializedName("high16x9")
        High16x9("high16x9"),
        // 高清4/3
        @SerializedName("high4x3")
        High4x3("high4x3"),
        // 标清16/9
        @SerializedName("std16x9")
        Std16x9("std16x9"),
        //  标清4/3
        @SerializedName("std4x3")
        Std4x3("std4x3"),
        //  原始
        @SerializedName("raw")
        Raw("raw");

        fun getType(): String {
            return this.type
        }
    }
}
