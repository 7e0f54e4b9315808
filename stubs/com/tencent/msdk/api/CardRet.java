// Stand-in for Tencent MSDK's CardRet: a Weixin card result (the observer takes it; never sent here).
package com.tencent.msdk.api;

public class CardRet {
}
