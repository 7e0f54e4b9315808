// Stand-in for Tencent MSDK's LocationRet: a location result (the observer takes it; never sent here).
package com.tencent.msdk.api;

public class LocationRet {
}
