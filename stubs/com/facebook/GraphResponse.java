// Stand-in for the Facebook SDK's GraphResponse; the code reads the answer from the callback's JSON only.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
