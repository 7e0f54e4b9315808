// Stand-in for Xiaomi's game-center SDK: a signed-in account.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final long uid;
    private final String nikename;

    public MiAccountInfo(long uid, String nikename) {
        this.uid = uid;
        this.nikename = nikename;
    }

    public long getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }
}
