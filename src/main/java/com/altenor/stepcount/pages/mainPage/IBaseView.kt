/*
 * Generic view contract: each view receives its presenter of type T.
 */
package com.altenor.stepcount.pages.mainPage

/**
 * 基础View接口
 */
interface IBaseView<T> {
    fun setPresenter(presenter: T)
}
