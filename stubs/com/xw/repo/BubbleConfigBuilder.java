package com.xw.repo;

/**
 * Stand-in for the xw BubbleSeekBar library's config builder (not served by any registry): only
 * the members this project calls. It holds a copy of its bar's settings ({@link #I}); callers
 * change them and copy them back into the bar. Meanings, with the bar's field in brackets:
 * a [a_4] min, b [b_3] max, c progress, d progress shown with one decimal, e/f track and
 * progress track heights, g/h thumb radius and while dragged, i/j/k track, progress track and
 * thumb colours, l section count, m show section marks, n snap to a mark on release, o show
 * section texts, p/q their size and colour, r show the progress under the thumb, s its size,
 * t label every t-th section, u drag from section to section, v colour of the text under the
 * thumb, w always show the bubble, y [x] a touch on the track seeks, z [y] show the bubble while
 * dragged, B/C/D [F/G/H] bubble colour, text size and text colour; x [A], A [z] and E..H [B..E]
 * are copied but have no use here.
 */
public class BubbleConfigBuilder {
    public float a, b, c;
    public boolean d;
    public int e, f, g, h, i, j, k, l;
    public boolean m, n, o;
    public int p, q;
    public boolean r;
    public int s, t;
    public boolean u;
    public int v;
    public boolean w, x, y, z, A;
    public int B, C, D, E, F, G, H;
    public BubbleSeekBar I;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        I = bar;
        a = bar.a_4;
        b = bar.b_3;
        c = bar.c;
        d = bar.d;
        e = bar.e;
        f = bar.f;
        g = bar.g;
        h = bar.h;
        i = bar.i;
        j = bar.j;
        k = bar.k;
        l = bar.l;
        m = bar.m;
        n = bar.n;
        o = bar.o;
        p = bar.p;
        q = bar.q;
        r = bar.r;
        s = bar.s;
        t = bar.t;
        u = bar.u;
        v = bar.v;
        w = bar.w;
        x = bar.A;
        y = bar.x;
        z = bar.y;
        A = bar.z;
        B = bar.F;
        C = bar.G;
        D = bar.H;
        E = bar.B;
        F = bar.C;
        G = bar.D;
        H = bar.E;
    }
}
