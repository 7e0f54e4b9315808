// Stand-in for Tencent MSDK's RelationRet: the result of a my-info query.
package com.tencent.msdk.remote.api;

import java.util.Vector;

public class RelationRet {
    public int platform;
    public int flag;
    public String desc = "";
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
