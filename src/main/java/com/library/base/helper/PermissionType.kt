/*
 * Lists permission groups for PermissionRequester, each with a num used as its request code and a
 * Chinese display name.
 */
package com.library.base.helper

enum class PermissionType private constructor(var num: Int, var cnName: String) {
    CAMERA(0x320, "相机"),
    STORAGE(0x321, "存储"),
    PHONE(0x322, "电话"),
    LOCATION(0x323, "定位"),
    CALENDAR(0x324, "日历"),
    CONTACTS(0x325, "联系人"),
    MICROPHONE(0x326, "录音"),
    SENSORS(0x327, "传感器"),
    SMS(0x328, "短信"),
    INSTALL_PACKAGES(0x329, "安装apk"),
    MEDIA_RECORD(0x32a, "音视频录制"),
    OPEN_NOTIFICATION(0x32b, "通知")
}
