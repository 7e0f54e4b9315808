// Stand-in for Tencent MSDK's PersonInfo: a user's profile as the my-info queries return it.
package com.tencent.msdk.remote.api;

public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String gender = "";
    public String city = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
}
