// Stand-in for the SecureKeys store: it holds no values, so every name gives "".
package com.u.securekeys;

public class SecureEnvironment {

    public static String a(String name) {
        return "";
    }
}
