/*
 * An immutable share item made through its Builder: set any of tag, text and photo Uri, then build
 * copies them.
 */
package com.solrotra.sdk.oversea.na.share.model;

import android.net.Uri;

/**
 * A photo with its text and tag, to be shared.
 */
public class RSSharePhotoContent {
    private final String tag;
    private final String text;
    private final Uri photoUri;

    /**
     * Copies the builder's values, so changing the builder after build does not affect an object
     * already made.
     */
    private RSSharePhotoContent(Builder builder) {
        this.tag = builder.tag;
        this.text = builder.text;
        this.photoUri = builder.photoUri;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder {
        private String tag;
        private String text;
        private Uri photoUri;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        /**
         * Nothing is required, so unset values stay null, and one builder can build several
         * objects.
         */
        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
