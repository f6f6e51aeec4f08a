package org.linphone.core;

/**
 * Stands in for the linphone SDK's ProxyConfig: the SIP account that the app registers at the SBC
 * through the stand-in Core, with its registration state.
 */
public class ProxyConfig {
    private final String number;
    private final String authUser;
    private final String password;
    private final String domain;
    private final int port;
    RegistrationState state = RegistrationState.None;

    public ProxyConfig(String number, String authUser, String password, String domain, int port) {
        this.number = number;
        this.authUser = authUser;
        this.password = password;
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public RegistrationState getState() {
        return state;
    }

    /** The SBC accepts an account that names a number, a user, a password, a domain and a port. */
    boolean isComplete() {
        return notEmpty(number) && notEmpty(authUser) && notEmpty(password) && notEmpty(domain) && port > 0;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
