/*
 * Holds a user's profile fields and converts between JSON and this object. parseJson requires id,
 * name and avatar. parseUserInfo requires only name and avatar and never sets an id, so its result
 * is not valid until setId is called. getUserJsonObj writes the fields back out, with the avatar
 * under both "avatar" and "icon". isValid treats a user as valid only with a non-empty id; the
 * platform manager uses this to decide whether to fetch the user again.
 */
package com.mibetix.platform.qihoo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooUserInfo {

    private String id;
    private String name;
    private String nick;
    private String avatar;
    private String sex;
    private String area;

    /**
     * Returns null for empty input, and also when id, name or avatar is missing, because the
     * object is created only after all three are read. Optional fields are read only when their
     * key is present.
     */
    public static QihooUserInfo parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        QihooUserInfo info = null;
        try {
            JSONObject jsonRes = new JSONObject(json);

            String id = jsonRes.getString("id");
            String name = jsonRes.getString("name");
            String avatar = jsonRes.getString("avatar");

            info = new QihooUserInfo();
            info.setId(id);
            info.setName(name);
            info.setAvatar(avatar);

            if (jsonRes.has("sex")) {
                info.setSex(jsonRes.getString("sex"));
            }
            if (jsonRes.has("area")) {
                info.setArea(jsonRes.getString("area"));
            }
            if (jsonRes.has("nick")) {
                info.setNick(jsonRes.getString("nick"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null for a null object or when name or avatar is missing; any exception is caught
     * here.
     */
    public static QihooUserInfo parseUserInfo(JSONObject jsonObject) {

        QihooUserInfo info = null;
        try {
            if (jsonObject != null) {
                String name = jsonObject.getString("name");
                String avatar = jsonObject.getString("avatar");

                info = new QihooUserInfo();
                info.setName(name);
                info.setAvatar(avatar);

                if (jsonObject.has("sex")) {
                    info.setSex(jsonObject.getString("sex"));
                }
                if (jsonObject.has("area")) {
                    info.setArea(jsonObject.getString("area"));
                }
                if (jsonObject.has("nick")) {
                    info.setNick(jsonObject.getString("nick"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getArea() {
        return area;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    /**
     * org.json's putOpt skips null values and put with a null value removes the key, so unset
     * fields are simply left out of the result.
     */
    public JSONObject getUserJsonObj() {
        JSONObject info = new JSONObject();
        try {
            info.putOpt("id", id);
            info.put("name", name);
            info.put("nick", nick);
            info.put("sex", sex);
            info.put("area", area);
            info.putOpt("avatar", avatar);
            info.put("icon", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Only the id counts; a user with a name but no id is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

}
