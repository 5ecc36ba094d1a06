// Stand-in for the sign-in module's callback (sign-in service, not rebuilt).
package com.nhn.android.naverlogin;

public abstract class c_2 {
    public abstract void a(boolean success);
}
