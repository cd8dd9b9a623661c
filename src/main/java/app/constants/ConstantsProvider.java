/*
 * Implements the AppTheme and ConstantsDefaults interfaces by answering each overridden int
 * accessor in one of two ways: it reads a static field from AntivirusColors, DrawableIds or
 * ResourceIds, or it forwards to a default body supplied by one of the two interfaces. The class
 * holds no fields and its methods take no arguments. Each result therefore depends only on those
 * static fields and the interface defaults, and the methods can be called in any order. Callers
 * see only the int, so nothing in the type shows which source class a value came from.
 */
package app.constants;

import app.res.AntivirusColors;
import app.res.DrawableIds;
import app.res.ResourceIds;
import theme.AppTheme;
import theme.ConstantsDefaults;

/**
 * Being final, this mapping cannot be changed by subclassing. A different set of values needs
 * another implementation of AppTheme and ConstantsDefaults.
 */
public final class ConstantsProvider implements AppTheme, ConstantsDefaults {

    /**
     * AntivirusColors and DrawableIds values both leave this class as plain int. If a reference is
     * pointed at the wrong source class, it still compiles and simply yields a different number.
     */
    @Override public int A() {
        return AntivirusColors.a2;
    }

    @Override public int A0() { return DrawableIds.D0; }

    @Override public int A1() {
        return DrawableIds.Z0;
    }

    @Override public int A2() {
        return DrawableIds.q5;
    }

    @Override public int A3() {
     return DrawableIds.H4;
    }

    /**
     * AppTheme.super.B() runs the default body that AppTheme declares for B. That call compiles
     * only while AppTheme keeps a default for the signature, so removing the default from AppTheme
     * stops this class from compiling. The value itself is decided in AppTheme, not here.
     */
    @Override public int B() {
         return AppTheme.super.B();
    }

    @Override public int B0() {
        return AntivirusColors.Q2;
    }

    @Override public int B1() {
        return AntivirusColors.T0;
    }

    @Override public int B2() {
        return AppTheme.super.B2();
    }

    @Override public int B3() { return AntivirusColors.H0; }

    @Override public int C() {
        return AppTheme.super.C();
    }

    @Override public int C0() {
        return DrawableIds.c5;
    }

    @Override public int C1() {
        return DrawableIds.f;
    }

    @Override public int C2() {
        return AppTheme.super.C2();
    }

    @Override public int C3() { return DrawableIds.T3; }

    @Override public int D() {
        return AntivirusColors.T;
    }

    @Override public int D0() {
        return AntivirusColors.Z;
    }

    /**
     * D1 returns DrawableIds.H2, the same field L1 returns further down. The two results match
     * only while both methods keep naming that field, so changing one does not change the other.
     */
    @Override public int D1() {
        return DrawableIds.H2;
    }

    @Override
    public int D2() {
        return AppTheme.super.D2();
    }

    @Override public int D3() {
        return AppTheme.super.D3();
    }

    /**
     * E and E0 both forward to AppTheme. Editing their values means editing AppTheme's defaults,
     * and every other implementer that inherits those defaults sees the change too.
     */
    @Override public int E() {
        return AppTheme.super.E();
    }

    @Override public int E0() {
        return AppTheme.super.E0();
    }

    @Override public int E1() {
        return DrawableIds.f2;
    }

    @Override public int E2() {
        return DrawableIds.d;
    }

    @Override public int E3() { return AntivirusColors.R2; }

    @Override public int F() {
        return AppTheme.super.F();
    }

    @Override public int F0() {
        return AppTheme.super.F0();
    }

    @Override public int F1() {
        return DrawableIds.I3;
    }

    @Override public int F2() {
        return DrawableIds.P0;
    }

    @Override public int F3() { return DrawableIds.u4; }

    /**
     * G reads AntivirusColors.k1, which K2 also returns. The two accessors give the same number
     * for as long as both keep that reference.
     */
    @Override public int G() {
        return AntivirusColors.k1;
    }

    @Override public int G0() {
        return AppTheme.super.G0();
    }

    @Override public int G1() {
        return AntivirusColors.p2;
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
        return DrawableIds.g0;
    }

    @Override
    public int H1() {
        return DrawableIds.X;
    }

    @Override public int H2() { return DrawableIds.J4; }

    @Override
    public int I() {
        return DrawableIds.j0;
    }

    /**
     * I0 reads DrawableIds.G0, the field that y also returns, so the two accessors currently
     * agree.
     */
    @Override
    public int I0() {
        return DrawableIds.G0;
    }

    @Override
    public int I1() {
        return DrawableIds.o2;
    }

    /**
     * This call forwards to ConstantsDefaults, not AppTheme. With the Interface.super form, the
     * interface named before super decides which default body runs. Swapping the name would pick
     * up the other interface's default, if it has one for this signature.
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
        return AntivirusColors.W0;
    }

    @Override public int J2() { return AppTheme.super.J2(); }

    @Override
    public int K() {
        return AntivirusColors.K2;
    }

    @Override
    public int K0() {
        return AntivirusColors.c2;
    }

    @Override
    public int K1() {
        return AppTheme.super.K1();
    }

    /**
     * K2 duplicates G by returning AntivirusColors.k1. Keep the two in step only if callers rely
     * on them being equal.
     */
    @Override public int K2() { return AntivirusColors.k1; }

    @Override
    public int L() {
        return DrawableIds.S2;
    }

    @Override
    public int L0() {
        return AntivirusColors.I0;
    }

    /**
     * L1 shares DrawableIds.H2 with D1, so both return the same int.
     */
    @Override
    public int L1() {
        return DrawableIds.H2;
    }

    @Override public int L2() { return DrawableIds.r4; }

    @Override
    public int M() {
        return DrawableIds.Z1;
    }

    @Override
    public int M0() {
        return AntivirusColors.z1;
    }

    @Override
    public int M1() {
        return AppTheme.super.M1();
    }

    @Override public int M2() { return AntivirusColors.l1; }

    @Override
    public int N() {
        return AntivirusColors.L2;
    }

    @Override
    public int N0() {
        return DrawableIds.t0;
    }

    @Override
    public int N1() {
        return AntivirusColors.G0;
    }

    @Override public int N2() { return DrawableIds.d0; }

    @Override
    public int O() {
        return DrawableIds.r;
    }

    @Override
    public int O0() {
        return AntivirusColors.M2;
    }

    @Override
    public int O1() {
        return DrawableIds.F2;
    }

    @Override
    public int O2() {
        return DrawableIds.L2;
    }

    @Override
    public int P() {
        return AntivirusColors.S0;
    }

    @Override
    public int P0() {
        return AntivirusColors.c1;
    }

    @Override
    public int P1() {
        return AntivirusColors.v;
    }

    @Override
    public int P2() {
        return AppTheme.super.P2();
    }

    @Override public int Q() {
        return AntivirusColors.W;
    }

    @Override public int Q0() {
        return AppTheme.super.Q0();
    }

    @Override public int Q1() {
        return DrawableIds.z0;
    }

    @Override public int Q2() { return AntivirusColors.E0; }

    @Override public int R() {
        return AntivirusColors.h;
    }

    @Override public int R0() {
        return DrawableIds.s0;
    }

    @Override public int R1() {
        return DrawableIds.w;
    }

    @Override public int R2() { return DrawableIds.n2; }

    @Override public int S() {
        return AppTheme.super.S();
    }

    @Override public int S0() {
        return DrawableIds.k4;
    }

    @Override public int S1() {
        return DrawableIds.p1;
    }

    @Override public int S2() {
        return AntivirusColors.B0;
    }

    @Override public int T() {
        return DrawableIds.X2;
    }

    @Override
    public int T0() {
        return AppTheme.super.T0();
    }

    @Override public int T1() {
        return AntivirusColors.J0;
    }

    /**
     * T2 takes its value from the ConstantsDefaults default body rather than from a field or from
     * AppTheme.
     */
    @Override public int T2() {
        return ConstantsDefaults.super.T2();
    }

    @Override public int U() {
        return DrawableIds.y3;
    }

    @Override public int U0() {
        return AppTheme.super.U0();
    }

    @Override public int U1() {
        return AntivirusColors.q1;
    }

    @Override public int U2() {
        return DrawableIds.x0;
    }

    @Override public int V() {
        return DrawableIds.r2;
    }

    @Override
    public int V0() {
        return AppTheme.super.V0();
    }

    @Override public int V1() {
        return DrawableIds.O2;
    }

    @Override public int V2() {
        return DrawableIds.L4;
    }

    /**
     * W, W0 and W1 form a run of consecutive accessors that all defer to AppTheme's defaults.
     */
    @Override public int W() {
        return AppTheme.super.W();
    }

    @Override
    public int W0() {
        return AppTheme.super.W0();
    }

    @Override public int W1() {
        return AppTheme.super.W1();
    }

    @Override public int W2() { return AntivirusColors.h1; }

    @Override public int X() {
        return AppTheme.super.X();
    }

    @Override public int X0() {
        return AppTheme.super.X0();
    }

    @Override public int X1() {
        return DrawableIds.D4;
    }

    /**
     * X2 is the one accessor in this class that reads from ResourceIds rather than from
     * AntivirusColors or DrawableIds.
     */
    @Override public int X2() {
        return ResourceIds.i1;
    }

    @Override public int Y() {
        return AntivirusColors.U2;
    }

    @Override public int Y0() {
        return DrawableIds.e5;
    }

    @Override public int Y1() {
        return DrawableIds.B2;
    }

    @Override public int Y2() {
        return AppTheme.super.Y2();
    }

    @Override public int Z() {
        return DrawableIds.V0;
    }

    /**
     * Z0 and Z1 defer to AppTheme, while Z2 below defers to ConstantsDefaults. Neighbouring names
     * do not imply a shared source.
     */
    @Override
    public int Z0() {
        return AppTheme.super.Z0();
    }

    @Override
    public int Z1() {
        return AppTheme.super.Z1();
    }

    /**
     * Z2 forwards to ConstantsDefaults. If that interface's default changes, this result changes
     * with no edit here.
     */
    @Override
    public int Z2() {
        return ConstantsDefaults.super.Z2();
    }

    @Override public int a() {
        return DrawableIds.Y3;
    }

    @Override public int a0() {
        return DrawableIds.J0;
    }

    @Override public int a1() {
        return AntivirusColors.f0;
    }

    @Override public int a2() { return DrawableIds.E3; }

    /**
     * b uses ConstantsDefaults' default body. Naming AppTheme here instead would require AppTheme
     * to supply a default for b.
     */
    @Override
    public int b() {
        return ConstantsDefaults.super.b();
    }

    @Override public int b0() {
        return AppTheme.super.b0();
    }

    @Override public int b1() {
        return DrawableIds.y;
    }

    @Override public int b2() {
        return AppTheme.super.b2();
    }

    @Override public int b3() {
        return AppTheme.super.b3();
    }

    @Override public int c() {
        return AntivirusColors.X1;
    }

    @Override public int c0() {
        return AntivirusColors.d3;
    }

    @Override public int c1() {
        return DrawableIds.E1;
    }

    @Override public int c2() {
        return AppTheme.super.c2();
    }

    @Override public int c3() {
        return AntivirusColors.D1;
    }

    @Override public int d() {
        return AntivirusColors.K0;
    }

    @Override public int d0() {
        return DrawableIds.j3;
    }

    @Override public int d1() {
        return AntivirusColors.D0;
    }

    @Override
    public int d2() {
        return DrawableIds.y4;
    }

    @Override
    public int d3() {
        return DrawableIds.U;
    }

    @Override
    public int e() {
        return DrawableIds.m5;
    }

    @Override
    public int e0() {
        return DrawableIds.m1;
    }

    /**
     * e1, e2 and e3 each forward to AppTheme, so any change to these three values is made in
     * AppTheme rather than in this class.
     */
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
        return AntivirusColors.X;
    }

    @Override
    public int f0() {
        return AntivirusColors.F0;
    }

    @Override
    public int f1() {
        return DrawableIds.M3;
    }

    @Override
    public int f2() {
        return AntivirusColors.O2;
    }

    @Override
    public int f3() {
        return DrawableIds.m2;
    }

    @Override
    public int g() {
        return DrawableIds.r5;
    }

    @Override
    public int g0() {
        return AntivirusColors.y1;
    }

    @Override
    public int g1() {
        return AntivirusColors.e1;
    }

    @Override
    public int g2() {
        return AntivirusColors.V;
    }

    @Override
    public int g3() {
        return DrawableIds.q;
    }

    @Override
    public int h() {
        return AntivirusColors.k;
    }

    /**
     * h0 through h3 are four consecutive accessors that all return AppTheme's default values
     * unchanged.
     */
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
        return AntivirusColors.P2;
    }

    @Override
    public int i0() {
        return AppTheme.super.i0();
    }

    @Override
    public int i1() {
        return DrawableIds.v2;
    }

    @Override
    public int i2() {
        return DrawableIds.A4;
    }

    @Override public int i3() {
        return AntivirusColors.n2;
    }

    @Override public int j() {
        return AppTheme.super.j();
    }

    @Override public int j0() {
        return DrawableIds.i2;
    }

    @Override public int j1() {
        return DrawableIds.v3;
    }

    @Override public int j2() {
        return DrawableIds.T0;
    }

    @Override public int j3() {
        return AntivirusColors.Y1;
    }

    @Override
    public int k() {
        return AntivirusColors.R0;
    }

    @Override
    public int k0() {
        return AntivirusColors.d2;
    }

    @Override
    public int k1() {
        return AppTheme.super.k1();
    }

    @Override
    public int k2() {
        return AntivirusColors.e0;
    }

    @Override
    public int k3() {
        return AntivirusColors.s;
    }

    @Override
    public int l() {
        return AppTheme.super.l();
    }

    @Override
    public int l0() {
        return AntivirusColors.p;
    }

    @Override
    public int l1() {
        return DrawableIds.x2;
    }

    /**
     * l2 is answered by ConstantsDefaults. It is one of the eight accessors here that name that
     * interface in a super call; the rest of the forwarding accessors name AppTheme.
     */
    @Override
    public int l2() {
        return ConstantsDefaults.super.l2();
    }

    @Override
    public int l3() {
        return DrawableIds.l1;
    }

    @Override public int m() {
        return AppTheme.super.m();
    }

    /**
     * m0 forwards to ConstantsDefaults while m and m3 around it forward to AppTheme. Keep the
     * interface names as written when editing this block, since each one selects a specific
     * default.
     */
    @Override public int m0() {
        return ConstantsDefaults.super.m0();
    }

    @Override public int m1() {
        return AntivirusColors.c3;
    }

    @Override public int m2() {
        return DrawableIds.s3;
    }

    @Override public int m3() {
        return AppTheme.super.m3();
    }

    @Override public int n() {
        return AppTheme.super.n();
    }

    @Override
    public int n0() {
        return DrawableIds.F4;
    }

    /**
     * n1 uses the ConstantsDefaults default, in contrast with n and n2 beside it, which use
     * AppTheme.
     */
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
        return DrawableIds.c2;
    }

    @Override
    public int o() {
        return DrawableIds.a1;
    }

    @Override
    public int o0() {
        return AntivirusColors.Z1;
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
        return DrawableIds.v;
    }

    @Override
    public int p0() {
        return DrawableIds.h4;
    }

    @Override
    public int p1() {
        return DrawableIds.d1;
    }

    /**
     * p2 is the last accessor in the class that forwards to ConstantsDefaults. Every later
     * forwarding call names AppTheme.
     */
    @Override
    public int p2() {
        return ConstantsDefaults.super.p2();
    }

    @Override
    public int p3() {
        return DrawableIds.u0;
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
        return AntivirusColors.U;
    }

    @Override
    public int q2() {
        return DrawableIds.G3;
    }

    @Override
    public int q3() {
        return AntivirusColors.A1;
    }

    @Override
    public int r() {
        return AppTheme.super.r();
    }

    @Override
    public int r0() {
        return DrawableIds.I1;
    }

    @Override
    public int r1() {
        return DrawableIds.t2;
    }

    @Override
    public int r2() {
        return AntivirusColors.n1;
    }

    @Override
    public int r3() {
        return DrawableIds.g1;
    }

    @Override
    public int s() {
        return AntivirusColors.N2;
    }

    @Override
    public int s0() {
        return AppTheme.super.s0();
    }

    @Override
    public int s1() {
        return DrawableIds.o4;
    }

    @Override
    public int s2() {
        return DrawableIds.G;
    }

    @Override
    public int s3() {
        return AppTheme.super.s3();
    }

    @Override
    public int t() {
        return AntivirusColors.c;
    }

    @Override
    public int t0() {
        return DrawableIds.g2;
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
        return AntivirusColors.p1;
    }

    @Override
    public int u() {
        return AntivirusColors.C0;
    }

    @Override
    public int u0() {
        return DrawableIds.k3;
    }

    @Override
    public int u1() {
        return DrawableIds.i;
    }

    @Override
    public int u2() {
        return AntivirusColors.o2;
    }

    @Override
    public int u3() {
        return AntivirusColors.J2;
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
        return DrawableIds.d3;
    }

    @Override
    public int v2() {
        return AntivirusColors.W1;
    }

    @Override
    public int v3() {
        return DrawableIds.P3;
    }

    /**
     * w forwards to AppTheme. Overriding it only to call the default keeps the accessor listed
     * alongside the others without changing its value.
     */
    @Override
    public int w() {
        return AppTheme.super.w();
    }

    @Override
    public int w0() {
        return DrawableIds.l0;
    }

    @Override
    public int w1() {
        return DrawableIds.p3;
    }

    @Override
    public int w2() {
        return DrawableIds.B1;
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
        return AntivirusColors.S;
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
     * y returns DrawableIds.G0, the same field I0 returns, so editing one reference leaves the
     * other pointing at the original field.
     */
    @Override
    public int y() {
        return DrawableIds.G0;
    }

    @Override
    public int y0() {
        return DrawableIds.O;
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
        return AntivirusColors.b2;
    }

    @Override
    public int z() {
        return DrawableIds.R;
    }

    @Override
    public int z0() {
        return AppTheme.super.z0();
    }

    @Override
    public int z1() {
        return DrawableIds.U2;
    }

    @Override
    public int z2() {
        return AppTheme.super.z2();
    }

    /**
     * z2 and z3 close the class by deferring to AppTheme's defaults, like the other
     * super-forwarding accessors.
     */
    @Override
    public int z3() {
        return AppTheme.super.z3();
    }
}
