// Stand-in for an analytics SDK's status call (obfuscated com.b.a.a.a_2): nothing is recorded, it says so.
package com.b.a.a;

public class a_2 {
    public static String a() {
        return "analytics stand-in, offline";
    }
}
