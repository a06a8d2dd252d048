// Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests in the order they were added.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> requests = new ArrayList<>();

    public void add(GraphRequest request) {
        requests.add(request);
    }

    public void executeAsync() {
        for (GraphRequest request : requests) request.executeAsync();
    }
}
