/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

public final class SessionResponse {
    private final String token;

    private SessionResponse(String token) {
        this.token = token;
    }

    public static SessionResponse with(String token) {
        return new SessionResponse(token);
    }

    public String getToken() {
        return token;
    }
}
