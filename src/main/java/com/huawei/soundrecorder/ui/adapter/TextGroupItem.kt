/*
 * Holds one value of any type with an integer type and a group name.
 */
package com.huawei.soundrecorder.ui.adapter

data class TextGroupItem<T>(
    val type: Int,
    val group: String,
    val item: T
)
