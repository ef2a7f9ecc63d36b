// Stand-in for the Play In-App Review library: the token of a requested review flow; it holds nothing.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}
