// Stand-in for the Facebook SDK's Response: a Graph answer (object or error) to a Request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, GraphObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() { return graphObject; }

    public FacebookRequestError getError() { return error; }

    public Request getRequest() { return request; }
}
