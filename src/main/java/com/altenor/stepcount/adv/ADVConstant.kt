package com.altenor.stepcount.adv

import android.content.Context
import com.dotools.switchmodel.SMADVTypeEnum
import com.dotools.switchmodel.SMHolder

/**
 * Splash ad settings, as the ad switch service gives them.
 */
object ADVConstant {
    fun getSpOpen(context: Context): Boolean = SMHolder.getInstance().isOpen(context, "splash")

    /** The ad sources, in the order they are tried. */
    fun getSpOrder(context: Context): Array<SMADVTypeEnum> = SMADVTypeEnum.values()
}
