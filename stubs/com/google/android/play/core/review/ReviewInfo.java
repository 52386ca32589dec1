package com.google.android.play.core.review;

/** Stand-in for the store's review flow: a granted review request. */
public class ReviewInfo {
}
