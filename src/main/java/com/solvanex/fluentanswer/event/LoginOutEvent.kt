/*
 * Event carrying an optional login tag.
 */
package com.solvanex.fluentanswer.event

class LoginOutEvent(val loginTag: String?)
