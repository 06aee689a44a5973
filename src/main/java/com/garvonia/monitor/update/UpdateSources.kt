package com.garvonia.monitor.update

import android.content.Context
import com.garvonia.monitor.R

/** 更新清单与 APK 的下载地址，按尝试顺序排列 */
object UpdateSources {
    /** 清单地址来自配置 R.string.update_manifest_url，无镜像 */
    fun manifestUrls(context: Context): List<String> =
        listOf(context.getString(R.string.update_manifest_url))

    /** 开启镜像时先走各镜像前缀，最后回退直链 */
    fun apkUrls(info: UpdateInfo, useMirror: Boolean): List<String> =
        if (useMirror) {
            info.mirrors.map { "$it${info.apkUrl}" } + info.apkUrl
        } else {
            listOf(info.apkUrl)
        }
}
