/*
 * Supplies one fixed int per slot for a theme contract made up of AppTheme and ConstantsDefaults.
 * Each override answers in one of two ways: it returns a static field from AntivirusColors,
 * DrawableIds or, once, ResourceIds, or it passes the call on to one interface's default through
 * the Interface.super form. The class holds no fields, so calls may come in any order, any
 * instance gives the same answers, and no call changes what another returns. A slot whose value
 * must differ from an interface default is changed here by swapping the field an override returns;
 * nothing else in the class needs to change with it.
 */
package app.constants;

import app.res.AntivirusColors;
import app.res.DrawableIds;
import app.res.ResourceIds;
import theme.AppTheme;
import theme.ConstantsDefaults;

/**
 * Final and stateless: every answer comes from a static field or an interface default, never from
 * instance data, so one shared instance can serve every caller. It implements two interfaces, and
 * a slot that both of them give a default for must be overridden here; the ConstantsDefaults.super
 * overrides pick the default from that interface.
 */
public final class AddDisallowedApplicationInteractor implements AppTheme, ConstantsDefaults {
    /**
     * Overrides like this one return a static field read at call time, and the interface default
     * is not consulted. Swapping the field changes only this slot, because no other method here
     * calls it.
     */
    @Override
    public int A() {
        return AntivirusColors.I1;
    }

    @Override
    public int A0() {
        return DrawableIds.C0;
    }

    @Override
    public int A1() {
        return DrawableIds.Y0;
    }

    @Override
    public int A2() {
        return DrawableIds.p5;
    }

    @Override
    public int A3() {
        return DrawableIds.I4;
    }

    /**
     * A super call like this returns the same value AppTheme's default gives, so this slot behaves
     * as if it were not overridden. The form still matters: if ConstantsDefaults also declares a
     * default for this signature, Java requires an override, and naming AppTheme here settles
     * which default wins. Deleting it is only safe when just one interface supplies the method.
     */
    @Override
    public int B() {
        return AppTheme.super.B();
    }

    @Override
    public int B0() {
        return AntivirusColors.y2;
    }

    @Override
    public int B1() {
        return AntivirusColors.N0;
    }

    @Override
    public int B2() {
        return AppTheme.super.B2();
    }

    @Override
    public int B3() {
        return AntivirusColors.n0;
    }

    @Override
    public int C() {
        return AppTheme.super.C();
    }

    @Override
    public int C0() {
        return DrawableIds.d5;
    }

    @Override
    public int C1() {
        return DrawableIds.f;
    }

    @Override
    public int C2() {
        return AppTheme.super.C2();
    }

    @Override
    public int C3() {
        return DrawableIds.U3;
    }

    @Override
    public int D() {
        return AntivirusColors.H;
    }

    @Override
    public int D0() {
        return AntivirusColors.Y;
    }

    @Override
    public int D1() {
        return DrawableIds.I2;
    }

    @Override
    public int D2() {
        return AppTheme.super.D2();
    }

    @Override
    public int D3() {
        return AppTheme.super.D3();
    }

    @Override
    public int E() {
        return AppTheme.super.E();
    }

    @Override
    public int E0() {
        return AppTheme.super.E0();
    }

    @Override
    public int E1() {
        return DrawableIds.d2;
    }

    @Override
    public int E2() {
        return DrawableIds.b;
    }

    @Override
    public int E3() {
        return AntivirusColors.z2;
    }

    @Override
    public int F() {
        return AppTheme.super.F();
    }

    @Override
    public int F0() {
        return AppTheme.super.F0();
    }

    @Override
    public int F1() {
        return DrawableIds.J3;
    }

    @Override
    public int F2() {
        return DrawableIds.O0;
    }

    @Override
    public int F3() {
        return DrawableIds.t4;
    }

    /**
     * G and K2 both return AntivirusColors.i1, so these two slots share one value. Changing the
     * field moves both at once, and pointing just one method elsewhere splits them.
     */
    @Override
    public int G() {
        return AntivirusColors.i1;
    }

    @Override
    public int G0() {
        return AppTheme.super.G0();
    }

    @Override
    public int G1() {
        return AntivirusColors.h2;
    }

    @Override
    public int G2() {
        return AppTheme.super.G2();
    }

    @Override
    public int H() {
        return AppTheme.super.H();
    }

    @Override
    public int H0() {
        return DrawableIds.f0;
    }

    @Override
    public int H1() {
        return AppTheme.super.H1();
    }

    @Override
    public int H2() {
        return DrawableIds.K4;
    }

    @Override
    public int I() {
        return DrawableIds.i0;
    }

    /**
     * I0 and y both return DrawableIds.F0. Editing either method alone makes the two slots differ,
     * while changing the field keeps them equal.
     */
    @Override
    public int I0() {
        return DrawableIds.F0;
    }

    @Override
    public int I1() {
        return DrawableIds.s2;
    }

    /**
     * Unlike the AppTheme delegations around it, this slot takes ConstantsDefaults' default.
     * Overrides of the form ConstantsDefaults.super.m() appear for I2, T2, Z2, b, l2, m0, n1 and
     * p2. Switching one to AppTheme.super compiles only if AppTheme declares that method too.
     */
    @Override
    public int I2() {
        return ConstantsDefaults.super.I2();
    }

    @Override
    public int J() {
        return DrawableIds.s;
    }

    @Override
    public int J0() {
        return DrawableIds.k1;
    }

    @Override
    public int J1() {
        return AntivirusColors.U0;
    }

    @Override
    public int J2() {
        return AppTheme.super.J2();
    }

    @Override
    public int K() {
        return AntivirusColors.s2;
    }

    @Override
    public int K0() {
        return AntivirusColors.K1;
    }

    @Override
    public int K1() {
        return AppTheme.super.K1();
    }

    @Override
    public int K2() {
        return AntivirusColors.i1;
    }

    @Override
    public int L() {
        return DrawableIds.R2;
    }

    @Override
    public int L0() {
        return AntivirusColors.o0;
    }

    @Override
    public int L1() {
        return DrawableIds.G2;
    }

    @Override
    public int L2() {
        return DrawableIds.q4;
    }

    @Override
    public int M() {
        return DrawableIds.X1;
    }

    @Override
    public int M0() {
        return AntivirusColors.s1;
    }

    @Override
    public int M1() {
        return AppTheme.super.M1();
    }

    @Override
    public int M2() {
        return AntivirusColors.j1;
    }

    @Override
    public int N() {
        return AntivirusColors.t2;
    }

    @Override
    public int N0() {
        return DrawableIds.t0;
    }

    @Override
    public int N1() {
        return AntivirusColors.m0;
    }

    @Override
    public int N2() {
        return DrawableIds.d0;
    }

    @Override
    public int O() {
        return DrawableIds.r;
    }

    @Override
    public int O0() {
        return AntivirusColors.u2;
    }

    @Override
    public int O1() {
        return DrawableIds.E2;
    }

    @Override
    public int O2() {
        return DrawableIds.K2;
    }

    @Override
    public int P() {
        return AntivirusColors.M0;
    }

    @Override
    public int P0() {
        return AntivirusColors.b1;
    }

    @Override
    public int P1() {
        return AntivirusColors.t;
    }

    @Override
    public int P2() {
        return AppTheme.super.P2();
    }

    @Override
    public int Q() {
        return AntivirusColors.K;
    }

    @Override
    public int Q0() {
        return AppTheme.super.Q0();
    }

    @Override
    public int Q1() {
        return DrawableIds.z0;
    }

    @Override
    public int Q2() {
        return AntivirusColors.k0;
    }

    @Override
    public int R() {
        return AntivirusColors.e;
    }

    @Override
    public int R0() {
        return DrawableIds.r0;
    }

    @Override
    public int R1() {
        return DrawableIds.x;
    }

    @Override
    public int R2() {
        return DrawableIds.n2;
    }

    @Override
    public int S() {
        return AppTheme.super.S();
    }

    @Override
    public int S0() {
        return DrawableIds.j4;
    }

    @Override
    public int S1() {
        return DrawableIds.o1;
    }

    @Override
    public int S2() {
        return AntivirusColors.h0;
    }

    @Override
    public int T() {
        return DrawableIds.Y2;
    }

    @Override
    public int T0() {
        return AppTheme.super.T0();
    }

    @Override
    public int T1() {
        return AntivirusColors.p0;
    }

    @Override
    public int T2() {
        return ConstantsDefaults.super.T2();
    }

    @Override
    public int U() {
        return DrawableIds.x3;
    }

    @Override
    public int U0() {
        return AppTheme.super.U0();
    }

    /**
     * U1 and d1 both return AntivirusColors.j0, so the two slots match until one of the methods is
     * edited on its own.
     */
    @Override
    public int U1() {
        return AntivirusColors.j0;
    }

    /**
     * U2 and p3 both return DrawableIds.w0, giving the two slots the same value.
     */
    @Override
    public int U2() {
        return DrawableIds.w0;
    }

    @Override
    public int V() {
        return DrawableIds.q2;
    }

    @Override
    public int V0() {
        return AppTheme.super.V0();
    }

    @Override
    public int V1() {
        return DrawableIds.N2;
    }

    @Override
    public int V2() {
        return DrawableIds.M4;
    }

    @Override
    public int W() {
        return AppTheme.super.W();
    }

    @Override
    public int W0() {
        return AppTheme.super.W0();
    }

    @Override
    public int W1() {
        return AppTheme.super.W1();
    }

    @Override
    public int W2() {
        return AntivirusColors.g1;
    }

    @Override
    public int X() {
        return AppTheme.super.X();
    }

    @Override
    public int X0() {
        return AppTheme.super.X0();
    }

    @Override
    public int X1() {
        return DrawableIds.E4;
    }

    /**
     * The only slot taken from ResourceIds instead of AntivirusColors or DrawableIds. Moving it to
     * one of those classes means picking a field there, since the return type alone, a plain int,
     * does not tell the three sources apart.
     */
    @Override
    public int X2() {
        return ResourceIds.T8;
    }

    @Override
    public int Y() {
        return AntivirusColors.S2;
    }

    @Override
    public int Y0() {
        return DrawableIds.f5;
    }

    @Override
    public int Y1() {
        return DrawableIds.A2;
    }

    @Override
    public int Y2() {
        return AppTheme.super.Y2();
    }

    @Override
    public int Z() {
        return DrawableIds.W0;
    }

    @Override
    public int Z0() {
        return AppTheme.super.Z0();
    }

    @Override
    public int Z1() {
        return AppTheme.super.Z1();
    }

    @Override
    public int Z2() {
        return ConstantsDefaults.super.Z2();
    }

    @Override
    public int a() {
        return DrawableIds.X3;
    }

    @Override
    public int a0() {
        return DrawableIds.I0;
    }

    @Override
    public int a1() {
        return AntivirusColors.b0;
    }

    @Override
    public int a2() {
        return DrawableIds.D3;
    }

    @Override
    public int a3() {
        return AppTheme.super.a3();
    }

    /**
     * Like I2, this takes the ConstantsDefaults default. As with any super call, a change to that
     * interface's default shows up here with no edit to this class.
     */
    @Override
    public int b() {
        return ConstantsDefaults.super.b();
    }

    @Override
    public int b0() {
        return AppTheme.super.b0();
    }

    @Override
    public int b1() {
        return DrawableIds.z;
    }

    @Override
    public int b2() {
        return AppTheme.super.b2();
    }

    @Override
    public int b3() {
        return AppTheme.super.b3();
    }

    @Override
    public int c() {
        return AntivirusColors.F1;
    }

    @Override
    public int c0() {
        return AntivirusColors.f3;
    }

    @Override
    public int c1() {
        return DrawableIds.D1;
    }

    @Override
    public int c2() {
        return AppTheme.super.c2();
    }

    @Override
    public int c3() {
        return AntivirusColors.B1;
    }

    @Override
    public int d() {
        return AntivirusColors.q0;
    }

    @Override
    public int d0() {
        return DrawableIds.i3;
    }

    /**
     * Returns the same field as U1; see the note there on keeping the pair in step.
     */
    @Override
    public int d1() {
        return AntivirusColors.j0;
    }

    @Override
    public int d2() {
        return DrawableIds.z4;
    }

    @Override
    public int d3() {
        return DrawableIds.S;
    }

    @Override
    public int e() {
        return DrawableIds.m5;
    }

    @Override
    public int e0() {
        return DrawableIds.m1;
    }

    @Override
    public int e1() {
        return AppTheme.super.e1();
    }

    @Override
    public int e2() {
        return AppTheme.super.e2();
    }

    @Override
    public int e3() {
        return AppTheme.super.e3();
    }

    @Override
    public int f() {
        return AntivirusColors.L;
    }

    @Override
    public int f0() {
        return AntivirusColors.l0;
    }

    @Override
    public int f1() {
        return DrawableIds.K3;
    }

    @Override
    public int f2() {
        return AntivirusColors.w2;
    }

    @Override
    public int f3() {
        return DrawableIds.l2;
    }

    @Override
    public int g() {
        return DrawableIds.r5;
    }

    @Override
    public int g0() {
        return AntivirusColors.r1;
    }

    @Override
    public int g1() {
        return AntivirusColors.d1;
    }

    @Override
    public int g2() {
        return AntivirusColors.J;
    }

    @Override
    public int g3() {
        return DrawableIds.q;
    }

    @Override
    public int h() {
        return AntivirusColors.i;
    }

    @Override
    public int h0() {
        return AppTheme.super.h0();
    }

    @Override
    public int h1() {
        return AppTheme.super.h1();
    }

    @Override
    public int h2() {
        return AppTheme.super.h2();
    }

    @Override
    public int h3() {
        return AppTheme.super.h3();
    }

    @Override
    public int i() {
        return AntivirusColors.x2;
    }

    @Override
    public int i0() {
        return AppTheme.super.i0();
    }

    @Override
    public int i1() {
        return DrawableIds.w2;
    }

    @Override
    public int i2() {
        return DrawableIds.B4;
    }

    @Override
    public int i3() {
        return AntivirusColors.f2;
    }

    @Override
    public int j() {
        return AppTheme.super.j();
    }

    @Override
    public int j0() {
        return DrawableIds.j2;
    }

    @Override
    public int j1() {
        return DrawableIds.u3;
    }

    @Override
    public int j2() {
        return DrawableIds.S0;
    }

    @Override
    public int j3() {
        return AntivirusColors.G1;
    }

    @Override
    public int k() {
        return AntivirusColors.L0;
    }

    @Override
    public int k0() {
        return AntivirusColors.L1;
    }

    @Override
    public int k1() {
        return AppTheme.super.k1();
    }

    @Override
    public int k2() {
        return AntivirusColors.a0;
    }

    @Override
    public int k3() {
        return AntivirusColors.q;
    }

    @Override
    public int l() {
        return AppTheme.super.l();
    }

    @Override
    public int l0() {
        return AntivirusColors.l;
    }

    @Override
    public int l1() {
        return DrawableIds.y2;
    }

    @Override
    public int l2() {
        return ConstantsDefaults.super.l2();
    }

    @Override
    public int l3() {
        return DrawableIds.l1;
    }

    @Override
    public int m() {
        return AppTheme.super.m();
    }

    @Override
    public int m0() {
        return ConstantsDefaults.super.m0();
    }

    @Override
    public int m1() {
        return AntivirusColors.e3;
    }

    @Override
    public int m2() {
        return DrawableIds.r3;
    }

    @Override
    public int m3() {
        return AppTheme.super.m3();
    }

    @Override
    public int n() {
        return AppTheme.super.n();
    }

    @Override
    public int n0() {
        return DrawableIds.G4;
    }

    @Override
    public int n1() {
        return ConstantsDefaults.super.n1();
    }

    @Override
    public int n2() {
        return AppTheme.super.n2();
    }

    @Override
    public int n3() {
        return DrawableIds.b2;
    }

    @Override
    public int o() {
        return DrawableIds.b1;
    }

    @Override
    public int o0() {
        return AntivirusColors.H1;
    }

    @Override
    public int o1() {
        return AppTheme.super.o1();
    }

    @Override
    public int o2() {
        return DrawableIds.s5;
    }

    @Override
    public int o3() {
        return AppTheme.super.o3();
    }

    @Override
    public int p() {
        return DrawableIds.u;
    }

    @Override
    public int p0() {
        return DrawableIds.g4;
    }

    @Override
    public int p1() {
        return DrawableIds.c1;
    }

    @Override
    public int p2() {
        return ConstantsDefaults.super.p2();
    }

    /**
     * Matches U2's return of DrawableIds.w0. Changing that field affects both slots.
     */
    @Override
    public int p3() {
        return DrawableIds.w0;
    }

    @Override
    public int q() {
        return AppTheme.super.q();
    }

    @Override
    public int q0() {
        return AppTheme.super.q0();
    }

    @Override
    public int q1() {
        return AntivirusColors.I;
    }

    @Override
    public int q2() {
        return DrawableIds.F3;
    }

    @Override
    public int q3() {
        return AntivirusColors.t1;
    }

    @Override
    public int r() {
        return AppTheme.super.r();
    }

    @Override
    public int r0() {
        return DrawableIds.J1;
    }

    @Override
    public int r1() {
        return DrawableIds.u2;
    }

    @Override
    public int r2() {
        return AntivirusColors.m1;
    }

    @Override
    public int r3() {
        return DrawableIds.f1;
    }

    @Override
    public int s() {
        return AntivirusColors.v2;
    }

    @Override
    public int s0() {
        return AppTheme.super.s0();
    }

    @Override
    public int s1() {
        return DrawableIds.n4;
    }

    @Override
    public int s2() {
        return DrawableIds.F;
    }

    @Override
    public int s3() {
        return AppTheme.super.s3();
    }

    @Override
    public int t() {
        return AntivirusColors.a;
    }

    @Override
    public int t0() {
        return DrawableIds.h2;
    }

    @Override
    public int t1() {
        return DrawableIds.y1;
    }

    @Override
    public int t2() {
        return AppTheme.super.t2();
    }

    @Override
    public int t3() {
        return AntivirusColors.o1;
    }

    @Override
    public int u() {
        return AntivirusColors.i0;
    }

    @Override
    public int u0() {
        return DrawableIds.l3;
    }

    /**
     * The blank line before the closing brace has no effect; the method returns DrawableIds.h like
     * any other direct slot.
     */
    @Override
    public int u1() {
        return DrawableIds.h;

    }

    @Override
    public int u2() {
        return AntivirusColors.g2;
    }

    @Override
    public int u3() {
        return AntivirusColors.r2;
    }

    @Override
    public int v() {
        return DrawableIds.p;
    }

    @Override
    public int v0() {
        return DrawableIds.n;
    }

    @Override
    public int v1() {
        return DrawableIds.c3;
    }

    @Override
    public int v2() {
        return AntivirusColors.E1;
    }

    @Override
    public int v3() {
        return DrawableIds.N3;
    }

    @Override
    public int w() {
        return AppTheme.super.w();
    }

    @Override
    public int w0() {
        return DrawableIds.k0;
    }

    @Override
    public int w1() {
        return DrawableIds.o3;
    }

    @Override
    public int w2() {
        return DrawableIds.A1;
    }

    @Override
    public int w3() {
        return AppTheme.super.w3();
    }

    @Override
    public int x() {
        return AppTheme.super.x();
    }

    @Override
    public int x0() {
        return AntivirusColors.G;
    }

    @Override
    public int x1() {
        return AppTheme.super.x1();
    }

    @Override
    public int x2() {
        return DrawableIds.j1;
    }

    @Override
    public int x3() {
        return AppTheme.super.x3();
    }

    /**
     * Matches I0's return of DrawableIds.F0.
     */
    @Override
    public int y() {
        return DrawableIds.F0;
    }

    @Override
    public int y0() {
        return DrawableIds.M;
    }

    @Override
    public int y1() {
        return AppTheme.super.y1();
    }

    @Override
    public int y2() {
        return AppTheme.super.y2();
    }

    @Override
    public int y3() {
        return AntivirusColors.J1;
    }

    @Override
    public int z() {
        return DrawableIds.P;
    }

    @Override
    public int z0() {
        return AppTheme.super.z0();
    }

    @Override
    public int z1() {
        return DrawableIds.V2;
    }

    @Override
    public int z2() {
        return AppTheme.super.z2();
    }

    /**
     * Last of the AppTheme delegations. Across the class, every override is a single return with
     * no branch, so none can give different values for different callers and none depends on
     * another method having run first.
     */
    @Override
    public int z3() {
        return AppTheme.super.z3();
    }
}
