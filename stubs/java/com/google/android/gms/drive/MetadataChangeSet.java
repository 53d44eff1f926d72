/* Stand-in for Google Play services Drive's MetadataChangeSet (not served by the registries): the
 * title given to a file when it is created (the local file's name); the MIME type is accepted
 * and not kept. */
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {

        private String title;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
