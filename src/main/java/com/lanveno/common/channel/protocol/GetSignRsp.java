/*
 * Protocol response holding a single string field, sign.
 */
package com.lanveno.common.channel.protocol;

public class GetSignRsp {
    public String sign;
}
