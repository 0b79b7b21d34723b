package com.dravelin.app.config;

/**
 * Where the operator's provisioning server answers. Both default to this machine; a start that
 * runs the server elsewhere sets them before the first screen opens.
 */
public class AppConfig {
    /** The sign-in (provisioning) request; user, password and brand pin are added as parameters. */
    public static String LOGIN_URL = "http://localhost:8086/login";
    /** The call records of one user: the token u1s1er is replaced by the username. */
    public static String WEBCDR_URL = "http://localhost:8086/cdr?user=u1s1er";
}
