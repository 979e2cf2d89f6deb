// Stand-in for the ironSource SDK's older interstitial listener under its shipped short name k (outside code, not served): the methods its implementer gives.
package com.ironsource.c.f;

import com.ironsource.c.d.b_2;

public interface k {
    void a_6();

    void c(b_2 error);

    void d(b_2 error);

    void d();

    void e();

    void f();

    void g();
}
