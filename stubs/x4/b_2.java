// Stand-in for Play in-app review's review manager, under the name the code uses (x4.b_2): b() requests a review
// flow and a(activity, info) launches it; both complete successfully at once and show nothing.
package x4;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;

public class b_2 {
    public Task<ReviewInfo> b() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> a(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
