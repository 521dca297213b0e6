// Stand-in for Firebase Dynamic Links: a long link <prefix>/?link=..&afl=.. and its builders.
// The short link is <prefix>/<code>, the code a base-62 hash of the long link (same long, same short).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builder setters only store values; buildDynamicLink needs the domain prefix, and
 * buildShortDynamicLink uses a set long link before the parts and turns a missing prefix into a
 * failed Task.
 */
public final class DynamicLink {
    private static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri link;
        private AndroidParameters androidParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            }
            StringBuilder s = new StringBuilder(domainUriPrefix.replaceAll("/+$", "")).append("/?");
            appendParameter(s, "link", link);
            // Only the fallback URL goes in, as afl; Firebase also writes the app's package name
            // as apn, which this stub leaves out.
            if (androidParameters != null) appendParameter(s, "afl", androidParameters.fallbackUrl);
            return new DynamicLink(Uri.parse(s.substring(0, s.length() - 1)));
        }

        /** Completes at once with the short link of the long link (set, or built from the parts). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String longUri;
            try {
                longUri = (longLink != null ? longLink : buildDynamicLink().getUri()).toString();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            int query = longUri.indexOf('?');
            String prefix = (query < 0 ? longUri : longUri.substring(0, query)).replaceAll("/+$", "");
            long hash = 1125899906842597L;
            for (int i = 0; i < longUri.length(); i++) hash = 31 * hash + longUri.charAt(i);
            StringBuilder code = new StringBuilder();
            do {
                code.append(BASE62.charAt((int) Long.remainderUnsigned(hash, 62)));
                hash = Long.divideUnsigned(hash, 62);
            } while (hash != 0);
            return Tasks.forResult(new ShortDynamicLink(Uri.parse(prefix + "/" + code)));
        }

        private static void appendParameter(StringBuilder s, String name, Object value) {
            if (value != null) s.append(name).append('=').append(Uri.encode(value.toString())).append('&');
        }
    }

    public static final class AndroidParameters {
        final Uri fallbackUrl;

        AndroidParameters(Uri fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {
            private Uri fallbackUrl;

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(fallbackUrl);
            }
        }
    }
}
