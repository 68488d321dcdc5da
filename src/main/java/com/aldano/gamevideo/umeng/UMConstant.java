/*
 * Declares two constants, phone_regist and login, with no fields or behaviour.
 */
package com.aldano.gamevideo.umeng;

public enum UMConstant {
    phone_regist,
    login
}
