/*
 * Defines order statuses, each pairing a mutable numeric code with a Chinese display label; the
 * codes are not consecutive.
 */
package com.selrazo.eceasy.ui.book

/**
 * 匯總訂單狀態
 */
enum class BookOrderStatus(var index:Int,var cnName: String) {
    unknow(0,"未知"),
    wait_pay(1,"待支付"),
    wait_confirm(2,"待确认"),
    coordinating(3,"协调中"),
    confirmed(41,"已确认"),
    prepare_medical(42,"准备就诊"),
    wait_medical(43,"待就诊"),
    finished(5,"已完成"),
    canceled(6,"已取消")
}
