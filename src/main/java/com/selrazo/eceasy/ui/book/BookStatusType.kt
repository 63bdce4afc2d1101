package com.selrazo.eceasy.ui.book

/**
* 預約狀態 0-全部預約 1-待確認 2-待就診
*/
enum class BookStatusType(var index:Int, var cnName:String){
    /**
     * These indexes (0-2) do not match BookOrderStatus codes for similar names.
     */
    all_book(0,"全部預約"),
    wait_confirm(1,"待確認"),
    wait_treatment(2,"待就診")
}
