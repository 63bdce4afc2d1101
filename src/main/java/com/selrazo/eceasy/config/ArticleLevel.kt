package com.selrazo.eceasy.config

/**
 * Article page levels, each carrying an integer code from -2 to 8.
 */
enum class ArticleLevel(var level: Int) {
    IGNORE(-2),
    HOME(-1),
    SEARCH(0),
    FIRST(1),
    SECOND(2),
    THIRD(3),
    DOCTOR(4),
    COLLECTION(5),
    HOT(6),
    CLINIC(7),
    SHOP(8)

}
