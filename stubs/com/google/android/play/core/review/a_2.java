// Stand-in for Play in-app review's review-manager factory, under the name the code uses (a_2.a(context)).
package com.google.android.play.core.review;

import android.content.Context;

import x4.b_2;

public class a_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }
}
