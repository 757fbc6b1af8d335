package com.jd.open.api.sdk.response.etms;

import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.waybillcode.get 的应答（调用方只读原文 msg）。
 */
public class EtmsWaybillcodeGetResponse extends AbstractResponse {
}
