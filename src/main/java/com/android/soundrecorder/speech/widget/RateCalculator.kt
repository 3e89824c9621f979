/*
 * Accumulates reported rates in atomic sum and count counters and reports their mean.
 */
package com.android.soundrecorder.speech.widget

import java.util.concurrent.atomic.AtomicLong

class RateCalculator {

    private val sum: AtomicLong = AtomicLong(0L)

    private val count: AtomicLong = AtomicLong(0L)

    fun update(rate: Long) {
        sum.addAndGet(rate)
        count.incrementAndGet()
    }

    /**
     * Gives 0 before any update, else rounds half up: sum 7, count 2 gives 4.
     */
    fun getAverageCeil(): Long =
            if (count.get() == 0L) {
                0
            } else {
                (sum.get() / count.get().toFloat() + 0.5f).toLong()
            }

}
