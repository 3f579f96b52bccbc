/*
 * Stand-in for the outside auth library's com.devexperts.mdd.auth.util.SignedToken, which no
 * package registry serves. Only the members that the project calls. signToken really signs: the
 * token is the fields (issuer, subject, message, issue and expiry times in epoch milliseconds),
 * one a line, Base64url-encoded, then '.', then the Base64url HMAC-SHA256 of that encoded text
 * under the given key. No key is built in.
 */
package com.devexperts.mdd.auth.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignedToken {
    private final String issuer;
    private final String subject;
    private final String message;
    private final long issuedAt;
    private final long expiresAt;

    private SignedToken(Builder builder) {
        this.issuer = builder.issuer;
        this.subject = builder.subject;
        this.message = builder.message;
        this.issuedAt = builder.issuedAt;
        this.expiresAt = builder.expiresAt;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String signToken(String key) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String payload = encoder.encodeToString(String.join("\n", issuer, subject, message,
                Long.toString(issuedAt), Long.toString(expiresAt)).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return payload + "." + encoder.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign the token", e);
        }
    }

    public static class Builder {
        private String issuer;
        private String subject;
        private String message;
        private long issuedAt;
        private long expiresAt;

        public Builder setIssuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIssuedNow() {
            this.issuedAt = System.currentTimeMillis();
            return this;
        }

        public Builder setExpirationFromNow(Duration duration) {
            this.expiresAt = System.currentTimeMillis() + duration.toMillis();
            return this;
        }

        public SignedToken toToken() {
            return new SignedToken(this);
        }
    }
}
