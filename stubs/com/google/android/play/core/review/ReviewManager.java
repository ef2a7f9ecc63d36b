// Stand-in for the Play In-App Review library: both steps of the review flow complete at once, successfully
// (no review screen is shown).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() { return Tasks.forResult(new ReviewInfo()); }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        if (info == null) return Tasks.forException(new IllegalArgumentException("no ReviewInfo"));
        return Tasks.forResult(null);
    }
}
