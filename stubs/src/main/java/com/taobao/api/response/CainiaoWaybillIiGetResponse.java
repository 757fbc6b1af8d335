package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;

/**
 * 淘宝开放平台 SDK 的替身（stand-in）：cainiao.waybill.ii.get（菜鸟电子面单取号）的应答，调用方读原文 body。
 */
public class CainiaoWaybillIiGetResponse extends TaobaoResponse {
}
