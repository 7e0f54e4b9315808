// Stand-in for the Facebook SDK's SessionLoginBehavior (the one value the project asks for).
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
