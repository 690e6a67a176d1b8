/*
 * Question's companion holds the integer content codes 0 to 5 that the type getters of other beans
 * return.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class QuestionBean: BaseBean(){

    class Question(val type: Int){
        companion object{
            const val Txt = 0
            const val BigPicture = 1
            const val Pictures = 2
            const val Commodity = 3
            const val Video = 4
            const val Audio = 5
        }
    }
}
