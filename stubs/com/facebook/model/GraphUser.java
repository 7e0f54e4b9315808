// Stand-in for the Facebook SDK's GraphUser: the Graph object of a user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
