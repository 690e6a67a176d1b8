/*
 * Event carrying optional login data and a refresh flag.
 */
package com.solvanex.fluentanswer.event

import com.solvanex.fluentanswer.bean.LoginBean

class LoginEvent (val loginData: LoginBean.LoginData?=null, val refreshEnable:Boolean=false)
